package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章类条目的公共字段（ArticleInfo、LohasListInfo、StaticlifeInfo 共用）
 */
public abstract class BaseArticleInfo implements Jsonable {

	private String title = "";
	private String content = "";
	private String author = "";
	// 发布时间，单位秒
	private long date;
	private String imageName = "";
	private String jumpUrl = "";

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		title = jsonObject.optString("title", "");
		content = jsonObject.optString("content", "");
		author = jsonObject.optString("author", "");
		date = jsonObject.optLong("add_time");
		imageName = jsonObject.optString("img", "");
		jumpUrl = jsonObject.optString("jump_url", "");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("title", title);
		jsonObject.put("content", content);
		jsonObject.put("author", author);
		jsonObject.put("add_time", date);
		jsonObject.put("img", imageName);
		jsonObject.put("jump_url", jumpUrl);
		return jsonObject.toString();
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAuthor() {
		return author;
	}

	public long getDate() {
		return date;
	}

	public String getImageName() {
		return imageName;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

}
