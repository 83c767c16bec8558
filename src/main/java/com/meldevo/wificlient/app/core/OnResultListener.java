/*
 * Receives only the result code of an asynchronous request that returns no data.
 */
package com.meldevo.wificlient.app.core;

public interface OnResultListener {

	void onResult(int result);
}
