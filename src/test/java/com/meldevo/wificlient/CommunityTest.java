/*
 * Tests the community and property-service flows: choosing and unfavouriting the default
 * community, the property services hub with its unread count and D1 ad slot, community
 * notifications, and the repair and message forms with picture upload. Each test drives screens
 * through their views and click handlers, then reads results back from api.data() (users,
 * communities, ads, devices, repairsSet, gbookSet), the "cache" preferences and the app database.
 * openHub seeds the D1 ad every time before it opens the hub. pickPicture answers a form's pick
 * intent with a small JPEG file. row builds list rows straight from the adapter, so no scrolling
 * is needed.
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.AdItemFragment;
import com.meldevo.wificlient.activity.IdWebViewActivity;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.activity.account.LoginActivity;
import com.meldevo.wificlient.activity.property.CommunityNotificationActivity;
import com.meldevo.wificlient.activity.property.FeedbackActivity;
import com.meldevo.wificlient.activity.property.PropertyServicesActivity;
import com.meldevo.wificlient.activity.property.RepairServicesActivity;
import com.meldevo.wificlient.activity.slidingmenu.SelectDefauleCommunityActivity;
import com.meldevo.wificlient.app.core.database.MeldevoDatabase;
import com.meldevo.wificlient.app.core.property.CommunityNotificationManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class CommunityTest extends AppTestBase {

	/**
	 * Community images live under this base as the community id plus .jpg: 1.jpg while 阳光花园 is the
	 * default, 3.jpg after the default becomes "3".
	 */
	private static final String IMAGE_URL = "http://www.api-server.example/Uploads/community/";

	@Test
	public void selectDefaultCommunityFromTheTitle() throws Exception {
		FragmentActivity main = launch();
		assertEquals(1, login("zhangsan", "123456"));
		assertEquals("阳光花园", text(main, R.id.main_title_bar_mid));
		ImageView background = (ImageView) main.findViewById(R.id.main_community_background);
		// The image loader's key for the view can carry a suffix after the URI, so only the prefix
		// is compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(background).startsWith(IMAGE_URL + "1.jpg"));

		SelectDefauleCommunityActivity select = openSelect(main);
		ListView favourites = (ListView) select.findViewById(R.id.select_defaule_community_collection_listview);
		ListView found = (ListView) select.findViewById(R.id.select_defaule_community_search_listview);
		// The search list first shows three communities, and the favourites list two.
		idleUntil(() -> found.getAdapter().getCount() == 3);
		assertEquals(2, favourites.getAdapter().getCount());
		// 搜索：0 = 没找到，清空列表
		search(select, "无此小区");
		idleUntil(() -> app.getString(R.string.select_defaule_community_search_no).equals(toast()));
		assertEquals(0, found.getAdapter().getCount());
		assertEquals(View.VISIBLE, select.findViewById(R.id.select_defaule_community_search_empty).getVisibility());
		search(select, "阳光新城");
		idleUntil(() -> found.getAdapter().getCount() == 1);
		assertEquals(View.GONE, select.findViewById(R.id.select_defaule_community_search_empty).getVisibility());
		// 点选即设为默认并关闭：标题、开锁页背景、广告位随之改变
		row(found, 0).performClick();
		idleUntil(select::isFinishing);
		// The new default is stored on the server side for user 1001 as community id "3".
		assertEquals("3", user("1001").getString("def_community"));
		assertEquals("阳光新城", text(main, R.id.main_title_bar_mid));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(background).startsWith(IMAGE_URL + "3.jpg"));
		openHub(main);
		// The D1 ad is cached under the new default's id (adValue_3_D1, where it was adValue_1_D1
		// before).
		idleUntil(() -> cache("adValue_3_D1").contains("606"));

		// 删除收藏：当前默认小区不删
		select = openSelect(main);
		ListView favs = (ListView) select.findViewById(R.id.select_defaule_community_collection_listview);
		// After choosing 阳光新城 the favourites list holds three entries.
		assertEquals(3, favs.getAdapter().getCount());
		row(favs, 2).findViewById(R.id.item_select_defaule_community_btn).performClick();
		// Lets any reply to deleting the current default arrive before the next click, so the
		// final list shows that it was refused.
		settle(200);
		row(favs, 0).findViewById(R.id.item_select_defaule_community_btn).performClick();
		idleUntil(() -> favs.getAdapter().getCount() == 2);
		// Only row 0 was removed, leaving ids 2 and 3.
		assertEquals("[\"2\",\"3\"]", user("1001").getJSONArray("fav_community").toString());
	}

	@Test
	public void propertyServicesHubFromTheUnlockPage() throws Exception {
		FragmentActivity main = launch();
		login("zhangsan", "123456");
		// 登录时取到两条新通知：开锁页红点
		idleUntil(() -> main.findViewById(R.id.main_property_services_new).getVisibility() == View.VISIBLE);
		PropertyServicesActivity hub = openHub(main);
		// The unread count shows the two notifications received at login.
		assertEquals("2", text(hub, R.id.property_services_notification_unread_text));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.property_services_notification_unread_text).getVisibility());
		// 广告位 D1 在当前页，按默认小区缓存，点图片打开广告网页
		idleUntil(() -> cache("adValue_1_D1").contains("606"));
		AdItemFragment ad = adFragment(hub, "D1");
		ad.getView().findViewById(R.id.fragment_ad_image).performClick();
		// Checks the intent the ad click started (class, url and id extras) instead of opening the
		// web screen.
		Intent web = shadowOf(hub).getNextStartedActivity();
		assertEquals(IdWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.api-server.example/Appview/ad/606", web.getStringExtra("url"));
		assertEquals("606", web.getStringExtra("id"));

		// Click handlers are called directly with a null view.
		hub.onRepairClick(null);
		assertTrue(openNext(hub) instanceof RepairServicesActivity);
		hub.onMessageClick(null);
		assertTrue(openNext(hub) instanceof FeedbackActivity);
	}

	@Test
	public void communityNotificationsNewestFirst() throws Exception {
		FragmentActivity main = launch();
		login("zhangsan", "123456");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The two new notifications produce a single status bar entry.
		idleUntil(() -> shadowOf(nm).size() == 1);
		// 状态栏只显示这批的最后一条
		assertEquals("电梯保养", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
		// 再登录时服务器重发同样的通知：未读数增加，每条只存一次
		api.data().remove("seen");
		// After "seen" was removed from the server data, this login receives the same
		// notifications again.
		login("zhangsan", "123456");
		CommunityNotificationManager manager = app.getManager(CommunityNotificationManager.class);
		// The resent ones raise the unread count above 2, while the list below still has two rows,
		// so each message is stored once.
		idleUntil(() -> manager.getUnreadCount("1") > 2);
		// 本机还存着另一个小区的通知：不进这个小区的列表
		ContentValues other = new ContentValues();
		// Row for community 2 written straight into the table with a large date, so it would sort
		// first if the list did not filter by community.
		other.put("msg_id", 899);
		other.put("community_id", "2");
		other.put("title", "别处的通知");
		other.put("date", 4102444800L);
		MeldevoDatabase.getInstance(app).getWritableDatabase().insert("community_notification", null, other);
		PropertyServicesActivity hub = openHub(main);
		hub.onNotificationClick(null);
		CommunityNotificationActivity notices = (CommunityNotificationActivity) openNext(hub);
		ListView list = (ListView) notices.findViewById(R.id.community_notification_listview);
		// Lets the notification list load before it is counted.
		settle(200);
		assertEquals(2, list.getAdapter().getCount());
		// 打开即已读：未读数、红点、状态栏通知都清掉
		assertEquals(0, shadowOf(nm).size());
		assertEquals(View.GONE, hub.findViewById(R.id.property_services_notification_unread_text).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_property_services_new).getVisibility());
		View newest = row(list, 0);
		assertEquals("电梯保养", text(newest, R.id.item_community_notification_title));
		assertEquals("阳光花园", text(newest, R.id.item_community_notification_name));
		View older = row(list, 1);
		assertEquals("停电通知", text(older, R.id.item_community_notification_title));

		// 没有链接的通知不打开网页
		newest.findViewById(R.id.item_community_notification_container).performClick();
		// The newest notification has no link, so clicking it starts nothing.
		assertNull(shadowOf(notices).getNextStartedActivity());
		older.findViewById(R.id.item_community_notification_container).performClick();
		Intent web = shadowOf(notices).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.api-server.example/Appview/notice/801", web.getStringExtra("url"));
		// The web screen gets the notification title as defaultTitle.
		assertEquals("停电通知", web.getStringExtra("defaultTitle"));

		// The long click opens a dialog; its first item removes the older notification, leaving
		// one row.
		older.findViewById(R.id.item_community_notification_container).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("电梯保养", text(row(list, 0), R.id.item_community_notification_title));
	}

	@Test
	public void repairRequestWithAPicture() throws Exception {
		FragmentActivity main = launch();
		login("zhangsan", "123456");
		PropertyServicesActivity hub = openHub(main);
		hub.onRepairClick(null);
		RepairServicesActivity form = (RepairServicesActivity) openNext(hub);
		// 按顺序检查空项
		int[][] checks = { { R.id.repair_services_title, R.string.activity_repair_commit_no_title },
				{ R.id.repair_services_content, R.string.activity_repair_commit_no_content },
				{ R.id.repair_services_name, R.string.activity_repair_commit_no_name },
				{ R.id.repair_services_phone_number, R.string.activity_repair_commit_no_phone },
				{ R.id.repair_services_address, R.string.activity_repair_commit_no_address } };
		String[] values = { "水管漏水", "厨房水管漏水", "张三", "13800000001", "1号楼101" };
		// Each commit toasts for the first empty field in the order title, content, name, phone,
		// address; the loop then fills that field, so the next commit reaches the next check.
		for (int i = 0; i < checks.length; i++) {
			form.onCommitClick(null);
			assertEquals(app.getString(checks[i][1]), toast());
			((EditText) form.findViewById(checks[i][0])).setText(values[i]);
		}
		// The private type button makes the sent record's type "2".
		form.findViewById(R.id.repair_services_type_private).performClick();
		// The picture goes into the second image slot, yet the record below carries it as img1 and
		// has no img2.
		pickPicture(form, R.id.repair_services_imageView2);
		form.onCommitClick(null);
		idleUntil(form::isFinishing);
		assertEquals(app.getString(R.string.commit_successful), toast());
		JSONObject repair = api.data().getJSONArray("repairsSet").getJSONObject(0);
		// All sent fields are joined into one string and compared at once; c_id is the default
		// community 1.
		assertEquals("张三/13800000001/1号楼101/水管漏水/厨房水管漏水/2/1", repair.getString("name") + "/"
				+ repair.getString("tel") + "/" + repair.getString("address") + "/" + repair.getString("title") + "/"
				+ repair.getString("content") + "/" + repair.getString("type") + "/" + repair.getString("c_id"));
		assertTrue(repair.getString("img1").startsWith("/Uploads/"));
		assertFalse(repair.has("img2"));
	}

	@Test
	public void messageToThePropertyWithAPicture() throws Exception {
		FragmentActivity main = launch();
		login("zhangsan", "123456");
		PropertyServicesActivity hub = openHub(main);
		hub.onMessageClick(null);
		FeedbackActivity form = (FeedbackActivity) openNext(hub);
		form.onCommitClick(null);
		// The address is checked before the content.
		assertEquals(app.getString(R.string.feedback_no_address), toast());
		((EditText) form.findViewById(R.id.feedback_address)).setText("2号楼302");
		form.onCommitClick(null);
		assertEquals(app.getString(R.string.feedback_no_content), toast());
		((EditText) form.findViewById(R.id.feedback_content)).setText("楼道灯坏了");
		pickPicture(form, R.id.feedback_imageView1);
		form.onCommitClick(null);
		idleUntil(form::isFinishing);
		JSONObject message = api.data().getJSONArray("gbookSet").getJSONObject(0);
		// 地址作为 tel 发送
		assertEquals("zhangsan/2号楼302//楼道灯坏了/1", message.getString("name") + "/" + message.getString("tel") + "/"
				+ message.getString("title") + "/" + message.getString("content") + "/" + message.getString("c_id"));
		// Picture paths sent with the record come back under /Uploads/.
		assertTrue(message.getString("img1").startsWith("/Uploads/"));
	}

	@Test
	public void propertyServicesNeedLoginAndDefaultCommunity() throws Exception {
		FragmentActivity main = launch();
		main.findViewById(R.id.main_property_services).performClick();
		// Without a login, the property services button opens the login screen.
		assertTrue(openNext(main) instanceof LoginActivity);
		// wangwu has no default community, so the title falls back to the app name and the button
		// only toasts, starting nothing.
		assertEquals(1, login("wangwu", "111111"));
		assertEquals(app.getString(R.string.app_name), text(main, R.id.main_title_bar_mid));
		main.findViewById(R.id.main_property_services).performClick();
		assertEquals(app.getString(R.string.please_select_community), toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void selectCommunityRefusalsKeepTheScreen() throws Exception {
		FragmentActivity main = launch();
		login("zhangsan", "123456");
		SelectDefauleCommunityActivity select = openSelect(main);
		ListView favourites = (ListView) select.findViewById(R.id.select_defaule_community_collection_listview);
		ListView found = (ListView) select.findViewById(R.id.select_defaule_community_search_listview);
		idleUntil(() -> found.getAdapter().getCount() == 3);
		// 服务器上已没有这个小区：设置失败，界面留着，默认不变
		api.data().getJSONArray("communities").remove(2);
		// Row 2's community was just removed from the server list, so setting it as default fails.
		row(found, 2).performClick();
		idleUntil(() -> app.getString(R.string.select_defaule_community_setting_failed).equals(toast()));
		assertFalse(select.isFinishing());
		assertEquals("阳光花园", text(main, R.id.main_title_bar_mid));
		// 服务器上已不是收藏：删除失败，列表不变
		user("1001").getJSONArray("fav_community").remove(1);
		// Row 1 is no longer a favourite on the server, so deleting it fails and both rows remain.
		row(favourites, 1).findViewById(R.id.item_select_defaule_community_btn).performClick();
		idleUntil(() -> app.getString(R.string.select_defaule_community_delete_failed).equals(toast()));
		assertEquals(2, favourites.getAdapter().getCount());
		// 输入已改变时到达的搜索结果不理会
		search(select, "翠湖");
		((EditText) select.findViewById(R.id.select_defaule_community_search)).setText("翠");
		// Results for 翠湖 arrive after the input changed to 翠 and are ignored, so the list keeps
		// its three entries.
		settle(300);
		assertEquals(3, found.getAdapter().getCount());
		// 网络失败：提示失败，保留原列表
		api.stop();
		// With the server stopped, the search fails and the earlier three results stay.
		search(select, "阳光");
		idleUntil(() -> app.getString(R.string.select_defaule_community_search_failed).equals(toast()));
		assertEquals(3, found.getAdapter().getCount());
	}

	@Test
	public void refusedRepairKeepsTheFormAndItsUploadedPicture() throws Exception {
		FragmentActivity main = launch();
		login("zhangsan", "123456");
		PropertyServicesActivity hub = openHub(main);
		hub.onRepairClick(null);
		RepairServicesActivity form = (RepairServicesActivity) openNext(hub);
		int[] fields = { R.id.repair_services_title, R.id.repair_services_content, R.id.repair_services_name,
				R.id.repair_services_phone_number, R.id.repair_services_address };
		for (int id : fields) {
			((EditText) form.findViewById(id)).setText("x");
		}
		pickPicture(form, R.id.repair_services_imageView1);
		// 服务器已不认这台设备：图片已上传，报修被拒（2001，登录失效），表单留着
		api.data().getJSONObject("devices").remove(IMEI);
		// The device was removed from the server data, so the commit is refused after the picture
		// upload and the user ends up logged out.
		form.onCommitClick(null);
		idleUntil(() -> app.getString(R.string.commit_failed).equals(toast()));
		assertFalse(form.isFinishing());
		assertFalse(app.getUserManager().isLogin());
		// 重新登录再提交：已上传的图片不再上传（服务器只存过一个文件，编号 10001）
		login("zhangsan", "123456");
		// Committing again after logging in reuses the uploaded picture; the server stored only
		// one file, 10001.jpg.
		form.onCommitClick(null);
		idleUntil(form::isFinishing);
		assertEquals("/Uploads/10001.jpg", api.data().getJSONArray("repairsSet").getJSONObject(0).getString("img1"));
	}

	private SelectDefauleCommunityActivity openSelect(Activity main) {
		// Clicking the title in the main bar opens the community selection screen.
		main.findViewById(R.id.main_title_bar_mid).performClick();
		return (SelectDefauleCommunityActivity) openNext(main);
	}

	private PropertyServicesActivity openHub(Activity main) throws Exception {
		// Puts an ad into slot D1 before every hub opening, so the hub's ad fragment always has
		// one to show.
		api.data().getJSONObject("ads").put("D1", new JSONObject().put("id", "606").put("img", "/Uploads/ad/d1.jpg")
				.put("url", "http://www.api-server.example/Appview/ad/606"));
		main.findViewById(R.id.main_property_services).performClick();
		return (PropertyServicesActivity) openNext(main);
	}

	private AdItemFragment adFragment(FragmentActivity activity, String slot) {
		// Searches the activity's top-level fragments and fails the test with an AssertionError,
		// rather than returning null, when the slot is absent.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof AdItemFragment && slot.equals(f.getArguments().getString("adValue"))) {
				return (AdItemFragment) f;
			}
		}
		throw new AssertionError("no ad fragment " + slot);
	}

	private void search(SelectDefauleCommunityActivity select, String key) {
		((EditText) select.findViewById(R.id.select_defaule_community_search)).setText(key);
		// Sets the search text, then calls the search click handler directly.
		select.onSearchClick(null);
	}

	/** 像相册那样把一张 JPEG 交给表单 */
	private void pickPicture(Activity form, int imageId) throws Exception {
		File jpeg = new File(app.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(jpeg);
		// Writes an 8x8 JPEG into the cache directory for the form to read.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Clicking the image slot must start an ACTION_PICK intent; the test answers it with
		// RESULT_OK and the file's URI, as a gallery would.
		form.findViewById(imageId).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
	}

	/** 列表的一行（由列表自己的适配器做出） */
	private View row(ListView list, int position) {
		// Builds the row with no view to recycle, so any position works whatever the list has laid
		// out; the row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private String cache(String key) {
		// Reads the "cache" shared preferences directly and gives "" for a missing key, so
		// contains checks simply fail until the value is written.
		return app.getSharedPreferences("cache", Context.MODE_PRIVATE).getString(key, "");
	}

	private JSONObject user(String uid) throws Exception {
		// Finds the user with the given uid in the server data, returning null when there is none.
		JSONArray users = api.data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("uid").equals(uid)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
