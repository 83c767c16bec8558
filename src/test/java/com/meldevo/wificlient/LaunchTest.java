/*
 * Checks the first-run guide: the first launch starts GuidActivity, paging through its three extra
 * pages finishes it and leaves the main screen with both of its fragments, and a later launch
 * skips the guide once key_is_show_guid is "true".
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.GuidActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void guideShowsOnFirstRunOnlyThenTheMainScreen() throws Exception {
		FragmentActivity main = startLauncher();
		Activity guide = openNext(main);
		assertTrue(guide instanceof GuidActivity);

		ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_viewPager);
		for (int page = 1; page <= 3; page++) {
			// Jumping without smooth scrolling hits each page in turn; reaching the last page is
			// what ends the guide.
			pager.setCurrentItem(page, false);
		}
		// A short settle lets the guide finish and the main fragments attach.
		settle(100);
		assertTrue(guide.isFinishing());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MainFragment"));
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MainMenuFragment"));
		assertNotNull(main.findViewById(R.id.main_title_bar_mid));

		Activity again = startLauncher();
		Intent next = shadowOf(again).getNextStartedActivity();
		// A later launch may start nothing or some other screen, but never the guide.
		assertTrue(next == null || !next.getComponent().getClassName().equals(GuidActivity.class.getName()));
		assertEquals("true", app.getApplicationSetting("key_is_show_guid", "false"));
	}
}
