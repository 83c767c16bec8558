/*
 * Decodes the response bytes as UTF-8, with null giving an empty string, and then calls the String
 * onResult; a decoding error goes to onError instead.
 */
package com.meldevo.wificlient.common.http;

/**
 * 把返回的字节按UTF-8转成字符串
 */
public abstract class StringResponseHandler implements IResponseHandler {

	public abstract void onResult(int code, String content);

	@Override
	public void onResult(int code, byte[] data) {
		String content;
		try {
			content = data == null ? "" : new String(data, "UTF-8");
		} catch (Exception e) {
			onError(e);
			return;
		}
		onResult(code, content);
	}
}
