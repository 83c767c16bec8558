/*
 * Sends the ad id to the server with method "adClick"; the response is only logged and exceptions
 * are ignored.
 */
package com.meldevo.wificlient.activity;

import android.util.Log;

import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;

import java.util.Map;

import org.json.JSONObject;

public class SubmitIdInfo extends MeldevoHttpAsyncRequest{
	
	String id;
	public SubmitIdInfo(String id) {
		super(false);
		this.id = id;
	}

	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		// Adds the id to the given map and returns that same map.
		params.put("id", id);
		return params;
	}

	@Override
	public String getMethod() {
		return "adClick";
	}

	@Override
	public void onHandlerResult(JSONObject jsonObject) throws Exception {
		Log.e("tag", "jsonObject============" + jsonObject);
	}

	@Override
	public void onException(Exception e) {
		
	}
	
	

}
