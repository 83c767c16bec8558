/*
 * Drives the account screens end to end under Robolectric against the API server that AppTestBase
 * starts for each test. Each test launches the app, clicks views or calls click handlers directly,
 * and then waits with idleUntil until a toast, an error text or a finishing screen appears.
 * Results are checked both in the UI and in the server's data through api.data(). Screens started
 * with an intent are built by openNext, so each step must come after the click that starts the
 * next screen, and results travel back to the parent only when deliver is called.
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.tencent.qq.QQ;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.LoginActivity;
import com.meldevo.wificlient.activity.account.QQBindingNewUserActivity;
import com.meldevo.wificlient.activity.account.QQBindingOldUserActivity;
import com.meldevo.wificlient.activity.account.RegistActivity;
import com.meldevo.wificlient.activity.account.RetrievePwMailboxActivity;
import com.meldevo.wificlient.activity.account.RetrievePwNameActivity;
import com.meldevo.wificlient.activity.account.RevisePwActivity;
import com.meldevo.wificlient.activity.account.UnLockAuthorizeActivity_;
import com.meldevo.wificlient.activity.account.UserCenterActivity;
import com.meldevo.wificlient.activity.luckydetail.LuckRestltActivity;
import com.meldevo.wificlient.activity.settings.SettingsActivity;
import com.meldevo.wificlient.activity.settings.SettingsUserInfoActivity;
import com.meldevo.wificlient.activity.slidingmenu.SlidingMenuActivity;
import com.meldevo.wificlient.activity.temporary.AddTemporaryUnluckActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 帐号：登录、QQ登录与绑定、注册、找回和修改密码、退出、个人资料与头像、用户中心、登录失效(2001)
 */
public class AccountTest extends AppTestBase {

	/**
	 * Formats a string resource with arguments, so assertions compare against the same text the
	 * app shows.
	 */
	private String str(int id, Object... args) {
		return app.getString(id, args);
	}

	private void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** 把子界面的结果交给为结果启动它的界面 */
	private void deliver(Activity parent, Activity child) {
		// Robolectric does not pass results between activities built separately, so this is done
		// by hand. The child's own launch intent tells receiveResult which startActivityForResult
		// call on the parent it answers, and the parent's onActivityResult then runs with the
		// child's code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** 在最新的列表对话框里选一项 */
	private void chooseItem(int which) {
		// Clicks a list item by its position, so the order of the dialog's items matters to every
		// caller.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** 等到QQ登录后的选择对话框（新建或绑定帐号） */
	private void waitChoice() throws Exception {
		idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the busy indicator shown during QQ login has
			// to be excluded, or the wait would end before the choice dialog appears.
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
	}

	private void waitToast(int id) throws Exception {
		// Matches only by text, so it returns at once if the latest toast already shows that
		// string.
		idleUntil(() -> str(id).equals(toast()));
	}

	private void waitError(Activity activity, int id) throws Exception {
		// Each screen checked with this helper reports its errors in a view with the id
		// regist_error_view.
		idleUntil(() -> str(id).equals(text(activity, R.id.regist_error_view)));
	}

	private JSONObject user(String name) throws Exception {
		// Scans the server's users array in order. It returns the first user with that name, or
		// null when none matches.
		JSONArray users = api.data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("username").equals(name)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** 菜单头部和标题：用户名、ID、标题 */
	private void assertShown(Activity main, String name, String id, String title) {
		assertEquals(name, text(main, R.id.main_meun_name));
		assertEquals(id, text(main, R.id.main_meun_id));
		assertEquals(title, text(main, R.id.main_title_bar_mid));
	}

	private void assertLoggedOut(Activity main) {
		assertFalse(app.getUserManager().isLogin());
		// Logged-out defaults: the placeholder user name, the uid hint and the app name as the
		// title.
		assertShown(main, str(R.string.main_menu_username), str(R.string.main_menu_uid_hint), str(R.string.app_name));
	}

	/** 经UserManager退出登录 */
	private void logout() throws Exception {
		// A one-element array lets the lambda store the reply. 0 means no reply yet, so the wait
		// ends only on a nonzero state.
		final int[] state = {0};
		app.getUserManager().logout(result -> state[0] = result);
		idleUntil(() -> state[0] != 0);
	}

	/** 从菜单的“设置”进入：未登录时为登录界面 */
	private Activity openFromMenuSettings(Activity main) {
		// The menu's settings entry opens LoginActivity when logged out and SettingsActivity when
		// logged in, and callers cast the result to match.
		main.findViewById(R.id.main_meun_settings).performClick();
		return openNext(main);
	}

	@Test
	public void logInFromTheTitleShowsTheUserThenOpensTheUserCenter() throws Exception {
		FragmentActivity main = launch();
		assertLoggedOut(main);
		main.findViewById(R.id.main_title_bar_right).performClick();
		LoginActivity login = (LoginActivity) openNext(main);

		// An empty name is refused locally with an immediate toast, before any request, so no wait
		// is needed; an empty password is handled the same way.
		login.findViewById(R.id.account_login).performClick();
		assertEquals(str(R.string.account_login_name_hint), toast());
		type(login, R.id.account_login_name, "zhangsan");
		login.findViewById(R.id.account_login).performClick();
		assertEquals(str(R.string.account_login_password_hint), toast());
		type(login, R.id.account_login_passwordt, "654321");
		login.findViewById(R.id.account_login).performClick();
		// A wrong password does reach the server, so its toast arrives asynchronously and has to
		// be waited for.
		waitToast(R.string.account_login_name_or_password_error);
		assertFalse(app.getUserManager().isLogin());

		type(login, R.id.account_login_passwordt, "123456");
		login.findViewById(R.id.account_login).performClick();
		// On success LoginActivity finishes with RESULT_OK, and the menu header then shows the
		// name, uid 1001 and the community name as the title.
		idleUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertShown(main, "zhangsan", str(R.string.main_menu_uid, "1001"), "阳光花园");
		// A successful login saves the user name in user_login_data and the password under
		// key_password in the app settings.
		assertEquals("zhangsan", app.getSharedPreferences("user_login_data", Context.MODE_PRIVATE).getString("userName", ""));
		assertEquals("123456", app.getSetting("key_password", ""));

		// Delivering the login result makes the main screen start the user center, which openNext
		// then builds.
		deliver(main, login);
		Activity center = openNext(main);
		assertTrue(center instanceof UserCenterActivity);
		assertEquals("zhangsan", text(center, R.id.user_center_name));
	}

	@Test
	public void qqLogInBindsAnUnknownIdToANewOrAnExistingAccount() throws Exception {
		FragmentActivity main = launch();
		LoginActivity login = (LoginActivity) openFromMenuSettings(main);
		// With no QQ account set, QQ login fails and the generic failure toast is shown.
		QQ.setAccount(null);
		login.onQQLoginClick(null);
		waitToast(R.string.account_login_failed);

		// 未绑定的QQ号：新建帐号
		QQ.setAccount("QQ2001");
		login.onQQLoginClick(null);
		waitChoice();
		// Item 0 of the choice dialog creates a new account for the unbound QQ id.
		chooseItem(0);
		Activity newUser = openNext(login);
		assertTrue(newUser instanceof QQBindingNewUserActivity);
		type(newUser, R.id.regist_username, "zhaoliu");
		type(newUser, R.id.regist_password, "222222");
		type(newUser, R.id.regist_password_again, "222222");
		newUser.findViewById(R.id.account_commit).performClick();
		// The email is required in this flow, while plain registration later accepts an empty one.
		assertEquals(str(R.string.account_regist_toast_email_not_input), text(newUser, R.id.regist_error_view));
		type(newUser, R.id.regist_email, "zhaoliu@mail.example.com");
		newUser.findViewById(R.id.account_commit).performClick();
		idleUntil(newUser::isFinishing);
		// An account created through QQ leaves no password saved locally.
		assertEquals("", app.getSharedPreferences("user_login_data", Context.MODE_PRIVATE).getString("password", ""));
		deliver(login, newUser);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The server stores the QQ id on the new user, which binds the two.
		assertEquals("QQ2001", user("zhaoliu").getString("qq"));
		assertEquals("zhaoliu", text(main, R.id.main_meun_name));

		// 另一个未绑定的QQ号：绑定已有帐号
		logout();
		login = (LoginActivity) openFromMenuSettings(main);
		QQ.setAccount("QQ2002");
		login.onQQLoginClick(null);
		waitChoice();
		// Item 1 binds the QQ id to an existing account once that account's password is confirmed.
		chooseItem(1);
		Activity oldUser = openNext(login);
		assertTrue(oldUser instanceof QQBindingOldUserActivity);
		type(oldUser, R.id.binding_usernameView, "lisi");
		type(oldUser, R.id.binding_passwordView, "111111");
		((QQBindingOldUserActivity) oldUser).OnBindingClick(null);
		// A wrong password for the existing account gives the same toast as a failed normal login.
		waitToast(R.string.account_login_name_or_password_error);
		type(oldUser, R.id.binding_passwordView, "654321");
		((QQBindingOldUserActivity) oldUser).OnBindingClick(null);
		idleUntil(oldUser::isFinishing);
		deliver(login, oldUser);
		assertTrue(login.isFinishing());
		assertEquals("lisi", text(main, R.id.main_meun_name));

		// 已绑定的QQ号直接登录
		logout();
		login = (LoginActivity) openFromMenuSettings(main);
		// QQ2002 is still set and is now bound, so login skips the choice dialog and finishes
		// directly as the bound account, uid 1002.
		login.onQQLoginClick(null);
		idleUntil(login::isFinishing);
		assertEquals(str(R.string.main_menu_uid, "1002"), text(main, R.id.main_meun_id));
	}

	@Test
	public void registerRefusesBadInputThenTakenNameOrMailThenLogsIn() throws Exception {
		FragmentActivity main = launch();
		LoginActivity login = (LoginActivity) openFromMenuSettings(main);
		login.onRegistClick(null);
		Activity regist = openNext(login);
		assertTrue(regist instanceof RegistActivity);
		// The user count is taken before any submit, so the check after the invalid inputs proves
		// that none of them reached the server.
		int users = api.data().getJSONArray("users").length();
		regist.findViewById(R.id.account_commit).performClick();
		// Validation runs in a fixed order (name, password, matching passwords, email format), and
		// each message appears synchronously after the click.
		assertEquals(str(R.string.account_regist_toast_name_not_input), text(regist, R.id.regist_error_view));
		type(regist, R.id.regist_username, "zhangsan");
		regist.findViewById(R.id.account_commit).performClick();
		assertEquals(str(R.string.account_regist_toast_password_not_input), text(regist, R.id.regist_error_view));
		type(regist, R.id.regist_password, "333333");
		type(regist, R.id.regist_password_again, "333334");
		regist.findViewById(R.id.account_commit).performClick();
		assertEquals(str(R.string.account_regist_toast_password_not_same), text(regist, R.id.regist_error_view));
		type(regist, R.id.regist_password_again, "333333");
		type(regist, R.id.regist_email, "zhao@");
		regist.findViewById(R.id.account_commit).performClick();
		assertEquals(str(R.string.account_regist_toast_email_error), text(regist, R.id.regist_error_view));
		// settle gives any stray request 100 ms to arrive before the user count is compared.
		settle(100);
		assertEquals(users, api.data().getJSONArray("users").length());

		type(regist, R.id.regist_email, "z@mail.example.info");
		regist.findViewById(R.id.account_commit).performClick();
		// The email is now valid but the name is already taken, and the server refuses it.
		waitError(regist, R.string.account_regist_user_has_exist);
		type(regist, R.id.regist_username, "zhaoliu");
		type(regist, R.id.regist_email, "lisi@example.com");
		regist.findViewById(R.id.account_commit).performClick();
		// A new name with an email that is already registered gets the mailbox error instead.
		waitError(regist, R.string.account_regist_mailbox_has_exist);

		// An empty email is accepted by plain registration.
		type(regist, R.id.regist_email, "");
		regist.findViewById(R.id.account_commit).performClick();
		idleUntil(regist::isFinishing);
		deliver(login, regist);
		assertTrue(login.isFinishing());
		// Registration also logs the new user in: the server password, the user manager, the saved
		// name and the menu header all change, and no password is saved locally.
		assertEquals("333333", user("zhaoliu").getString("password"));
		assertEquals("zhaoliu", app.getUserManager().getUserInfo().getUserName());
		assertEquals("zhaoliu", app.getSharedPreferences("user_login_data", Context.MODE_PRIVATE).getString("userName", ""));
		assertEquals("", app.getSharedPreferences("user_login_data", Context.MODE_PRIVATE).getString("password", ""));
		assertEquals("zhaoliu", text(main, R.id.main_meun_name));
	}

	@Test
	public void retrievePasswordByNameOrByMailbox() throws Exception {
		FragmentActivity main = launch();
		LoginActivity login = (LoginActivity) openFromMenuSettings(main);
		login.onFindPwClick(null);
		// The find-password dialog offers search by name at item 0 and by mailbox at item 1.
		chooseItem(0);
		Activity byName = openNext(login);
		assertTrue(byName instanceof RetrievePwNameActivity);
		byName.findViewById(R.id.retrieve_sure_btn).performClick();
		assertEquals(str(R.string.account_regist_toast_name_not_input), text(byName, R.id.regist_error_view));
		type(byName, R.id.user_name_edview, "nobody");
		byName.findViewById(R.id.retrieve_sure_btn).performClick();
		// An unknown name passes the local check but is refused by the server.
		waitError(byName, R.string.retrieve_password_name_mistake);
		type(byName, R.id.user_name_edview, "zhangsan");
		byName.findViewById(R.id.retrieve_sure_btn).performClick();
		idleUntil(byName::isFinishing);
		// The success toast is still the latest one after the screen finishes.
		assertEquals(str(R.string.retrieve_password_success), toast());

		login.onFindPwClick(null);
		chooseItem(1);
		Activity byMail = openNext(login);
		assertTrue(byMail instanceof RetrievePwMailboxActivity);
		type(byMail, R.id.user_mailbox_edview, "lisi@");
		byMail.findViewById(R.id.retrieve_sure_btn).performClick();
		// A malformed address is refused locally, before any request is sent.
		assertEquals(str(R.string.account_regist_toast_email_error), text(byMail, R.id.regist_error_view));
		type(byMail, R.id.user_mailbox_edview, "nobody@mail.example.info");
		byMail.findViewById(R.id.retrieve_sure_btn).performClick();
		waitError(byMail, R.string.retrieve_password_mistake);
		type(byMail, R.id.user_mailbox_edview, "lisi@example.com");
		byMail.findViewById(R.id.retrieve_sure_btn).performClick();
		idleUntil(byMail::isFinishing);
		assertEquals(str(R.string.retrieve_password_success), toast());
	}

	@Test
	public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
		// login returns the server's state. 1 means success, and later 2002 is returned for the
		// old password.
		assertEquals(1, login("zhangsan", "123456"));
		FragmentActivity main = launch();
		SettingsActivity settings = (SettingsActivity) openFromMenuSettings(main);
		settings.onRevisionClick(null);
		// SettingsActivity finishes itself as it opens the password screen.
		assertTrue(settings.isFinishing());
		Activity revise = openNext(settings);
		assertTrue(revise instanceof RevisePwActivity);
		assertEquals("zhangsan", text(revise, R.id.revisepw_name_text));

		type(revise, R.id.revisepw_old_password_edview, "123456");
		type(revise, R.id.revisepw_new_password_edview, "123456");
		type(revise, R.id.revisepw_new_password_again, "123456");
		((RevisePwActivity) revise).onSureClick(null);
		// A new password equal to the old one is refused locally.
		assertEquals(str(R.string.revisepw_password_same), text(revise, R.id.revisepw_error_view));
		type(revise, R.id.revisepw_old_password_edview, "000000");
		type(revise, R.id.revisepw_new_password_edview, "abcdef");
		type(revise, R.id.revisepw_new_password_again, "abcdef");
		((RevisePwActivity) revise).onSureClick(null);
		// A wrong old password is sent to the server and refused there with a toast.
		waitToast(R.string.revisepw_password_error);
		type(revise, R.id.revisepw_old_password_edview, "123456");
		((RevisePwActivity) revise).onSureClick(null);
		idleUntil(revise::isFinishing);
		// After the change, the saved password is replaced with the new one.
		assertEquals("abcdef", app.getSetting("key_password", ""));

		// The server now rejects the old password and accepts only the new one.
		assertEquals(2002, login("zhangsan", "123456"));
		assertEquals(1, login("zhangsan", "abcdef"));
	}

	@Test
	public void logOutReturnsTheLoggedOutState() throws Exception {
		FragmentActivity main = launch();
		LoginActivity login = (LoginActivity) openFromMenuSettings(main);
		type(login, R.id.account_login_name, "zhangsan");
		type(login, R.id.account_login_passwordt, "123456");
		login.findViewById(R.id.account_login).performClick();
		idleUntil(login::isFinishing);

		SettingsActivity settings = (SettingsActivity) openFromMenuSettings(main);
		settings.onExitClick(null);
		// Confirms the exit with the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(settings::isFinishing);
		assertLoggedOut(main);
		assertEquals("0", app.getUserManager().getUserInfo().getUid());
		// Logout leaves no password in the per-user settings file for uid 1001.
		assertEquals("", app.getSharedPreferences("settings_1001", Context.MODE_PRIVATE).getString("key_password", ""));
		// Logout also removes this device's entry from the server's devices.
		assertFalse(api.data().getJSONObject("devices").has(IMEI));
		assertTrue(openFromMenuSettings(main) instanceof LoginActivity);
	}

	@Test
	public void editProfileAndAvatarShowInMenuAndUserCenter() throws Exception {
		assertEquals(1, login("zhangsan", "123456"));
		FragmentActivity main = launch();
		SettingsActivity settings = (SettingsActivity) openFromMenuSettings(main);
		settings.onPersonalDataClick(null);
		SettingsUserInfoActivity info = (SettingsUserInfoActivity) openNext(settings);
		// The first values shown come from the seeded server data for the logged-in user.
		assertEquals("张三", text(info, R.id.settings_user_info_realname_text));
		assertEquals("13800000001", text(info, R.id.settings_user_info_telephone_edtext));

		type(info, R.id.settings_user_info_telephone_edtext, "1380000");
		info.onSaveClick(null);
		// A short phone number is refused with a toast before saving, and a malformed email is
		// refused next.
		assertEquals(str(R.string.settings_user_info_tel_mistack), toast());
		type(info, R.id.settings_user_info_telephone_edtext, "13900000002");
		type(info, R.id.settings_user_info_mailbox_edtext, "zs@");
		info.onSaveClick(null);
		assertEquals(str(R.string.settings_user_info_mailbox_mistack), toast());
		type(info, R.id.settings_user_info_mailbox_edtext, "zs@example.com");
		info.findViewById(R.id.setting_gender_woman).performClick();
		type(info, R.id.settings_user_info_signature, "你好");
		info.onSaveClick(null);
		idleUntil(info::isFinishing);
		assertEquals(str(R.string.settings_user_info_commit_normal), toast());
		JSONObject saved = user("zhangsan");
		// Joining the five saved fields lets a single assertion check all of them on the server.
		assertEquals("张三|13900000002|zs@example.com|女|你好", saved.getString("realname") + "|" + saved.getString("tel")
				+ "|" + saved.getString("email") + "|" + saved.getString("gender") + "|" + saved.getString("qianming"));

		// 再次打开显示保存后的资料，换头像（拍照）
		settings.onPersonalDataClick(null);
		info = (SettingsUserInfoActivity) openNext(settings);
		assertEquals("13900000002", text(info, R.id.settings_user_info_telephone_edtext));
		assertEquals("zs@example.com", text(info, R.id.settings_user_info_mailbox_edtext));
		info.onAvatarClick(null);
		// Item 0 picks the camera. The test answers the captured camera intent itself with a 16x16
		// bitmap in the data extra.
		chooseItem(0);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		// Waits until the upload has set the user's img path on the server.
		idleUntil(() -> !user("zhangsan").getString("img").isEmpty());
		// The full URL is the server host followed by the stored img path, the key the image
		// loader caches under.
		String url = "http://www.api-server.example" + user("zhangsan").getString("img");
		ImageView menuAvatar = (ImageView) main.findViewById(R.id.main_meun_avatar);
		// The avatar counts as shown only when the menu view holds a circle drawable and the
		// loader has cached a bitmap for that URL.
		idleUntil(() -> menuAvatar.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable
				&& !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());

		main.findViewById(R.id.main_title_bar_right).performClick();
		Activity center = openNext(main);
		assertTrue(((ImageView) center.findViewById(R.id.user_center_avatar)).getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
	}

	@Test
	public void userCenterShowsTheUserAndCommunityAndOpensItsLinks() throws Exception {
		assertEquals(1, login("zhangsan", "123456"));
		FragmentActivity main = launch();
		main.findViewById(R.id.main_title_bar_right).performClick();
		// Only create() runs here, unlike openNext, which also starts and resumes the activity.
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
				shadowOf(main).getNextStartedActivity()).create().get();
		assertEquals("zhangsan", text(center, R.id.user_center_name));
		assertEquals(str(R.string.main_menu_uid, "1001"), text(center, R.id.user_center_id));
		String background = ImageLoader.getInstance().getLoadingUriForView(
				(ImageView) center.findViewById(R.id.user_center_background));
		// The loader reports a memory-cache key made of the URL, an underscore and the target
		// size, so only the prefix is checked.
		assertTrue(background, background.startsWith("http://www.api-server.example/Uploads/community/1.jpg_"));

		// Each handler starts its own screen, and openNext checks the class of each one in turn.
		center.onLuckListCLick(null);
		assertTrue(openNext(center) instanceof LuckRestltActivity);
		center.onAuthCLick(null);
		assertTrue(openNext(center) instanceof UnLockAuthorizeActivity_);
		center.onTemporaryCLick(null);
		assertTrue(openNext(center) instanceof AddTemporaryUnluckActivity);
	}

	@Test
	public void sessionLostOnTheServerLogsOutAndReturnsToTheMainScreen() throws Exception {
		assertEquals(1, login("zhangsan", "123456"));
		FragmentActivity main = launch();
		assertEquals("zhangsan", text(main, R.id.main_meun_name));
		// Removing this device's entry on the server makes the next request that needs a login
		// come back as a lost session.
		api.data().getJSONObject("devices").remove(IMEI);

		// 设置界面一打开就查询小区人数（需要登录）
		openFromMenuSettings(main);
		// The failed request logs the user out locally.
		idleUntil(() -> !app.getUserManager().isLogin());
		assertLoggedOut(main);
		Activity again = openNext(main);
		// The app then restarts the main screen with FLAG_ACTIVITY_CLEAR_TOP, and the new instance
		// shows the logged-out state too.
		assertTrue(again instanceof SlidingMenuActivity);
		assertTrue((again.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertLoggedOut(again);
	}
}
