/*
 * Signs the user in by name and password or by QQ, and finishes with RESULT_OK once signed in.
 * Password login checks the input, shows a loading dialog and calls the user manager, whose result
 * code selects success, a general failure (-100) or a bad-credentials message. QQ login first
 * authorises through the share SDK, then asks the user manager whether that QQ id is bound. If it
 * is not, the user chooses a screen that creates or binds an account. Any child screen that
 * returns RESULT_OK counts as signed in.
 */
package com.meldevo.wificlient.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.SettingsKey;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.user.UserManager;
import com.meldevo.wificlient.common.annotation.FindViewById;

import java.util.HashMap;

/**
 * 
 * 登录
 *
 */
public class LoginActivity extends BaseActivity{
	/**
	 * Request codes only tell child screens apart; onActivityResult ignores them and checks only
	 * the result code.
	 */
	private static final int REQUEST_REGIST = 1;
	private static final int REQUEST_QQ_NEWUSER = 2;
	private static final int REQUEST_QQ_OLDUSER = 3;
	@FindViewById(R.id.account_login_name)
	EditText userNameView;
	@FindViewById(R.id.account_login_passwordt)
	EditText passwordView;
	private UserManager userManager;
	/**
	 * Set when QQ authorisation completes and read later by the binding dialog, so that dialog
	 * relies on a QQ login made in the same activity instance.
	 */
	private String qq_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userManager = getMyApplication().getUserManager();
	}

	/**
	 * 登录
	 * @param view
	 */
	public void onLoginClick(View view) {
		// The name is trimmed but the password is taken as typed, so spaces count in it.
		final String userName = userNameView.getText().toString().trim();
		final String password = passwordView.getText().toString();
		if (userName.equals("")) {
			showToast(R.string.account_login_name_hint);
			userNameView.requestFocus();
		} else if (password.equals("")) {
			showToast(R.string.account_login_password_hint);
			passwordView.requestFocus();
		} else {
			showLoadingDialog(R.string.account_login_ing);
			userManager.login(userName, password, new OnResultListener() {
				@Override
				public void onResult(int result) {
					dismissLoadingDialog();
					switch (result) {
						case 1:
							//写入共享文件
							SharedPreferences.Editor editor = getSharedPreferences("user_login_data", Context.MODE_PRIVATE).edit();
							editor.putString("userName", userName);
							editor.putString("password", password);
							// commit writes synchronously, so the saved values are stored before
							// loginSuccess finishes the activity.
							editor.commit();
							//登录后配置已是该用户的
							getMyApplication().putSetting(SettingsKey.KEY_PASSWORD, password);
							loginSuccess();
							break;
						// -100 shows a general failure; any other code apart from 1 is taken as a
						// wrong name or password.
						case -100:
							showToast(R.string.account_login_failed);
							break;
						default:
							showToast(R.string.account_login_name_or_password_error);
							break;
					}
				}
			});
		}
	}

	/**
	 * 注册
	 */
	public void onRegistClick(View view) {
		// A successful registration comes back as RESULT_OK and signs the user in.
		startActivityForResult(new Intent(this, RegistActivity.class), REQUEST_REGIST);
	}

	/**
	 * 找回密码：用户名或邮箱
	 */
	public void onFindPwClick(View view) {
		String[] items = { getString(R.string.perfectinfo_name_text),
				getString(R.string.perfectinfo_mailbox_text) };
		new AlertDialog.Builder(this).setTitle(R.string.account_findpw)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the name option and item 1 the mailbox option, in the same
						// order as items.
						startActivity(new Intent(LoginActivity.this,
								which == 0 ? RetrievePwNameActivity.class : RetrievePwMailboxActivity.class));
					}
				}).show();
	}

	/**
	 * QQ登录
	 */
	public void onQQLoginClick(View view) {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(platformActionListener);
		// Starts QQ authorisation; the outcome arrives in platformActionListener, possibly off the
		// main thread.
		qq.showUser(null);
	}

	private PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
			// 回调可能不在主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The QQ user id from the platform's local store is kept in qq_id for a
					// possible binding dialog.
					qq_id = platform.getDb().getUserId();
					showLoadingDialog(R.string.account_login_ing);
					userManager.QQlogin(qq_id, qqLoginListener);
				}
			});
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.account_login_failed);
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	private OnResultListener qqLoginListener = new OnResultListener() {
		@Override
		public void onResult(int result) {
			dismissLoadingDialog();
			switch (result) {
				case 1:
					loginSuccess();
					break;
				// -100 is a failure; any other code apart from 1 means the QQ id has no account
				// yet.
				case -100:
					showToast(R.string.account_login_failed);
					break;
				default:
					//该QQ未绑定账号：新建或绑定已有账号
					showBindingDialog();
					break;
			}
		}
	};

	/**
	 * Item 0 opens new account creation and item 1 binds an existing account. Both receive qq_id
	 * and report back through onActivityResult. Cancel only closes the dialog and leaves the user
	 * on the login form.
	 */
	private void showBindingDialog() {
		String[] items = { getString(R.string.binding_newuser), getString(R.string.binding_olduser) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(LoginActivity.this,
						which == 0 ? QQBindingNewUserActivity.class : QQBindingOldUserActivity.class);
				intent.putExtra("qq_id", qq_id);
				startActivityForResult(intent, which == 0 ? REQUEST_QQ_NEWUSER : REQUEST_QQ_OLDUSER);
			}
		}).setNegativeButton(R.string.binding_cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册或绑定成功即已登录
		if (resultCode == RESULT_OK) {
			loginSuccess();
		}
	}

	/**
	 * The caller learns of success only through RESULT_OK.
	 */
	private void loginSuccess() {
		setResult(RESULT_OK);
		finish();
	}

}
