package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目分类信息
 */
public class CategoryInfo implements Jsonable {

	private int id;
	private String name = "";
	private String imageName = "";
	// 2 是外链
	private int type;
	private String jumpUrl = "";

	public CategoryInfo() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optInt("id");
		name = jsonObject.optString("name", "");
		imageName = jsonObject.optString("img", "");
		type = jsonObject.optInt("type");
		jumpUrl = jsonObject.optString("jump_url", "");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("name", name);
		jsonObject.put("img", imageName);
		jsonObject.put("type", type);
		jsonObject.put("jump_url", jumpUrl);
		return jsonObject.toString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageName() {
		return imageName;
	}

	public int getType() {
		return type;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

}
