/*
 * Maps one temporary-permission record to and from JSON through the Jsonable methods, and converts
 * a JSON array string to a list of records and back. onCreate reads fifteen keys and toJSON writes
 * the same fifteen, so the output can be read again. create and toJSONArray apply this to each
 * array entry. The doorName and doorname fields are separate and map to two keys that differ only
 * in case.
 */
package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;
import com.meldevo.wificlient.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 临时权限
 */
public class TemporaryAuthorInfo implements Jsonable {

	private int              id;
	private String           d_id;
	private String           u_id;
	private long             lost_time;
	/**
	 * doorName and the doorname field below are two fields whose keys differ only in case; each is
	 * read and written on its own.
	 */
	private String           doorName;
	private String           is_manage;
	private String           source_uid;
	private String           doorname;
	private String           mac;
	private String           ssid;
	private String           username;
	private String           realname;
	private String           img;
	private String           mac_address;
	private String           c_nickname;
	

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		// Only lost_time is required. getLong throws JSONException when it is missing, while
		// optInt gives 0 for a missing id and optString gives an empty string for every other
		// missing key. A missing lost_time leaves id, d_id and u_id already set on the object.
		id = jsonObject.optInt("id");
		d_id = jsonObject.optString("d_id");
		u_id = jsonObject.optString("u_id");
		lost_time = jsonObject.getLong("lost_time");
		doorName = jsonObject.optString("doorName");
		is_manage = jsonObject.optString("is_manage");
		source_uid = jsonObject.optString("source_uid");
		doorname = jsonObject.optString("doorname");
		mac = jsonObject.optString("mac");
		ssid = jsonObject.optString("ssid");
		username = jsonObject.optString("username");
		realname = jsonObject.optString("realname");
		img = jsonObject.optString("img");
		mac_address = jsonObject.optString("mac_address");
		c_nickname = jsonObject.optString("c_nickname");
	}

	@Override
	public String toJSON() throws JSONException {
		// Writes the keys in the same spelling onCreate reads, including both door name keys, so
		// the string can be parsed back.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("d_id", d_id);
		jsonObject.put("u_id", u_id);
		jsonObject.put("lost_time", lost_time);
		jsonObject.put("doorName", doorName);
		jsonObject.put("is_manage", is_manage);
		jsonObject.put("source_uid", source_uid);
		jsonObject.put("doorname", doorname);
		jsonObject.put("mac", mac);
		jsonObject.put("ssid", ssid);
		jsonObject.put("username", username);
		jsonObject.put("realname", realname);
		jsonObject.put("img", img);
		jsonObject.put("mac_address", mac_address);
		jsonObject.put("c_nickname", c_nickname);
		return jsonObject.toString();
	}

	/**
	 * Empty input gives an empty list. On a parse error the exception is printed and the entries
	 * read so far are returned; for example, an array of four whose third entry lacks lost_time
	 * yields two records.
	 */
	public static List<TemporaryAuthorInfo> create(String json) {
		List<TemporaryAuthorInfo> infos = new ArrayList<TemporaryAuthorInfo>();
		if (StringUtils.isEmpty(json)) {
			return infos;
		}
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is read as a string and parsed again, matching toJSONArray, which
				// stores each record as its own JSON string.
				JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
				TemporaryAuthorInfo info = new TemporaryAuthorInfo();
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
	 * Entries whose toJSON throws are printed and skipped, so the result can hold fewer elements
	 * than the list.
	 */
	public static String toJSONArray(List<TemporaryAuthorInfo> listAuthorInfo) {
		JSONArray jsonArray = new JSONArray();
		for (TemporaryAuthorInfo info : listAuthorInfo) {
			try {
				jsonArray.put(info.toJSON());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}
	
	

	@Override
	public String toString() {
		return "AuthorInfo [id=" + id + ", d_id=" + d_id + ", u_id=" + u_id
				+ ", lost_time=" + lost_time + ", doorName=" + doorName
				+ ", is_manage=" + is_manage + ", source_uid=" + source_uid
				+ ", doorname=" + doorname + ", mac=" + mac + ", ssid="
				+ ssid + ", username=" + username + ", realname=" + realname
				+ ", img=" + img + ", mac_address=" + mac_address
				+ ", c_nickname=" + c_nickname + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getD_id() {
		return d_id;
	}

	public void setD_id(String d_id) {
		this.d_id = d_id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public long getLost_time() {
		return lost_time;
	}

	public void setLost_time(long lost_time) {
		this.lost_time = lost_time;
	}

	public String getDoorName() {
		return doorName;
	}

	public void setDoorName(String doorName) {
		this.doorName = doorName;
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

	public String getDoorname() {
		return doorname;
	}

	public void setDoorname(String doorname) {
		this.doorname = doorname;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMac_address() {
		return mac_address;
	}

	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}

	public String getC_nickname() {
		return c_nickname;
	}

	public void setC_nickname(String c_nickname) {
		this.c_nickname = c_nickname;
	}

}
