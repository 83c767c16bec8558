/*
 * Maps one takeout entry between server JSON and fields: onCreate reads title, content, img and
 * url, and toJSON writes the same four keys back, so a round trip keeps them. HousingInfo builds
 * on both methods.
 */
package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖信息（waimaiGet）
 */
public class TakeoutInfo implements Jsonable {

	private String title = "";
	private String content = "";
	private String imageName = "";
	private String url = "";

	public TakeoutInfo() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		// The empty default means a missing key leaves an empty string here rather than null.
		title = jsonObject.optString("title", "");
		content = jsonObject.optString("content", "");
		imageName = jsonObject.optString("img", "");
		url = jsonObject.optString("url", "");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("title", title);
		jsonObject.put("content", content);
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

	public String getImageName() {
		return imageName;
	}

	public String getUrl() {
		return url;
	}

}
