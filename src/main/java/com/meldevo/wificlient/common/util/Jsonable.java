/*
 * Contract for objects that fill themselves from a JSONObject and serialize themselves to a JSON
 * string.
 */
package com.meldevo.wificlient.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public interface Jsonable{
	void onCreate(JSONObject jsonObject) throws JSONException;

	String toJSON() throws JSONException;
}
