/*
 * Walks the app like a user from the launcher activity through every activity each screen starts,
 * printing the visible text of each window and saving a PNG of it under target/. Each next
 * activity is rebuilt from the Intent the previous one recorded and fully set up before its
 * capture. The loop ends at the first screen that starts nothing.
 */
package com.meldevo.wificlient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动：在Robolectric里像手机那样从桌面启动应用（API与门锁替身已由AppTestBase起好），
 * 打印每个打开的界面上的文字，并把截图存到target/下。用README里的命令运行。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = startLauncher();
		// n only numbers the screenshots so their names keep the visiting order, e.g.
		// start-1-A.png, then start-2-B.png.
		for (int n = 1; activity != null; n++) {
			settle(1500);
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getSimpleName());
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target", "start-" + n + "-" + activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file);
			// Only one recorded start is followed per screen, so if a screen starts several
			// activities, just one of them is visited.
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private void printTexts(View view) {
		// A view that is invisible or gone is skipped together with all its children, even visible
		// ones.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
