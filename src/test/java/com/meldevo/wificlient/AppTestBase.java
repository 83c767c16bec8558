/*
 * Shared setup for the Robolectric tests. Before each test it starts a new API server and lock
 * server on local ports, points the app at them through system properties, grants runtime
 * permissions and fixes the device id, and after each test it stops both servers. Its helpers
 * advance the main looper while the servers answer on other threads, and build each activity from
 * the intent the app fired.
 */
package com.meldevo.wificlient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.meldevo.wificlient.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.ApiServer;
import standin.LockServer;

/**
 * 测试的共同部分：每个测试起一个新的API替身和门锁替身，应用经系统属性（代理、lock.host/lock.port）连到它们。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The device id reported by TelephonyManager; tests use it as the key of this device's entry
	 * in the server's devices.
	 */
	protected static final String IMEI = "860000000000001";

	protected ApiServer api;
	protected LockServer lock;
	protected MyApplication app;

	@Before
	public void startStandIns() throws Exception {
		api = new ApiServer();
		api.start();
		lock = new LockServer();
		lock.start();
		// Plain-HTTP requests to any host go through the API server as a proxy, so the app's real
		// host names still reach it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
		System.setProperty("lock.host", "127.0.0.1");
		System.setProperty("lock.port", String.valueOf(lock.getPort()));
		app = (MyApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CALL_PHONE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	@After
	public void stopStandIns() {
		api.stop();
		lock.stop();
	}

	/** 让主线程把排队的工作做完，时钟跟着走（延迟投递的回复也能到），直到条件成立（最多10秒） */
	protected void idleUntil(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock because the server threads answer in real time, while
		// the looper's clock is virtual.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass moves the paused looper clock on by 100 ms, which also runs replies posted
			// with a delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that becomes true on
			// the last pass still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			// The real sleep gives the server threads time to answer and to post their replies to
			// the main looper.
			Thread.sleep(20);
		}
	}

	/** 等待一段时间里到来的回复都处理完 */
	protected void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// idle() runs only tasks that are due, without moving the clock; the final idle
			// catches replies posted during the last sleep.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 经应用自己的UserManager登录，返回服务器的state */
	protected int login(String name, String password) throws Exception {
		// 0 marks "no reply yet", so a server state of 0 would make this wait time out.
		final int[] state = {0};
		app.getUserManager().login(name, password, result -> state[0] = result);
		idleUntil(() -> state[0] != 0);
		return state[0];
	}

	/** 像桌面那样启动应用（引导页已看过） */
	protected <T extends Activity> T launch() throws Exception {
		// Marking the guide as already shown makes startup skip the guide screen.
		app.putApplicationSetting("key_is_show_guid", "true");
		return startLauncher();
	}

	/** 解析启动Intent并打开它 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startLauncher() throws Exception {
		// Resolving the launcher intent from the manifest starts whichever activity is registered
		// as the entry point.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() drives the activity through create, start, post-create and resume and makes it
		// visible.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** 打开一个界面 */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 接着打开前一个界面启动的界面 */
	protected Activity openNext(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// opened only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity started");
		}
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String text(Activity activity, int id) {
		// Throws if the id is missing or the view is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
