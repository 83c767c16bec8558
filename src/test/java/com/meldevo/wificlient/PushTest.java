/*
 * Checks how push messages and the push client id reach the app: a connectivity broadcast starts
 * MeldevoService, whose creation sets up the push SDK, and the id is uploaded to the API once per
 * distinct value, being stored in key_bind_client_id only after a successful upload. Payloads
 * delivered through push() are parsed by type: 1 fetches new community notices and posts a
 * notification, 2 marks a home-screen column button by id, 3 refreshes door keys once the phone's
 * MAC is bound.
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.lohas.LohasActivity;
import com.meldevo.wificlient.activity.property.CommunityNotificationActivity;
import com.meldevo.wificlient.activity.slidingmenu.SlidingMenuActivity;
import com.meldevo.wificlient.app.MeldevoService;
import com.meldevo.wificlient.app.core.property.CommunityNotificationManager;
import com.meldevo.wificlient.app.core.unlock.WriteLockManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/**
 * 推送：个推替身送来的client id和透传消息经清单里的MeldevoPushReceiver交给MeldevoPushManager。
 */
public class PushTest extends AppTestBase {

	/** 个推替身送来一条透传消息，等主线程处理完 */
	private void push(String payload) {
		PushManager.getInstance().sendPayload(app, payload);
		// Delivery is handled on the main looper, so idling makes its effects visible.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 网络变化：应用要求启动MeldevoService，像Android那样启动它（onCreate里初始化个推） */
	private void netChange() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", service);
		assertEquals(MeldevoService.class.getName(), service.getComponent().getClassName());
		// The service is built and started by hand, because Robolectric records the start but does
		// not run it.
		Robolectric.buildService(MeldevoService.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String clientIdOnServer() throws Exception {
		JSONObject ids = api.data().optJSONObject("clientid");
		// Null when the server has no clientid object or no entry for this device's IMEI.
		return ids == null ? null : ids.optString(IMEI, null);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void clientIdReachesTheServerOnceNotAgainForTheSameId() throws Exception {
		launch();
		netChange();
		idleUntil(() -> clientIdOnServer() != null);
		String id = clientIdOnServer();
		// The id is saved locally only after the server has accepted it.
		idleUntil(() -> id.equals(app.getApplicationSetting("key_bind_client_id", "")));

		// 服务再次创建（如被系统杀掉后重启），个推送来同一个id：不再上传
		api.data().getJSONObject("clientid").remove(IMEI);
		netChange();
		settle(300);
		// The service is created again but the id has not changed, so nothing is sent.
		assertNull(clientIdOnServer());
	}

	@Test
	public void failedClientIdUploadIsSentAgainNextTime() throws Exception {
		launch();
		String apiPort = System.getProperty("http.proxyPort");
		// Pointing the HTTP proxy at a closed loopback port makes every API request fail to
		// connect.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		netChange();
		settle(500);
		// After a failed upload the setting stays empty, so the next start tries again.
		assertEquals("", app.getApplicationSetting("key_bind_client_id", ""));

		System.setProperty("http.proxyPort", apiPort);
		netChange();
		idleUntil(() -> clientIdOnServer() != null);
		// Once the proxy is restored, the retry stores the same id that the server now holds.
		idleUntil(() -> clientIdOnServer().equals(app.getApplicationSetting("key_bind_client_id", "")));
	}

	@Test
	public void newColumnIsMarkedUntilItsListLoads() throws Exception {
		// Marking the guide as seen lets the launcher open the main screen directly.
		app.putApplicationSetting("key_is_show_guid", "true");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<SlidingMenuActivity> main = Robolectric.buildActivity(SlidingMenuActivity.class, launcher).setup();
		View mark = main.get().findViewById(R.id.lehuo_markView);
		assertEquals(View.GONE, mark.getVisibility());

		push("{\"type\":2,\"id\":8}");
		// Column id 8 lights the lehuo mark only.
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.pinku_markView).getVisibility());

		main.get().findViewById(R.id.main_btn_lehuo).performClick();
		Activity lohas = openNext(main.get());
		assertTrue(lohas instanceof LohasActivity);
		// 列表的结果延迟1秒处理
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// Each poll advances 200 ms because the list result is handled after a one-second
			// delay; an empty key_lehuo means the pending column was cleared.
			return app.getApplicationSetting("key_lehuo", "8").isEmpty();
		});
		// The mark is re-read on resume, so pause and resume are what hide it.
		main.pause().resume();
		assertEquals(View.GONE, mark.getVisibility());
	}

	@Test
	public void eachColumnIdMarksItsOwnButtonAndOtherPushesNone() throws Exception {
		Activity main = launch();
		// Bad JSON, a missing type, ids 7 and 13 outside the column range, and a missing id all
		// mark nothing.
		push("not json");
		push("{\"id\":8}");
		push("{\"type\":2,\"id\":7}");
		push("{\"type\":2,\"id\":13}");
		push("{\"type\":2}");
		int[] marks = { R.id.lehuo_markView, R.id.pinku_markView, R.id.caiwen_markView, R.id.static_markView,
				R.id.dynamic_markView };
		for (int mark : marks) {
			assertEquals(View.GONE, main.findViewById(mark).getVisibility());
		}
		for (int id = 9; id <= 12; id++) {
			push("{\"type\":2,\"id\":" + id + "}");
			// Ids 9 to 12 map to marks[id - 8]: 9 to pinku, 10 to caiwen, 11 to static, 12 to
			// dynamic.
			assertEquals(View.VISIBLE, main.findViewById(marks[id - 8]).getVisibility());
		}
		// Id 8 was never pushed in this test, so lehuo stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.lehuo_markView).getVisibility());
	}

	@Test
	public void noticePushBringsTheDefaultCommunitysNewNotices() throws Exception {
		Activity main = launch();
		assertEquals(1, login("zhangsan", "123456"));
		CommunityNotificationManager notices = app.getManager(CommunityNotificationManager.class);
		// Logging in loads the default community's notices; two unread ones are expected for
		// community "1".
		idleUntil(() -> notices.getUnreadCount("1") == 2);
		// 点状态栏通知打开小区通知：未读清零，通知消失
		Notification first = shadowOf(notifications()).getNotification(1);
		// The notification's saved intent is opened the way a tap would open it, which marks the
		// notices read.
		open(CommunityNotificationActivity.class, shadowOf(first.contentIntent).getSavedIntent());
		View redPoint = main.findViewById(R.id.main_property_services_new);
		assertEquals(View.GONE, redPoint.getVisibility());
		assertNull(shadowOf(notifications()).getNotification(1));

		api.data().getJSONArray("notices").put(new JSONObject().put("id", "804").put("c_id", "1")
				.put("title", "停水通知").put("content", "周六停水").put("add_time", 1420329600)
				.put("jump_url", "").put("del_time", 0));
		// A type 1 push fetches the new notice and posts it under notification id 1 again.
		push("{\"type\":1}");
		idleUntil(() -> notices.getUnreadCount("1") == 1);
		assertEquals(View.VISIBLE, redPoint.getVisibility());
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals("停水通知", shadowOf(n).getContentTitle().toString());
		assertEquals("周六停水", shadowOf(n).getContentText().toString());
	}

	@Test
	public void keyPushRefreshesTheDoorKeysOnceThePhoneIsBound() throws Exception {
		launch();
		assertEquals(1, login("zhangsan", "123456"));
		WriteLockManager keys = app.getManager(WriteLockManager.class);
		// 手机还没绑定：不取钥匙
		push("{\"type\":3}");
		settle(300);
		// Before the MAC is bound, a key push fetches nothing.
		assertTrue(keys.getAuthorInfos().isEmpty());

		final int[] bound = { 0 };
		keys.bindMac(result -> bound[0] = result);
		idleUntil(() -> bound[0] == 1);
		push("{\"type\":3}");
		idleUntil(() -> keys.getAuthorInfos().size() == 2);
		// After binding, the same push loads both keys in server order.
		assertEquals("11", keys.getAuthorInfos().get(0).getD_id());
		assertEquals("12", keys.getAuthorInfos().get(1).getD_id());
	}
}
