/*
 * Template for one encrypted POST call. A subclass supplies the method name and parameters,
 * execute sends them, and the HTTP response is posted to the UI thread, checked for status 200,
 * parsed as JSON and handed to onHandlerResult. A transport, parse or handler exception goes to
 * onException. isAESEncode only chooses whether the response body is decrypted.
 */
package com.meldevo.wificlient.app.core;

import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.user.UserManager;
import com.meldevo.wificlient.common.http.IResponseHandler;
import com.meldevo.wificlient.common.http.StringResponseHandler;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class MeldevoHttpAsyncRequest {
	
	private IResponseHandler iResponseHandler;
	
	/**
	 * Read when the response arrives, not when execute runs, so setDelay still applies to any
	 * response not yet received.
	 */
	private long delay = 0;
	
	public MeldevoHttpAsyncRequest(boolean isAESEncode) {
		
		if( isAESEncode ){
			iResponseHandler = new MeldevoAsyncHttpClient.AESResponseHandler() {

				@Override
				public void onError(Exception e) {
					onException(e);
				}
				
				@Override
				public void onAESResult(final int code, final String content) {

					MyApplication.getInstance().runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							handlerResult(code, content);
						}
					}, delay);
				}
			};
		}
		else{
			
			iResponseHandler = new StringResponseHandler() {
				
				@Override
				public void onError(Exception e) {
					// Errors skip the UI-thread step, so onException may run on a different thread
					// than onHandlerResult.
					onException(e);
				}
				
				@Override
				public void onResult(final int code, final String content) {
					MyApplication.getInstance().runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							handlerResult(code, content);
						}
					}, delay);
				}
			};
		}
	}
	
	public void setDelay(long delay) {
		
		this.delay = delay;
	}

	public void execute(){
		
		String method = getMethod();
		Map<String,String> params = new HashMap<String, String>();
		// Subclasses fill the fresh map and return it; the returned map is the one sent, even if
		// it is a different map.
		params = getParams(params);
		MeldevoAsyncHttpClient.post(method, params, iResponseHandler);
	}

	private final void handlerResult(int code, String content) {

		if (code != HttpURLConnection.HTTP_OK) {
			onException(new Exception("HTTP请求失败， code = " + code));
		} else {
			try {
				JSONObject jsonObject = new JSONObject(content);
				// A response without "state" counts as 1. State 2001 marks a lost session: the
				// user manager is told first, and the subclass still receives the response
				// afterwards.
				int state = jsonObject.optInt("state", 1);
				if( state == 2001 ){

					UserManager userManager = MyApplication.getInstance().getUserManager();
					userManager.onUserSessionLost();
				}
				onHandlerResult(jsonObject);
			} catch (Exception e) {
				onException(e);
			}
		}
	}
	
	public abstract String getMethod();

	public abstract Map<String, String> getParams(Map<String, String> params);

	public abstract void onHandlerResult(JSONObject jsonObject) throws Exception;

	public abstract void onException(Exception e);

}
