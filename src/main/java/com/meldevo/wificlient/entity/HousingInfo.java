package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房屋信息（houseGet）
 */
public class HousingInfo implements Jsonable {

	private String title = "";
	private String content = "";
	// 发布时间，单位秒
	private long date;
	private String imageName = "";
	private String url = "";

	public HousingInfo() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		title = jsonObject.optString("title", "");
		content = jsonObject.optString("content", "");
		date = jsonObject.optLong("add_time");
		imageName = jsonObject.optString("img", "");
		url = jsonObject.optString("url", "");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("title", title);
		jsonObject.put("content", content);
		jsonObject.put("add_time", date);
		jsonObject.put("img", imageName);
		jsonObject.put("url", url);
		return jsonObject.toString();
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}

	public String getImageName() {
		return imageName;
	}

	public String getUrl() {
		return url;
	}

}
