/*
 * Extends the takeout entry with an add_time field: onCreate reads the parent's keys and then the
 * time, and toJSON parses the parent's JSON string again to append it.
 */
package com.meldevo.wificlient.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房屋信息（houseGet）：外卖信息的字段加上发布时间
 */
public class HousingInfo extends TakeoutInfo {

	// 发布时间，单位秒
	private long date;

	public HousingInfo() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		super.onCreate(jsonObject);
		date = jsonObject.optLong("add_time");
	}

	@Override
	public String toJSON() throws JSONException {
		return new JSONObject(super.toJSON()).put("add_time", date).toString();
	}

	public long getDate() {
		return date;
	}

}
