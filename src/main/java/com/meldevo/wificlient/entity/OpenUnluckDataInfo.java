/*
 * Plain holder for one row of stored unlock records: five string columns, each defaulting to the
 * empty string, with a getter and setter apiece and no parsing or validation.
 */
package com.meldevo.wificlient.entity;

/**
 * 本地开锁记录的一行（open_unluck 表）
 */
public class OpenUnluckDataInfo {

	private String D_id = "";
	private String U_id = "";
	private String El_time = "";
	private String Result = "";
	/**
	 * Stored as text like the other columns, so no boolean conversion happens here.
	 */
	private String Is_success = "";

	public OpenUnluckDataInfo() {

	}

	public String getD_id() {
		return D_id;
	}

	public void setD_id(String d_id) {
		D_id = d_id;
	}

	public String getU_id() {
		return U_id;
	}

	public void setU_id(String u_id) {
		U_id = u_id;
	}

	public String getEl_time() {
		return El_time;
	}

	public void setEl_time(String el_time) {
		El_time = el_time;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getIs_success() {
		return Is_success;
	}

	public void setIs_success(String is_success) {
		Is_success = is_success;
	}

}
