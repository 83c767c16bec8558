/*
 * Callback contract for a request's outcome: a status code with the raw response bytes, or the
 * exception that ended it.
 */
package com.meldevo.wificlient.common.http;

public interface IResponseHandler {
	void onResult(int code, byte[] data);

	void onError(Exception e);
}
