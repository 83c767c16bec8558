/*
 * Holds the user's profile and session and converts them to and from JSON using the server's key
 * names, such as username, img, realname, sessionid, qianming and tel. onCreate and toJSON use the
 * same nine keys, so a stored string restores the same values. Login state comes only from uid:
 * the default "0" means logged out, and any other value, including an empty string, counts as
 * logged in.
 */
package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息，键与 UserManagerImp.createUserInfo 读取的服务器字段一致
 */
public class UserInfo implements Jsonable {

	// "0" 表示未登录
	private String uid = "0";
	private String userName = "";
	private String avatar = "";
	private String email = "";
	private String gender = "";
	private String realName = "";
	private String sessionId = "";
	private String signature = "";
	private String telephone = "";

	public UserInfo() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		// The "0" default keeps an object parsed without a uid key in the logged-out state.
		uid = jsonObject.optString("uid", "0");
		userName = jsonObject.optString("username", "");
		avatar = jsonObject.optString("img", "");
		email = jsonObject.optString("email", "");
		gender = jsonObject.optString("gender", "");
		realName = jsonObject.optString("realname", "");
		sessionId = jsonObject.optString("sessionid", "");
		// The server keys differ from the field names: the signature is read from qianming and the
		// avatar from img.
		signature = jsonObject.optString("qianming", "");
		telephone = jsonObject.optString("tel", "");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid", uid);
		jsonObject.put("username", userName);
		jsonObject.put("img", avatar);
		jsonObject.put("email", email);
		jsonObject.put("gender", gender);
		jsonObject.put("realname", realName);
		jsonObject.put("sessionid", sessionId);
		jsonObject.put("qianming", signature);
		jsonObject.put("tel", telephone);
		return jsonObject.toString();
	}

	public boolean isLogin() {
		// The constant is compared first, so a null uid from setUid(null) raises no exception and
		// counts as logged in.
		return !"0".equals(uid);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}
