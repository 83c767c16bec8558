/*
 * Tests temporary key grants end to end against the fake server data in api and the local key
 * store of WriteLockManager. Helpers log in, walk from the launch screen through the user center
 * to the authorize list, and open the grant screen with its first lock selected. keysOf logs in as
 * another user and refreshes keys, so assertions on the receiver's doors show what the server
 * really stored. Tests that need an existing grant seed it on the server before logging in, so the
 * list screens load it.
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.UnLockAuthorizeActivity_;
import com.meldevo.wificlient.activity.account.UserCenterActivity;
import com.meldevo.wificlient.activity.temporary.AddMyUnluckActivity;
import com.meldevo.wificlient.activity.temporary.AddTemporaryUnluckActivity;
import com.meldevo.wificlient.activity.temporary.SettingTemporaryUnluckActivity;
import com.meldevo.wificlient.app.core.unlock.WriteLockManager;
import com.meldevo.wificlient.entity.AuthorInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 临时授权：授权给他人、查看和撤销已发出的授权、AddMyUnluckActivity入口
 */
public class TemporaryTest extends AppTestBase {


	/** 登录后从启动界面进用户中心 */
	private UserCenterActivity userCenter(String name, String pwd) throws Exception {
		login(name, pwd);
		FragmentActivity main = launch();
		main.findViewById(R.id.main_title_bar_right).performClick();
		// The cast fails with ClassCastException if the title bar's right button opens any other
		// activity.
		return (UserCenterActivity) openNext(main);
	}

	/** 用户中心 → 授权列表，等钥匙刷新完 */
	private Activity authorizeList(String name, String pwd) throws Exception {
		UserCenterActivity center = userCenter(name, pwd);
		// The click handler is called directly rather than through a view click.
		center.onAuthCLick(null);
		Activity auth = openNext(center);
		assertTrue(auth instanceof UnLockAuthorizeActivity_);
		// The grant screen lists only locks from this local store, so waiting here gives
		// grantWithFirstLock something to choose.
		idleUntil(() -> doors().size() > 0);
		return auth;
	}

	/** 授权列表头部 → 授权给他人，选中第一把锁 */
	private SettingTemporaryUnluckActivity grantWithFirstLock(Activity auth) throws Exception {
		// The header button may not exist yet when the list is first shown, so the test waits for
		// it before clicking.
		idleUntil(() -> auth.findViewById(R.id.unlock_authorize_add_friends_unluck) != null);
		auth.findViewById(R.id.unlock_authorize_add_friends_unluck).performClick();
		SettingTemporaryUnluckActivity grant = (SettingTemporaryUnluckActivity) openNext(auth);
		ListView list = (ListView) grant.findViewById(R.id.temporary_authorize_list);
		// zhangsan's data is expected to give exactly one grantable lock; row 0 is then clicked,
		// and clicking it a second time deselects it.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return grant;
	}

	/** 本机存的当前用户钥匙的门 */
	private List<String> doors() {
		List<String> doors = new ArrayList<String>();
		// Duplicates are kept and the order is that of the stored key records.
		for (AuthorInfo info : app.getManager(WriteLockManager.class).getAuthorInfos()) {
			doors.add(info.getD_id());
		}
		return doors;
	}

	/** 以某用户登录并经keysGet取他的钥匙 */
	private List<String> keysOf(String name, String pwd) throws Exception {
		login(name, pwd);
		// -1 marks that the callback has not run yet; any result code, success or not, ends the
		// wait, so a failed refresh just returns whatever doors are stored.
		final int[] state = {-1};
		app.getManager(WriteLockManager.class).refreshAuthKey(result -> state[0] = result);
		idleUntil(() -> state[0] != -1);
		return doors();
	}

	/** 服务器上zhangsan已把1号楼授权给lisi */
	private void seedGrantToLisi() throws Exception {
		// uid 1002 is the id typed for lisi in the grant tests and source_uid 1001 is zhangsan, so
		// this record looks like a grant already sent for door 11.
		api.data().getJSONArray("keys").put(new JSONObject().put("id", 10501).put("uid", "1002").put("d_id", "11")
				.put("lost_time", 4102444800L).put("is_manage", "0").put("source_uid", "1001"));
	}

	@Test
	public void grantAKeyToLisiFromTheAuthorizeHeader() throws Exception {
		SettingTemporaryUnluckActivity grant = grantWithFirstLock(authorizeList("zhangsan", "123456"));
		// Submitting before a recipient id is typed only shows the add_temporary_toast message and
		// sends nothing.
		grant.onSubmieClick(null);
		assertEquals(app.getString(R.string.add_temporary_toast), toast());
		// The chosen lock is shown as community name and building name joined by a comma.
		assertEquals("阳光花园,阳光花园1号楼", text(grant, R.id.seeting_choice_unluck_icon_tips));
		((TextView) grant.findViewById(R.id.seeting_temporary_unluck_icon_tips)).setText("1002");
		grant.onSubmieClick(null);
		// A successful grant finishes the screen with RESULT_OK.
		idleUntil(grant::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(grant).getResultCode());

		// Logging in as lisi and refreshing proves the server now holds door 11 for him.
		assertTrue(keysOf("lisi", "654321").contains("11"));
	}

	@Test
	public void grantRefusalsUnknownUserAndNoManageableKey() throws Exception {
		SettingTemporaryUnluckActivity grant = grantWithFirstLock(authorizeList("zhangsan", "123456"));
		((TextView) grant.findViewById(R.id.seeting_temporary_unluck_icon_tips)).setText("9999");
		grant.onSubmieClick(null);
		idleUntil(() -> "授权失败".equals(toast()));
		assertFalse(grant.isFinishing());
		// 再点一次取消选择：没有选锁不发授权
		ListView list = (ListView) grant.findViewById(R.id.temporary_authorize_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("请选择要授权的门锁", text(grant, R.id.seeting_choice_unluck_icon_tips));
		((TextView) grant.findViewById(R.id.seeting_temporary_unluck_icon_tips)).setText("1002");
		grant.onSubmieClick(null);
		assertEquals("请选择要授权的门锁", toast());

		// lisi只有不可授权的钥匙
		assertEquals(1, keysOf("lisi", "654321").size());
		// The grant screen is opened straight from an empty Intent while lisi is logged in;
		// choosing a lock then finds none he may grant.
		SettingTemporaryUnluckActivity lisiGrant = open(SettingTemporaryUnluckActivity.class, new Intent());
		lisiGrant.onChoiceClick(null);
		assertEquals("没有可以授权的锁,请刷新授权列表", toast());
	}

	@Test
	public void viewAndRevokeAGrantFromTheUserCenter() throws Exception {
		seedGrantToLisi();
		UserCenterActivity center = userCenter("zhangsan", "123456");
		center.onTemporaryCLick(null);
		Activity list = openNext(center);
		assertTrue(list instanceof AddTemporaryUnluckActivity);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.temporary_add_unluck_listview);
		// One seeded grant gives exactly one row: door name, receiver's user name and building
		// name.
		idleUntil(() -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("阳光花园", ((TextView) row.findViewById(R.id.temporary_door_name_view)).getText().toString());
		assertEquals("lisi", ((TextView) row.findViewById(R.id.temporary_user_name_view)).getText().toString());
		assertEquals("阳光花园1号楼", ((TextView) row.findViewById(R.id.temporary_user_id_view)).getText().toString());

		View del = row.findViewById(R.id.temporary_del_img);
		// The delete icon stays hidden until the row's info layout is long-pressed.
		assertEquals(View.GONE, del.getVisibility());
		row.findViewById(R.id.tempoaray_info_layout).performLongClick();
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		idleUntil(() -> rows.getChildCount() == 0);
		// Removing the only row leaves an empty JSON array stored under key_auth_temporary_data,
		// and lisi loses door 11 on the server.
		assertEquals("[]", app.getSetting("key_auth_temporary_data", ""));
		assertFalse(keysOf("lisi", "654321").contains("11"));
	}

	@Test
	public void editorShowsDeleteAndAFailedDeleteKeepsTheRow() throws Exception {
		seedGrantToLisi();
		UserCenterActivity center = userCenter("zhangsan", "123456");
		center.onTemporaryCLick(null);
		AddTemporaryUnluckActivity list = (AddTemporaryUnluckActivity) openNext(center);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.temporary_add_unluck_listview);
		idleUntil(() -> rows.getChildCount() == 1);

		// The editor button shows the delete icon on the rows without a long press; a second click
		// hides it again.
		list.onEditorClick(null);
		View del = rows.getChildAt(0).findViewById(R.id.temporary_del_img);
		assertEquals(View.VISIBLE, del.getVisibility());
		// 服务器上已被撤销
		JSONArray keys = api.data().getJSONArray("keys");
		// Dropping the last server key, the seeded grant, makes the delete request fail.
		keys.remove(keys.length() - 1);
		del.performClick();
		// This assumes the delete shows a dialog while it runs; the wait ends when it closes,
		// after which the row must still be there.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, rows.getChildCount());
		list.onEditorClick(null);
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.temporary_del_img).getVisibility());

		// The add button on this list leads to the grant screen as well.
		list.findViewById(R.id.unlock_authorize_addself_unlock).performClick();
		assertTrue(openNext(list) instanceof SettingTemporaryUnluckActivity);
	}

	@Test
	public void addMyUnluckLeadsToGrantAndGrantList() throws Exception {
		Activity auth = authorizeList("zhangsan", "123456");
		idleUntil(() -> auth.findViewById(R.id.unlock_authorize_addself_unlock) != null);
		auth.findViewById(R.id.unlock_authorize_addself_unlock).performClick();
		AddMyUnluckActivity my = (AddMyUnluckActivity) openNext(auth);
		assertEquals(app.getString(R.string.temporary_grant_authorization), text(my, R.id.addmyunluck_title));

		// AddMyUnluckActivity has two ways on: granting a new key, or the list of grants already
		// sent, which the authorize header also opens.
		my.onAddUnluckClick(null);
		assertTrue(openNext(my) instanceof SettingTemporaryUnluckActivity);
		my.onChoiceUnluckClick(null);
		assertTrue(openNext(my) instanceof AddTemporaryUnluckActivity);
		auth.findViewById(R.id.unlock_authorize_already_unluck).performClick();
		assertTrue(openNext(auth) instanceof AddTemporaryUnluckActivity);
	}
}
