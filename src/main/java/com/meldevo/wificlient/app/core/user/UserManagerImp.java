/*
 * Keeps track of the signed-in user for the app. At start-up it restores a cached profile, it runs
 * the account calls against the server, and it tells registered listeners when the user logs in,
 * logs out or changes. Each network call is an anonymous MeldevoHttpAsyncRequest that supplies a
 * server method name and parameters and receives a JSON reply. A reply with state 1 updates the
 * shared userInfo field, saves it to SharedPreferences and then fires the listeners. Every outcome
 * goes to the caller's OnResultListener, with -100 for request or parse failures. A uid of "0"
 * marks the logged-out user.
 */
package com.meldevo.wificlient.app.core.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.meldevo.wificlient.activity.slidingmenu.SlidingMenuActivity;
import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoAsyncHttpClient;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.http.StringResponseHandler;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.common.util.Tools;
import com.meldevo.wificlient.entity.CommunityInfo;
import com.meldevo.wificlient.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManagerImp extends BaseManager implements UserManager {
	/**
	 * Listeners are called in the order they registered. Registering the same instance twice makes
	 * it get called twice, and each unregister call removes only one occurrence.
	 */
	private List<OnUserStateChangeListener> onUserStateChangeListeners = new ArrayList<OnUserStateChangeListener>();
	/**
	 * The current user. Login-type successes and logout replace it with a new object, but profile
	 * and avatar updates edit it in place, so anyone holding the reference sees those edits.
	 */
	private UserInfo userInfo;
	/**
	 * Holds one JSON entry per user, stored under "user_" followed by that user's uid.
	 */
	private SharedPreferences sharedPreferences;

	public UserManagerImp(MyApplication myApplication) {
		super(myApplication);
		sharedPreferences = myApplication.getSharedPreferences("meldevo_user_info", Context.MODE_PRIVATE);
		// The last-login uid defaults to "0" when none was ever saved, so a fresh install looks up
		// the "user_0" entry.
		String lastLoginUid = myApplication.getApplicationSetting("key_lastlogin_user", "0");
		loadUserInfo(lastLoginUid);
	}

	// ---用户状态变化的接口
	@Override
	public void registOnUserStateChangeListener(OnUserStateChangeListener onUserStateChangeListener) {
		if (!MyApplication.isRunOnUIThread()){
		}
		onUserStateChangeListeners.add(onUserStateChangeListener);
	}

	@Override
	public void unregistOnUserStateChangeListener(OnUserStateChangeListener onUserStateChangeListener) {
		if (!MyApplication.isRunOnUIThread()){
		}
		onUserStateChangeListeners.remove(onUserStateChangeListener);
	}

	// ---获取用户信息接口
	/**
	 * @return 当前登陆用户的信息
	 */
	@Override
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * 读取本地用户信息缓存，初始化用户信息。
	 * 
	 * @param lastLoginUid
	 *            用户id
	 */
	private void loadUserInfo(String lastLoginUid) {
		// A missing entry yields "{}", so an unknown uid still produces a UserInfo built from an
		// empty object. If parsing throws, the field keeps its previous value, which during
		// construction is null.
		String userJson = sharedPreferences.getString("user_" + lastLoginUid, "{}");
		try {
			JSONObject jsonObject = new JSONObject(userJson);
			userInfo = new UserInfo();
			userInfo.onCreate(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void notifyUserInfoChange() {
		// Notification walks the list with an iterator, so a listener must not register or
		// unregister from inside its own callback. Doing so makes the ArrayList iterator throw
		// ConcurrentModificationException.
		for (OnUserStateChangeListener onUserStateChangeListener : onUserStateChangeListeners) {
			onUserStateChangeListener.onUserInfoChange(userInfo);
		}
	}

	/**
	 * This is fired before the user object is replaced, so listeners still receive the departing
	 * user's data.
	 */
	private void notifyUserPrepareLogout() {
		for (OnUserStateChangeListener onUserStateChangeListener : onUserStateChangeListeners) {
			onUserStateChangeListener.onUserPrepareLogout(userInfo);
		}
	}

	private void notifyUserLogout() {
		for (OnUserStateChangeListener onUserStateChangeListener : onUserStateChangeListeners) {
			onUserStateChangeListener.onUserLogout();
		}
	}

	private void notifyUserLogin() {
		for (OnUserStateChangeListener onUserStateChangeListener : onUserStateChangeListeners) {
			onUserStateChangeListener.onUserLogin(userInfo);
		}
	}

	private void saveUserInfo(UserInfo userInfo) {
		try {
			// commit writes synchronously, so the user entry is stored before the last-login key
			// points at it. Earlier users' entries are not removed here; they only stop being the
			// last login.
			sharedPreferences.edit().putString("user_" + userInfo.getUid(), userInfo.toJSON()).commit();
			getMyApplication().putApplicationSetting("key_lastlogin_user", userInfo.getUid() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// --------------------------------接口实现
	/*
	 * 用户登录接口
	 * 
	 * @param userName\password\onResultListener
	 */
	@Override
	public void login(final String userName, final String password, final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(true) {
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				// A reply without "state" reads as 0 and takes the failure path. Any value other
				// than 1 is passed to the caller unchanged.
				int state = jsonObject.optInt("state", 0);
				if (state == 1) {
					// The order matters. The field is set and saved first, so that initSettings
					// and initCommunity run after the new user and last-login uid are in place.
					// Listeners are notified last, once all of that state is complete.
					userInfo = createUserInfo(jsonObject);
					saveUserInfo(userInfo);
					getMyApplication().initSettings();
					initCommunity(jsonObject);
					notifyUserLogin();
				}
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				// -100 is the code this class reports for any failed request. It is kept separate
				// from the state values the server returns.
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("username", userName);
				params.put("password", password);
				params.put("imei", Tools.getImei());
				return params;
			}

			@Override
			public String getMethod() {
				return "loginGet";
			}
		}.execute();
	}

	/*
	 * QQ用户登录接口
	 * 
	 * @param qqid\onResultListener
	 */
	@Override
	public void QQlogin(final String qqid, final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(true) {
			// Uses the same success steps as the username login, but the user is identified only
			// by the QQ id.
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				int state = jsonObject.optInt("state", 0);
				if (state == 1) {
					userInfo = createUserInfo(jsonObject);
					saveUserInfo(userInfo);
					getMyApplication().initSettings();
					initCommunity(jsonObject);
					notifyUserLogin();
				}
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("id", qqid);
				return params;
			}

			@Override
			public String getMethod() {
				return "qqLogin";
			}
		}.execute();
	}

	/**
	 * 用户登录成功后，初始化小区信息
	 * 
	 * @param jsonObject
	 */
	private void initCommunity(JSONObject jsonObject) {
		CommunityManager communityManager = getManager(CommunityManager.class);
		List<CommunityInfo> community = new ArrayList<CommunityInfo>();
		try {
			// fav_community is read as a string and parsed again, so it must contain JSON array
			// text. Any failure leaves the list empty instead of stopping the login.
			JSONArray communityJsonArray = new JSONArray(jsonObject.getString("fav_community"));
			community.addAll(JSONUtils.changeJsonArray(communityJsonArray, CommunityInfo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The collection is set even when it is empty, so a user with no favourites replaces the
		// previous user's list.
		communityManager.setCommunityCollection(community);

		CommunityInfo communityInfo = null;
		try {
			communityInfo = new CommunityInfo();
			// If def_community is missing or is not an object, the default becomes null, and that
			// null is still passed to the community manager.
			communityInfo.onCreate(jsonObject.getJSONObject("def_community"));

		} catch (JSONException e) {
			e.printStackTrace();
			communityInfo = null;
		}
		communityManager.setDefaultCommunity(communityInfo, false);
	}

	/**
	 * 退出登录
	 * 
	 * @param onResultListener
	 */
	@Override
	public void logout(final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(false) {
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				// Unlike the other handlers, getInt throws when "state" is missing instead of
				// defaulting to 0.
				int state = jsonObject.getInt("state");
				if (state == 1) {
					notifyUserPrepareLogout();
					// Logs out locally by saving a blank user with uid "0". This also stores "0"
					// as the last-login uid, so the next start loads a logged-out user.
					UserInfo userInfo = new UserInfo();
					userInfo.setUid("0");
					saveUserInfo(userInfo);
					// The outer field is named explicitly because the local variable shadows it.
					UserManagerImp.this.userInfo = userInfo;
					getMyApplication().initSettings();
					notifyUserLogout();
				}
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				return params;
			}

			@Override
			public String getMethod() {
				return "logout";
			}
		}.execute();
	}

	/***
	 * 注册接口
	 * 
	 * @param userName
	 * @param password
	 * @param gender
	 * @param email
	 * @param onResultListener
	 */
	@Override
	public void regist(final String userName, final String password, final String gender, final String email, final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(true) {
			// A new registration is logged in straight away, using the same success steps as
			// login.
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				int state = jsonObject.optInt("state", 0);
				if (state == 1) {
					userInfo = createUserInfo(jsonObject);
					saveUserInfo(userInfo);
					getMyApplication().initSettings();
					initCommunity(jsonObject);
					notifyUserLogin();
				}
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("username", userName);
				params.put("password", password);
				params.put("email", email);
				params.put("gender", gender);
				return params;
			}

			@Override
			public String getMethod() {
				return "registerSet";
			}

		}.execute();
	}

	/**
	 * 创建一个用户信息实体
	 * 
	 * @param jsonObject
	 * @return
	 */
	private UserInfo createUserInfo(JSONObject jsonObject) throws JSONException {
		// uid and username are required, and getString throws JSONException if either is missing.
		// The other fields fall back to empty strings, and gender falls back to a fixed default
		// literal.
		UserInfo userInfo = new UserInfo();
		userInfo.setUid(jsonObject.getString("uid"));
		userInfo.setUserName(jsonObject.getString("username"));
		userInfo.setAvatar(jsonObject.optString("img", ""));
		userInfo.setEmail(jsonObject.optString("email", ""));
		userInfo.setGender(jsonObject.optString("gender", "男"));
		userInfo.setRealName(jsonObject.optString("realname", ""));
		userInfo.setSessionId(jsonObject.optString("sessionid", ""));
		userInfo.setSignature(jsonObject.optString("qianming", ""));
		userInfo.setTelephone(jsonObject.optString("tel", ""));

		return userInfo;
	}

	/**
	 * 判断用户是否登录
	 */
	@Override
	public boolean isLogin() {
		// The user counts as logged in for any uid other than the "0" that logout and session loss
		// store.
		return !userInfo.getUid().equals("0");
	}

	/***
	 * 用户个人信息更新
	 * 
	 * @param realname
	 * @param telephone
	 * @param mailbox
	 * @param gender
	 * @param newSignature
	 * @param onResultListener
	 */
	@Override
	public void updateUserInfo(final String realname, final String telephone, final String mailbox, final String gender,
			final String newSignature, final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(false) {

			// Local fields change only after the server accepts the update. The same object is
			// then saved and listeners get onUserInfoChange.
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				int state = jsonObject.optInt("state", 0);
				if (state == 1) {
					userInfo.setRealName(realname);
					userInfo.setTelephone(telephone);
					userInfo.setEmail(mailbox);
					userInfo.setGender(gender);
					userInfo.setSignature(newSignature);
					saveUserInfo(userInfo);
					notifyUserInfoChange();
				}
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("realname", realname);
				params.put("tel", telephone);
				params.put("email", mailbox);
				params.put("gender", gender);
				params.put("qianming", newSignature);
				return params;
			}

			@Override
			public String getMethod() {
				return "updateUserInfo";
			}

		}.execute();
	}

	@Override
	/***
	 * 上传用户头像
	 */
	public void uploadAvatar(Bitmap avatar, final OnResultListener onResultListener) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The bitmap is compressed to JPEG at quality 80 into memory, and those bytes are uploaded
		// to the userImgSet method.
		avatar.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
		MeldevoAsyncHttpClient.upload("userImgSet", byteArrayOutputStream.toByteArray(), new StringResponseHandler() {
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public void onResult(int code, String content) {
				UserManagerImp.this.logD("头像更新结果：code = %d, content = %s", code, content);
				// Only an HTTP 200 reply is parsed; any other status reports -100. Malformed JSON
				// goes through onError, which also reports -100.
				if (code == HttpURLConnection.HTTP_OK)
					try {
						JSONObject jsonObject = new JSONObject(content);
						int state = jsonObject.getInt("state");
						if (state == 1) {
							// The server returns the stored avatar name in "img", and it replaces
							// the local value before saving and notifying.
							String avatarName = jsonObject.getString("img");
							userInfo.setAvatar(avatarName);
							saveUserInfo(userInfo);
							notifyUserInfoChange();
						}
						onResultListener.onResult(state);
					} catch (JSONException e) {
						onError(e);
					}
				else
					onResultListener.onResult(-100);
			}
		});
	}

	/*
	 *修改密码
	 */
	@Override
	public void revisePw(final String oldpwd, final String newpwd, final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(false) {
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				// Changing the password does not touch local state. The server's state, or 0 when
				// it is missing, goes straight back to the caller.
				int state = jsonObject.optInt("state");
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("pwd", oldpwd);
				params.put("newpwd", newpwd);
				return params;
			}

			@Override
			public String getMethod() {
				return "editPassword";
			}

		}.execute();
	}

	@Override
	/*
	 *找回密码(密码找回邮箱）
	 */
	public void retrievePasswordMailbox(final String userMailbox, final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(false) {
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				// Both password-recovery calls use the forgetPass method. They differ only in
				// sending the email address or the username.
				int state = jsonObject.optInt("state");
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("email", userMailbox);
				return params;
			}

			@Override
			public String getMethod() {
				return "forgetPass";
			}

		}.execute();
	}

	@Override
	/*
	 *找回密码（用户名）
	 */
	public void retrievePasswordName(final String name, final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(false) {
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				int state = jsonObject.optInt("state");
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("username", name);
				// Logs the submitted username at error level on every call.
				Log.e("tag","name="+name);
				return params;
			}

			@Override
			public String getMethod() {
				return "forgetPass";
			}

		}.execute();
	}

	@Override
	/***
	 * 未登录普通帐号注册
	 * @param userName
	 * @param telephone
	 * @param gender
	 * @param email
	 * @param onResultListener
	 */
	public void perfectinfo(final String userName, final String telephone, final String gender, final String email, final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(true) {
			// No password is sent, yet a successful reply logs the returned user in with the same
			// steps as login.
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				int state = jsonObject.optInt("state", 0);
				if (state == 1) {
					userInfo = createUserInfo(jsonObject);
					saveUserInfo(userInfo);
					getMyApplication().initSettings();
					initCommunity(jsonObject);
					notifyUserLogin();
				}
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("username", userName);
				params.put("tel", telephone);
				params.put("email", email);
				params.put("gender", gender);
				return params;
			}

			@Override
			public String getMethod() {
				return "perfectinfo";
			}

		}.execute();
	}

	@Override
	public void onUserSessionLost() {
		// Runs the same local logout steps as logout, without contacting the server, and then
		// brings the app back to SlidingMenuActivity.
		notifyUserPrepareLogout();
		UserInfo userInfo = new UserInfo();
		userInfo.setUid("0");
		saveUserInfo(userInfo);
		UserManagerImp.this.userInfo = userInfo;
		getMyApplication().initSettings();
		notifyUserLogout();

		Intent intent = new Intent(getMyApplication(), SlidingMenuActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
		// context. CLEAR_TOP removes any activities above an existing SlidingMenuActivity in the
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getMyApplication().startActivity(intent);
	}

	@Override
	public void olduserBinding(final String name, final String password, final String id,
			final OnResultListener onResultListener) {
		new MeldevoHttpAsyncRequest(true) {
			// Sends an existing account's name and password together with the id. On success, the
			// returned account is logged in.
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				int state = jsonObject.optInt("state", 0);
				if (state == 1) {
					userInfo = createUserInfo(jsonObject);
					saveUserInfo(userInfo);
					getMyApplication().initSettings();
					initCommunity(jsonObject);
					notifyUserLogin();
				}
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("id", id);
				params.put("username", name);
				params.put("password", password);
				return params;
			}

			@Override
			public String getMethod() {
				return "qqConnection";
			}
		}.execute();

	}

	@Override
	public void QQnewUserRegist(final String userName, final String password, final String gender, final String email,
			final String qq_id, final OnResultListener onResultListener) {

		new MeldevoHttpAsyncRequest(true) {
			// Uses the same server method as regist and additionally sends the QQ id as qqconnect.
			// On success, the new user is logged in the same way.
			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				int state = jsonObject.optInt("state", 0);

				if (state == 1) {
					userInfo = createUserInfo(jsonObject);
					saveUserInfo(userInfo);
					getMyApplication().initSettings();
					initCommunity(jsonObject);
					notifyUserLogin();
				}
				onResultListener.onResult(state);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("username", userName);
				params.put("password", password);
				params.put("email", email);
				params.put("gender", gender);
				params.put("qqconnect", qq_id);
				return params;
			}

			@Override
			public String getMethod() {
				return "registerSet";
			}

		}.execute();
	}

}
