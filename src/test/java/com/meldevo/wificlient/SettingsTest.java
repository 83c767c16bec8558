/*
 * Drives the settings screens reached from the main menu: the settings hub with its counts and
 * home-layout choice, per-user lock settings with the background-unlock alarm, clearing the image
 * cache, version info, app feedback, contact links and the company-activity sign-up. Screens are
 * opened by clicking, and the next started intent is read back, either to open the screen for real
 * or to check its class, action and data. Server behaviour and failures come from the test API and
 * from pointing the HTTP proxy at a closed port.
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.LoginActivity;
import com.meldevo.wificlient.activity.account.RevisePwActivity;
import com.meldevo.wificlient.activity.activities.IntroductionActivity;
import com.meldevo.wificlient.activity.activities.ParticipateActivity;
import com.meldevo.wificlient.activity.activities.ParticipateSuccessActivity;
import com.meldevo.wificlient.activity.settings.SettingsActivity;
import com.meldevo.wificlient.activity.settings.SettingsLockActivity;
import com.meldevo.wificlient.activity.settings.SettingsOtherActivity;
import com.meldevo.wificlient.activity.settings.SettingsUserInfoActivity;
import com.meldevo.wificlient.activity.settings.VersionActivity;
import com.meldevo.wificlient.activity.slidingmenu.ContactAndDownloadActivity;
import com.meldevo.wificlient.activity.slidingmenu.MainFeedbackActivity;
import com.meldevo.wificlient.activity.slidingmenu.MainImageFragment;
import com.meldevo.wificlient.app.core.property.ColumnPushManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 设置中心、开锁设置、清除缓存和版本、意见反馈、联系与下载、公司活动
 */
public class SettingsTest extends AppTestBase {


	/** 前一个界面启动的界面的类名 */
	private String next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Null when the activity started nothing; otherwise the class name of the started
		// component.
		return next == null ? null : next.getComponent().getClassName();
	}

	private void assertStarted(Activity from, String action, String data) {
		Intent sent = shadowOf(from).getNextStartedActivity();
		// Each call takes the next recorded start, so calls must follow the order of the clicks.
		assertEquals(action, sent.getAction());
		assertEquals(data, sent.getDataString());
	}

	/** zhangsan登录后从菜单进设置中心 */
	private SettingsActivity settings() throws Exception {
		// Logs in before the main screen is created, so it starts as logged in.
		login("zhangsan", "123456");
		FragmentActivity main = launch();
		main.findViewById(R.id.main_meun_settings).performClick();
		return (SettingsActivity) openNext(main);
	}

	@Test
	public void settingsHubShowsCountsAndTheHomeOrderRebuildsTheMainScreen() throws Exception {
		// wangwu在阳光花园的门上也有一把钥匙：num 2（默认小区为1的用户），vnum 3（该小区门上的钥匙）
		api.data().getJSONArray("keys").put(new JSONObject().put("id", 504).put("uid", "1003").put("d_id", "12")
				.put("lost_time", 4102444800L).put("is_manage", "0").put("source_uid", ""));
		login("zhangsan", "123456");
		FragmentActivity main = launch();
		main.findViewById(R.id.main_meun_settings).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		// The intent is kept so the hub's result can be passed back to the main screen by hand.
		SettingsActivity settings = open(SettingsActivity.class, request);
		idleUntil(() -> text(settings, R.id.settings_download_count_text).equals("2"));
		assertEquals("3", text(settings, R.id.settings_grant_count_text));
		assertEquals("主页设置", text(settings, R.id.index_style_text));

		settings.onSettingClick(null);
		// Choosing item 1 switches to the column layout and saves "Community" as the show type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("主页界面:栏目界面", text(settings, R.id.index_style_text));
		assertEquals("Community", app.getSetting("key_sett_show_type", ""));

		Fragment before = main.getSupportFragmentManager().findFragmentByTag("MainFragment");
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		// The main screen gets the hub's result as Android would deliver it, which makes it
		// rebuild its main fragment.
		shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		settle(100);
		Fragment after = main.getSupportFragmentManager().findFragmentByTag("MainFragment");
		assertNotSame(before, after);
		// 换下的主界面不再收栏目推送
		List<?> columnListeners = ReflectionHelpers.getField(app.getManager(ColumnPushManager.class), "onColumnListeners");
		// Only the new main fragment is still registered for column pushes; the replaced one
		// removed its listener.
		assertEquals(1, columnListeners.size());
		ViewPager pager = (ViewPager) after.getView().findViewById(R.id.main_viewPager);
		// In the rebuilt layout the first page of the pager is the image fragment.
		assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof MainImageFragment);
	}

	@Test
	public void settingsHubLinksAndUnchangedLayoutReturnsNoRebuild() throws Exception {
		SettingsActivity settings = settings();
		settings.onPersonalDataClick(null);
		// Each link starts exactly its own screen.
		assertEquals(SettingsUserInfoActivity.class.getName(), next(settings));
		settings.onUnlockingClick(null);
		assertEquals(SettingsLockActivity.class.getName(), next(settings));
		settings.onOtherClick(null);
		assertEquals(SettingsOtherActivity.class.getName(), next(settings));
		settings.onVersionClick(null);
		assertEquals(VersionActivity.class.getName(), next(settings));
		settings.onRevisionClick(null);
		assertEquals(RevisePwActivity.class.getName(), next(settings));
		assertTrue(settings.isFinishing());
		// The hub finishes with RESULT_CANCELED because the layout did not change, so the main
		// screen is not rebuilt.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
	}

	@Test
	public void lockSettingsAreStoredPerUserAndShownAgain() throws Exception {
		SettingsActivity settings = settings();
		settings.onUnlockingClick(null);
		SettingsLockActivity lockSettings = (SettingsLockActivity) openNext(settings);
		SeekBar bar = (SeekBar) lockSettings.findViewById(R.id.settings_lock_seekbar);
		CheckBox auto = (CheckBox) lockSettings.findViewById(R.id.settings_lock_autoUnlock);
		CheckBox background = (CheckBox) lockSettings.findViewById(R.id.settings_lock_backgroundUnlock);
		bar.setProgress(70);
		// setProgress does not count as a finished drag; calling onStopTrackingTouch is what saves
		// the distance.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		auto.performClick();
		// 连着Wi-Fi且有扫描结果时，后台开锁开关起停2秒的定时器
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ScanResult lockAp = new ScanResult();
		lockAp.SSID = "0WiFi-Lock 0101";
		// The background switch only sets up the alarm while Wi-Fi is connected and a scan result
		// exists.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(lockAp));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		background.performClick();
		assertEquals("true", app.getSetting("key_settings_background_unlock", ""));
		// Turning the switch on schedules a 2000 ms repeating alarm; turning it off cancels it.
		assertEquals(2000, alarms.getScheduledAlarms().get(0).getIntervalMs());
		background.performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals("70", app.getSetting("key_settings_distance_unlock", ""));
		assertEquals("true", app.getSetting("key_settings_auto_unlock", ""));
		assertEquals("false", app.getSetting("key_settings_background_unlock", ""));

		lockSettings.onBackClick(null);
		settings.onUnlockingClick(null);
		SettingsLockActivity again = (SettingsLockActivity) openNext(settings);
		// Reopening reads the stored values back for the same user.
		assertEquals(70, ((SeekBar) again.findViewById(R.id.settings_lock_seekbar)).getProgress());
		assertTrue(((CheckBox) again.findViewById(R.id.settings_lock_autoUnlock)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.settings_lock_backgroundUnlock)).isChecked());

		// 另一个用户有自己的设置
		login("lisi", "654321");
		assertEquals("false", app.getSetting("key_settings_auto_unlock", "false"));
		SettingsLockActivity lisi = open(SettingsLockActivity.class, new Intent());
		// Another user gets the defaults: distance 40 and auto-unlock off.
		assertEquals(40, ((SeekBar) lisi.findViewById(R.id.settings_lock_seekbar)).getProgress());
		assertFalse(((CheckBox) lisi.findViewById(R.id.settings_lock_autoUnlock)).isChecked());
	}

	@Test
	public void otherSettingsClearTheImageCacheAndVersionShowsNameAndAuthor() throws Exception {
		SettingsActivity settings = settings();
		settings.onOtherClick(null);
		SettingsOtherActivity other = (SettingsOtherActivity) openNext(settings);
		String uri = "http://www.api-server.example/Uploads/cached.jpg";
		DiskCache cache = ImageLoader.getInstance().getDiskCache();
		// A file is saved into the image disk cache so its deletion can be checked.
		cache.save(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}), null);
		File file = cache.get(uri);
		assertTrue(file.exists());
		other.onClearCahceClick(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The progress dialog stays until the clearing finishes, so its closing marks the end.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(file.exists());

		settings.onVersionClick(null);
		VersionActivity version = (VersionActivity) openNext(settings);
		assertEquals("1.0", text(version, R.id.setting_current_version));
		// The author line is the author string with an "@" prefix.
		assertEquals("@" + app.getString(R.string.settings_author), text(version, R.id.settings_version_author));
	}

	@Test
	public void appFeedbackRefusesEmptyTextReportsFailureAndSendsGbook() throws Exception {
		FragmentActivity main = launch();
		main.findViewById(R.id.main_meun_feedback).performClick();
		MainFeedbackActivity feedback = (MainFeedbackActivity) openNext(main);
		EditText edit = (EditText) feedback.findViewById(R.id.main_feedback_edit);
		edit.setText("   ");
		feedback.onCommitCLick(null);
		// Text of only spaces counts as empty and is refused without a request.
		assertEquals(app.getString(R.string.main_feedback_empty), toast());

		// 服务器连不上
		edit.setText(" 门禁很好用 ");
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		// The port is closed before the request, so the feedback request cannot connect.
		closed.close();
		feedback.onCommitCLick(null);
		idleUntil(() -> app.getString(R.string.main_feedback_failed).equals(toast()));
		// On failure the screen stays open so the text can be sent again.
		assertFalse(feedback.isFinishing());

		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
		feedback.onCommitCLick(null);
		idleUntil(feedback::isFinishing);
		assertEquals(app.getString(R.string.main_feedback_successful), toast());
		JSONArray gbook = api.data().getJSONArray("gbook");
		assertEquals(1, gbook.length());
		// The text is trimmed before it is sent.
		assertEquals("门禁很好用", gbook.getJSONObject(0).getString("content"));
	}

	@Test
	public void contactButtonsCallTheNumbersAndOpenTheSite() throws Exception {
		FragmentActivity main = launch();
		main.findViewById(R.id.main_meun_download).performClick();
		ContactAndDownloadActivity contact = (ContactAndDownloadActivity) openNext(main);
		contact.onHotlineClick(null);
		// The hotline and phone buttons start dial intents with tel: data; the site button starts
		// a view intent.
		assertStarted(contact, Intent.ACTION_CALL, "tel:400-123-4567");
		contact.onPhoneClick(null);
		assertStarted(contact, Intent.ACTION_CALL, "tel:13800001234");
		contact.onWwwClick(null);
		assertStarted(contact, Intent.ACTION_VIEW, "http://www.company-site.example");
		contact.onMailClick(null);
		// The mail button starts no activity.
		assertNull(shadowOf(contact).getNextStartedActivity());
	}

	@Test
	public void companyActivitiesNeedLoginThenParticipateLeadsToSuccess() throws Exception {
		IntroductionActivity intro = open(IntroductionActivity.class, new Intent());
		intro.onGoParticipate(null);
		// Without a login, joining the activity leads to the login screen.
		assertEquals(LoginActivity.class.getName(), next(intro));

		login("zhangsan", "123456");
		intro.onGoParticipate(null);
		ParticipateActivity participate = (ParticipateActivity) openNext(intro);
		assertEquals(app.getString(R.string.activitise_participate_title), text(participate, R.id.top_bar_title));
		participate.onSubmitClick(null);
		assertTrue(openNext(participate) instanceof ParticipateSuccessActivity);
		// Submitting opens the success screen and finishes the form.
		assertTrue(participate.isFinishing());
	}
}
