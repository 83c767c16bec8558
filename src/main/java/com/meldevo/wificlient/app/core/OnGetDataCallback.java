/*
 * Delivers a result code together with typed data for one asynchronous request.
 */
package com.meldevo.wificlient.app.core;

public interface OnGetDataCallback<Data> {
	
	/**
	 * 返回结果
	 * @param data
	 */
	void onGetDataCallback(int result,Data data);
}
