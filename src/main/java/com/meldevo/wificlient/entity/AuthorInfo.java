/*
 * Maps one record (id, lost_time, door name, MAC values, SSID, nickname, match state and three
 * string ids) to and from JSON through the Jsonable methods. onCreate fills the fields from a
 * parsed object, and toJSON writes them out under the same keys. The static create and toJSONArray
 * loop over a list and do the same for each entry. state holds STATE_NO_MATCHING or
 * STATE_HAVE_MATCHING.
 */
package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;
import com.meldevo.wificlient.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorInfo implements Jsonable {

	private int id;
	private String d_id;
	private String source_uid;
	private String is_manage;
	private long lost_time;
	private String doorName;
	private String ssid;
	private String mac;
	private String mac_address;

	private String nickName = "";
	private int state = STATE_NO_MATCHING;
	public static final int STATE_NO_MATCHING = 0;
	public static final int STATE_HAVE_MATCHING = 1;

	public AuthorInfo() {

	}

	/**
	 * Sets only the six listed fields; is_manage, source_uid and d_id stay null, nickName stays
	 * empty and state stays STATE_NO_MATCHING.
	 */
	public AuthorInfo(int id, long lost_time, String doorname, String mac, String mac_address, String ssid) {
		this.id = id;
		this.lost_time = lost_time;
		this.doorName = doorname;
		this.mac = mac;
		this.mac_address = mac_address;
		this.ssid = ssid;
	}

	
	
	public String getD_id() {
		return d_id;
	}

	public void setD_id(String d_id) {
		this.d_id = d_id;
	}

	public String getIs_manage() {
		return is_manage;
	}

	public void setIs_manage(String is_manage) {
		this.is_manage = is_manage;
	}

	public String getSource_uid() {
		return source_uid;
	}

	public void setSource_uid(String source_uid) {
		this.source_uid = source_uid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getLostTime() {
		return lost_time;
	}

	public void setLostTime(long lostTime) {
		this.lost_time = lostTime;
	}

	public String getDoorName() {
		return doorName;
	}

	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMacAddress() {
		return mac_address;
	}

	public void setMacAddress(String macAddress) {
		this.mac_address = macAddress;
	}

	/**
	 * The first five keys use the throwing getters, so a missing id, lost_time, doorname, mac or
	 * mac_address aborts with JSONException; the remaining keys fall back to an empty string or
	 * STATE_NO_MATCHING.
	 */
	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getInt("id");
		lost_time = jsonObject.getLong("lost_time");
		// The JSON key is all lowercase, doorname, in both directions, while the field is
		// doorName.
		doorName = jsonObject.getString("doorname");
		mac = jsonObject.getString("mac");
		mac_address = jsonObject.getString("mac_address");
		nickName = jsonObject.optString("c_nickname", "");
		ssid = jsonObject.optString("ssid", "");
		state = jsonObject.optInt("state", STATE_NO_MATCHING);

		is_manage = jsonObject.optString("is_manage", "");
		source_uid = jsonObject.optString("source_uid", "");
		d_id = jsonObject.optString("d_id", "");

	}

	/**
	 * Writes the same keys onCreate reads, so the result can be parsed with new JSONObject and
	 * passed back through onCreate.
	 */
	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("lost_time", lost_time);
		jsonObject.put("doorname", doorName);
		jsonObject.put("mac", mac);
		jsonObject.put("mac_address", mac_address);
		jsonObject.put("state", state);
		jsonObject.put("ssid", ssid);
		jsonObject.put("c_nickname", nickName);

		jsonObject.put("is_manage", is_manage);
		jsonObject.put("source_uid", source_uid);
		jsonObject.put("d_id", d_id);
		return jsonObject.toString();
	}

	/**
	 * Empty input returns an empty list. If parsing fails part way, the exception is printed and
	 * the list holds the entries read before the failure; for example, a three-element array whose
	 * second entry lacks mac yields a one-element list.
	 */
	public static List<AuthorInfo> create(String json) {
		List<AuthorInfo> infos = new ArrayList<AuthorInfo>();
		if (StringUtils.isEmpty(json)) {
			return infos;
		}
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is read as a string and parsed again as an object, which matches
				// toJSONArray storing each entry as its own JSON string.
				JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
				AuthorInfo info = new AuthorInfo();
				info.onCreate(jsonObject);
				infos.add(info);
			}
			return infos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Each entry becomes a string element, not a nested object; an entry whose toJSON throws is
	 * printed and left out, so the array can be shorter than the list.
	 */
	public static String toJSONArray(List<AuthorInfo> listAuthorInfo) {
		JSONArray jsonArray = new JSONArray();
		for (AuthorInfo info : listAuthorInfo) {
			try {
				jsonArray.put(info.toJSON());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public String toString() {
		return "AuthorInfo [id=" + id + ", lost_time=" + lost_time + ", doorname=" + doorName + ", mac=" + mac
				+ ", mac_address=" + mac_address + ", ssid=" + ssid + ", nickName=" + nickName + ", state=" + state
				+ ", is_manage=" + is_manage + ", source_uid=" + source_uid + ", d_id=" + d_id + "]";
	}
	
	
	
}
