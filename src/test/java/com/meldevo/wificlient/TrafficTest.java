/*
 * Tests the traffic screen: markers for nearby reports, sending a report, correcting one, the
 * shake-to-draw prize after a report, and the prize list in the user center. openTraffic logs in,
 * registers a fake accelerometer, opens the screen and simulates a location fix at LAT and LNG,
 * then waits until markers arrive from the fake server data in api. Tests then change that server
 * data, the stored settings or the network state, and check the text in show_result_View, the
 * dialogs and the markers. The five-minute limit between reports is passed by writing an older
 * pressed_time setting.
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.UserCenterActivity;
import com.meldevo.wificlient.activity.luckydetail.LuckLineInfoActivity;
import com.meldevo.wificlient.activity.luckydetail.LuckRestltActivity;
import com.meldevo.wificlient.activity.traffic.TrafficActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 路况：附近路况标记、上报、纠错、摇一摇抽奖、我的奖品（jobs 25-27）
 */
public class TrafficTest extends AppTestBase {

	/**
	 * The simulated fix; the first seeded report sits at the same latitude 30.2741, which marker()
	 * looks up.
	 */
	private static final double LAT = 30.2741, LNG = 120.1551;

	/**
	 * Set by openTraffic and used by shake, so shake works only after openTraffic.
	 */
	private Sensor accelerometer;

	@Test
	public void fixStoredAndReportsBecomeMarkersAndRefreshAsksAgain() throws Exception {
		TrafficActivity traffic = openTraffic();
		// The fix is stored as the string form of each double.
		assertEquals(String.valueOf(LAT), app.getSetting("map_lat", ""));
		assertEquals(String.valueOf(LNG), app.getSetting("map_lng", ""));
		AMap map = map(traffic);
		// The seeded server data gives two reports near the fix: one jam and one clear.
		assertEquals(2, map.getMarkers().size());
		assertEquals(R.drawable.icon_stare_jam, icon(traffic, marker(map, 30.2741)));
		assertEquals(R.drawable.icon_stare_unobstructed, icon(traffic, marker(map, 30.2800)));

		// A third report with state 1 should get the crowded icon once the list is fetched again.
		api.data().getJSONArray("traffic").put(new JSONObject().put("id", "904").put("lat", 30.2750)
				.put("lng", 120.1560).put("state", 1).put("add_time", 1420070400));
		assertEquals(View.VISIBLE, traffic.findViewById(R.id.refreshBtn).getVisibility());
		traffic.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> marker(map, 30.2750) != null);
		assertEquals(R.drawable.icon_state_crowded, icon(traffic, marker(map, 30.2750)));
		// 新列表的标记换下旧的
		assertEquals(3, map.getMarkers().size());
	}

	@Test
	public void reportSendsThePositionThenRefusesWithinFiveMinutesAndWithoutNetwork() throws Exception {
		TrafficActivity traffic = openTraffic();
		submit(traffic, R.id.traffic_congestionBtn);
		// pressed_time is written only after a report is sent, so its being non-empty shows the
		// send finished.
		idleUntil(() -> !app.getSetting("pressed_time", "").isEmpty());
		JSONObject sent = last(api.data().getJSONArray("traffic"));
		assertEquals(LAT, sent.getDouble("lat"), 0);
		assertEquals(LNG, sent.getDouble("lng"), 0);
		assertEquals(1, sent.getInt("state"));
		assertEquals("1001", sent.getString("uid"));

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Within five minutes a second report is refused with traffic_submit_more and no new
		// confirm dialog; assertSame checks that the latest dialog is still the first one.
		traffic.findViewById(R.id.traffic_jamBtn).performClick();
		assertEquals(traffic.getString(R.string.traffic_submit_more), text(traffic, R.id.show_result_View));
		assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the report is refused before any dialog is shown.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		traffic.findViewById(R.id.traffic_jamBtn).performClick();
		assertEquals(traffic.getString(R.string.traffic_net_error), text(traffic, R.id.show_result_View));
		assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());

		// 五分钟后可以再报；服务器拒绝（会话已失效）时提示失败
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Six minutes ago is past the five-minute limit, e.g. now minus 360000 ms.
		app.putSetting("pressed_time", String.valueOf(System.currentTimeMillis() - 6 * 60 * 1000));
		// Removing this device's record makes the server reject the session, so the report fails.
		api.data().getJSONObject("devices").remove(IMEI);
		submit(traffic, R.id.traffic_jamBtn);
		idleUntil(() -> traffic.getString(R.string.traffic_submit_failed).equals(text(traffic, R.id.show_result_View)));
	}

	@Test
	public void correctingAReportThroughItsInfoWindow() throws Exception {
		TrafficActivity traffic = openTraffic();
		AMap map = map(traffic);
		View window = map.getInfoWindowAdapter().getInfoWindow(marker(map, 30.2741));
		assertEquals("拥堵", ((TextView) window.findViewById(R.id.stateView)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(1420070400000L),
				((TextView) window.findViewById(R.id.makeTimeView)).getText().toString());
		window.findViewById(R.id.correctImgView).performClick();
		idleUntil(() -> traffic.getString(R.string.traffic_correct_success).equals(text(traffic, R.id.show_result_View)));
		// Only the report under the tapped marker, the first one, is flagged wrong on the server.
		assertTrue(api.data().getJSONArray("traffic").getJSONObject(0).optBoolean("wrong"));
		assertFalse(api.data().getJSONArray("traffic").getJSONObject(1).optBoolean("wrong"));
	}

	@Test
	public void shakeAfterAReportDrawsAPrizeOrNothing() throws Exception {
		TrafficActivity traffic = openTraffic();
		submit(traffic, R.id.traffic_jamBtn);
		idleUntil(() -> traffic.findViewById(R.id.show_draw_View).getVisibility() == View.VISIBLE);
		// A shake of 1 g does not start the draw: after 3 idle seconds the draw view is still
		// shown.
		shake(1f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, traffic.findViewById(R.id.show_draw_View).getVisibility());
		// 3 g does, and the drawn prize is stored for uid 1001.
		shake(3f);
		idleUntil(() -> traffic.findViewById(R.id.show_resultLuckBtn).getVisibility() == View.VISIBLE);
		assertEquals("1001", last(api.data().getJSONArray("lucky")).getString("u_id"));
		traffic.findViewById(R.id.show_resultLuckBtn).performClick();
		assertTrue(openNext(traffic) instanceof LuckRestltActivity);

		// 五分钟后再报一次，奖品已抽完
		JSONArray prizes = api.data().getJSONArray("prizes");
		// With every prize at stock 0 the draw gives traffic_luck_normal, hides the result button
		// and stores no second lucky record.
		for (int i = 0; i < prizes.length(); i++) {
			prizes.getJSONObject(i).put("stock", 0);
		}
		app.putSetting("pressed_time", String.valueOf(System.currentTimeMillis() - 6 * 60 * 1000));
		submit(traffic, R.id.traffic_unobstructedBtn);
		idleUntil(() -> traffic.findViewById(R.id.show_draw_View).getVisibility() == View.VISIBLE);
		shake(3f);
		idleUntil(() -> traffic.getString(R.string.traffic_luck_normal).equals(text(traffic, R.id.show_result_View)));
		assertEquals(View.GONE, traffic.findViewById(R.id.show_resultLuckBtn).getVisibility());
		assertEquals(1, api.data().getJSONArray("lucky").length());
	}

	@Test
	public void myPrizesFromTheUserCenterShowDetailsOrTheEmptyView() throws Exception {
		login("zhangsan", "123456");
		// The lucky array is replaced by one won but not collected prize for uid 1001.
		api.data().put("lucky", new JSONArray().put(new JSONObject().put("id", "9601").put("p_id", "951").put("u_id", "1001")
				.put("t_id", "901").put("l_id", "9500").put("is_finish", 0).put("finish_time", 0)
				.put("add_time", 1420070400).put("prize_title", "一等奖").put("title", "电影票两张")
				.put("typename", "实物").put("remark", "到物业中心领取")));
		Activity main = launch();
		main.findViewById(R.id.main_title_bar_right).performClick();
		UserCenterActivity center = (UserCenterActivity) openNext(main);
		center.onLuckListCLick(null);
		Activity list = openNext(center);
		ListView rows = (ListView) list.findViewById(R.id.luckresult_listview);
		// One record yields an adapter count of 2, and the record itself is read at position 1.
		idleUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals(View.GONE, list.findViewById(R.id.loadingView).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listview_empty_view).getVisibility());
		View row = rows.getAdapter().getView(1, null, rows);
		// The verification code shown is the record's id.
		assertEquals("验证码:9601", ((TextView) row.findViewById(R.id.remark)).getText().toString());
		row.findViewById(R.id.item_layout).performClick();
		Activity detail = openNext(list);
		assertTrue(detail instanceof LuckLineInfoActivity);
		assertEquals("一等奖", text(detail, R.id.titleView));
		assertEquals("奖品类型:实物", text(detail, R.id.typenameView));
		assertEquals("验证码:9601", text(detail, R.id.idView));
		assertEquals("中奖时间:" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(1420070400000L),
				text(detail, R.id.add_timeView));
		// is_finish 0 gives the won-but-not-collected status text.
		assertEquals("领取状态：已经中奖，未领取", text(detail, R.id.finish_timeView));
		assertEquals("领奖说明：\n到物业中心领取", text(detail, R.id.remarkView));

		// After logging in as lisi, who has no prizes, the same user center shows the empty view
		// once loading ends.
		login("lisi", "654321");
		center.onLuckListCLick(null);
		Activity empty = openNext(center);
		idleUntil(() -> empty.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.listview_empty_view).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** 登录zhangsan，从主界面进入路况，设备定位到附近有路况的地方，等标记出现 */
	private TrafficActivity openTraffic() throws Exception {
		login("zhangsan", "123456");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the screen opens so the activity can find it when it
		// registers its listener.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Activity main = launch();
		main.findViewById(R.id.main_btn_traffic).performClick();
		TrafficActivity traffic = (TrafficActivity) openNext(main);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		fix.setTime(System.currentTimeMillis());
		// The fix is simulated only after the screen is open, so it reaches the screen's location
		// listener; the wait then covers the report fetch.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idleUntil(() -> !map(traffic).getMarkers().isEmpty());
		return traffic;
	}

	/** 点上报按钮，在确认框里点确定 */
	private void submit(TrafficActivity traffic, int button) {
		traffic.findViewById(button).performClick();
		// Presses the positive button of the newest alert dialog; if no dialog was shown this
		// throws instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** 加速度传感器送来一次加速度（重力的倍数） */
	private void shake(float g) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Only the z axis is set, e.g. g = 3 gives 3 × 9.80665 ≈ 29.4 m/s².
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0f, 0f, g * SensorManager.GRAVITY_EARTH}).build());
	}

	private JSONObject last(JSONArray array) throws Exception {
		// An empty array throws JSONException here.
		return array.getJSONObject(array.length() - 1);
	}

	private AMap map(Activity traffic) {
		return ((MapView) traffic.findViewById(R.id.map)).getMap();
	}

	private Marker marker(AMap map, double lat) {
		for (Marker m : map.getMarkers()) {
			// Exact double comparison; it matches because the marker positions come from the same
			// literal values as the server data. The first match wins, and null means no marker.
			if (m.getPosition().latitude == lat) {
				return m;
			}
		}
		return null;
	}

	/** 标记图标对应的路况图片 */
	private int icon(Activity traffic, Marker marker) {
		for (int res : new int[] {R.drawable.icon_stare_jam, R.drawable.icon_state_crowded, R.drawable.icon_stare_unobstructed}) {
			// Icons are matched by comparing pixels with each decoded drawable; 0 means none
			// matched.
			if (marker.getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(traffic.getResources(), res))) {
				return res;
			}
		}
		return 0;
	}

}
