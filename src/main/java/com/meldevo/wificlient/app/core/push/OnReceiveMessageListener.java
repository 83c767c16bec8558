/*
 * Receives one parsed push message and may throw JSONException while reading it.
 */
package com.meldevo.wificlient.app.core.push;

import org.json.JSONException;
import org.json.JSONObject;

public interface OnReceiveMessageListener {
	void onReceiveMessage(JSONObject jsonMessage) throws JSONException;
}
