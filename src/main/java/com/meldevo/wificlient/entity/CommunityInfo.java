package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区信息
 */
public class CommunityInfo implements Jsonable {

	private String id = "";
	private String nickName = "";
	// 背景图片名
	private String backgroundName = "";

	public CommunityInfo() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optString("id", "");
		nickName = jsonObject.optString("nickname", "");
		backgroundName = jsonObject.optString("background", "");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("nickname", nickName);
		jsonObject.put("background", backgroundName);
		return jsonObject.toString();
	}

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getBackgroundName() {
		return backgroundName;
	}

}
