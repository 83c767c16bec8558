/*
 * Turns the response flow into one typed callback. A state of 1 goes to the subclass's onResult.
 * Any other state, and any exception, goes straight to the callback with no data, with -100
 * standing for an exception.
 */
package com.meldevo.wificlient.app.core.requester;

import com.meldevo.wificlient.app.core.OnGetDataCallback;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;

import org.json.JSONObject;

public abstract class BaseMeldevoHttpAsyncRequest<Data> extends MeldevoHttpAsyncRequest{

	private OnGetDataCallback<Data> onGetDataCallback;
	
	public BaseMeldevoHttpAsyncRequest(boolean isAESEncode, OnGetDataCallback<Data> onGetDataCallback) {
		super(isAESEncode);
		this.onGetDataCallback = onGetDataCallback;
	}
	
	@Override
	public void onException(Exception exception) {
		exception.printStackTrace();
		setResult(-100, null);
	}

	@Override
	final
	public void onHandlerResult(JSONObject jsonObject) throws Exception {
		int result = jsonObject.getInt("state");
		if(result == 1){
			onResult(jsonObject);
		}else{
			setResult(result, null);
		}
	}
	
	/**
	 * Runs only on state 1 and must call setResult itself, since nothing else reports success.
	 */
	protected abstract void onResult(JSONObject jsonObject) throws Exception;
	
	protected void setResult(int result, Data data){
		onGetDataCallback.onGetDataCallback(result, data);
	}

}
