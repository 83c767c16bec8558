/*
 * Maps one result record (ids, prize title, remark, title, type name and timing fields) to and
 * from JSON through the Jsonable methods. onCreate fills the package-private fields from a parsed
 * object, and toJSON writes all twelve back under the same keys, so a written record can be read
 * again.
 */
package com.meldevo.wificlient.entity;

import com.meldevo.wificlient.common.util.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckListRestlt implements Jsonable {
	
	String id;
	String p_id;
	int is_finish;
	long add_time;
	int finish_time;
	String u_id;
	String prize_title;
	String remark;
	String t_id;
	String l_id;
	String title;
	String typename;

	@Override
	public void onCreate(JSONObject jsonObject) throws JSONException {
		// is_finish and finish_time use the throwing getters, so a missing key aborts with
		// JSONException before any string field is set; the string fields below default to an
		// empty string.
		is_finish = jsonObject.getInt("is_finish");
		finish_time = jsonObject.getInt("finish_time");
		
		id = jsonObject.optString("id","");
		p_id = jsonObject.optString("p_id","");
		u_id = jsonObject.optString("u_id","");
		prize_title = jsonObject.optString("prize_title","");
		remark = jsonObject.optString("remark","");
		t_id = jsonObject.optString("t_id","");
		l_id = jsonObject.optString("l_id","");
		title = jsonObject.optString("title","");
		typename = jsonObject.optString("typename","");
		// A missing add_time becomes the current time in whole seconds: currentTimeMillis is
		// divided by 1000, so 5,250 ms gives 5 by integer division.
		add_time = jsonObject.optLong("add_time",System.currentTimeMillis()/1000);
	}

	@Override
	public String toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("is_finish", is_finish);
		jsonObject.put("finish_time", finish_time);
		jsonObject.put("id", id);
		jsonObject.put("p_id", p_id);
		jsonObject.put("u_id", u_id);
		jsonObject.put("prize_title", prize_title);
		jsonObject.put("remark", remark);
		jsonObject.put("t_id", t_id);
		jsonObject.put("l_id", l_id);
		jsonObject.put("title", title);
		jsonObject.put("typename", typename);
		jsonObject.put("add_time", add_time);
		return jsonObject.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public int getIs_finish() {
		return is_finish;
	}

	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}

	

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public int getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(int finish_time) {
		this.finish_time = finish_time;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getPrize_title() {
		return prize_title;
	}

	public void setPrize_title(String prize_title) {
		this.prize_title = prize_title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getL_id() {
		return l_id;
	}

	public void setL_id(String l_id) {
		this.l_id = l_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
	
	
}
