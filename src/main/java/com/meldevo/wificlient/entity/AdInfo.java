package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告信息，onCreate 接收 adGet 的整个返回
 */
public class AdInfo implements Jsonable {

	private String id = "";
	private String imageName = "";
	private String url = "";

	public AdInfo() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optString("id", "");
		imageName = jsonObject.optString("img", "");
		url = jsonObject.optString("url", "");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("img", imageName);
		jsonObject.put("url", url);
		return jsonObject.toString();
	}

	public String getId() {
		return id;
	}

	public String getImageName() {
		return imageName;
	}

	public String getUrl() {
		return url;
	}

	// 按值比较，AdItemFragment 只在广告变化时才重新缓存
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AdInfo)) {
			return false;
		}
		AdInfo other = (AdInfo) o;
		return id.equals(other.id) && imageName.equals(other.imageName) && url.equals(other.url);
	}

	@Override
	public int hashCode() {
		return (id.hashCode() * 31 + imageName.hashCode()) * 31 + url.hashCode();
	}

}
