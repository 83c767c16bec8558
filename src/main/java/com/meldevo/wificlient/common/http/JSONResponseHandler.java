/*
 * Takes the string result delivered by its parent handler, parses it into a JSONObject and passes
 * it to the abstract overload with the same code; text that does not parse goes to onError
 * instead.
 */
package com.meldevo.wificlient.common.http;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONResponseHandler extends StringResponseHandler {

	public abstract void onResult(int code, JSONObject jsonObject);

	@Override
	public void onResult(int code, String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			onResult(code, jsonObject);
		} catch (JSONException e) {
			onError(e);
		}
	}

}
