package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区通知，来自 newNoticeGet，并保存在本地数据库 community_notification 表
 */
public class CommunityNotification implements Jsonable {

	// 消息id，对应数据库 msg_id
	private int id;
	private String communityID = "";
	private String title = "";
	private String content = "";
	// 发送时间，对应数据库 date
	private long sendDate;
	private String jumpUrl = "";
	// 小区名
	private String cname = "";
	private long del_time;

	public CommunityNotification() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optInt("id");
		communityID = jsonObject.optString("c_id", "");
		title = jsonObject.optString("title", "");
		content = jsonObject.optString("content", "");
		sendDate = jsonObject.optLong("add_time");
		jumpUrl = jsonObject.optString("jump_url", "");
		cname = jsonObject.optString("cname", "");
		del_time = jsonObject.optLong("del_time");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("c_id", communityID);
		jsonObject.put("title", title);
		jsonObject.put("content", content);
		jsonObject.put("add_time", sendDate);
		jsonObject.put("jump_url", jumpUrl);
		jsonObject.put("cname", cname);
		jsonObject.put("del_time", del_time);
		return jsonObject.toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCommunityID() {
		return communityID;
	}

	public void setCommunityID(String communityID) {
		this.communityID = communityID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSendDate() {
		return sendDate;
	}

	public void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public long getDel_time() {
		return del_time;
	}

	public void setDel_time(long del_time) {
		this.del_time = del_time;
	}

}
