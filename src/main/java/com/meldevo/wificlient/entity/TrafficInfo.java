/*
 * Parses and serialises one traffic report: id, latitude, longitude, state and report time.
 * onCreate and toJSON use the same keys, so an object survives a round trip through its JSON
 * string.
 */
package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路况信息（trafficInfo）
 */
public class TrafficInfo implements Jsonable {

	private String id = "";
	private double lat;
	private double lng;
	// 0 畅通，1 缓行，2 拥堵
	private int state;
	// 上报时间，单位秒
	private long add_time;

	public TrafficInfo() {

	}

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optString("id", "");
		// A missing key gives 0 here, and for state and add_time below as well, so an empty JSON
		// object parses to state 0 at coordinates 0,0.
		lat = jsonObject.optDouble("lat", 0);
		lng = jsonObject.optDouble("lng", 0);
		state = jsonObject.optInt("state");
		add_time = jsonObject.optLong("add_time");
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("lat", lat);
		jsonObject.put("lng", lng);
		jsonObject.put("state", state);
		jsonObject.put("add_time", add_time);
		return jsonObject.toString();
	}

	public String getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getState() {
		return state;
	}

	public long getAdd_time() {
		return add_time;
	}

}
