/*
 * Posts one locally stored record with method "logOpenDoor" and reports the outcome through an
 * OnResultListener. On state 1 it deletes the first matching local row and passes 1 to the
 * listener; on any other state or an exception it passes -100. SlidingMenuActivity uses the 1 to
 * submit the next row.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Context;
import android.database.Cursor;

import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.app.core.database.OpenUnluckData;

import java.util.Map;

import org.json.JSONObject;

public class SubmitOpenUnluckInfo extends MeldevoHttpAsyncRequest {
	String d_id,u_id,el_time,is_success;
	OpenUnluckData openUnluckData; 
	Cursor cursor; 
	Context context;
	private OnResultListener onResultListener;
	/**
	 * Only the six-argument constructor sets the fields and listener that the other methods read.
	 */
	public SubmitOpenUnluckInfo(boolean isAESEncode) {
		super(isAESEncode);
	}
	public SubmitOpenUnluckInfo(String d_id,String u_id,String el_time,String is_success,OnResultListener onResultListener,Context context) {
		super(false);
		this.d_id=d_id;
		this.u_id=u_id;
		this.el_time=el_time;
		this.is_success=is_success;	
		this.onResultListener=onResultListener;
		this.context=context;
	}
	/**
	 * A row matches when all four sent fields equal its columns; if no row matches, nothing is
	 * deleted and the listener is never called, so the upload chain stops.
	 */
	private void deleteSubmittedRecord() {
		openUnluckData=new OpenUnluckData(context);
		openUnluckData.open();
		cursor = openUnluckData.getAllDiary();
		while (cursor.moveToNext()) {
			if(d_id.equals(cursor.getString(cursor.getColumnIndex("D_ID")))&&
			   u_id.equals(cursor.getString(cursor.getColumnIndex("U_ID")))&&
			   el_time.equals(cursor.getString(cursor.getColumnIndex("EL_TIME")))&&
			   is_success.equals(cursor.getString(cursor.getColumnIndex("IS_SUCCESS")))){
				openUnluckData.deleteDiary(cursor.getLong(cursor.getColumnIndex("_id")));
				// One submission deletes one row and starts one follow-up submission, even when
				// another row holds the same values.
				onResultListener.onResult(1);//成功后在调用一次
				break;
			}						
		} 
		cursor.close();
	}
	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		params.put("d_id",d_id);
		params.put("u_id",u_id);
		params.put("el_time", el_time);
		params.put("is_success",is_success);
		return params;
	}

	@Override
	public String getMethod() {
		return "logOpenDoor";
	}

	@Override
	public void onException(Exception e) {
		onResultListener.onResult(-100);
	}

	@Override
	public void onHandlerResult(JSONObject jsonObject) throws Exception {
		int state=jsonObject.getInt("state");
		if(state==1){
			deleteSubmittedRecord();			
		}else{
			onResultListener.onResult(-100);
		}
	}

}
