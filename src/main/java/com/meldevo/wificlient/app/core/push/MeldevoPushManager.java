/*
 * Routes incoming push payloads to the listeners registered for each message type, and reports the
 * device's push client id to the server. onPayload parses the raw text as JSON, reads its integer
 * "type", and hands the whole object to the listeners stored under that type in a map that the
 * register and unregister methods fill. uploadClientId keeps the last id the server accepted in an
 * application setting. It sends "clientidSet" only when the id differs from that setting, and
 * stores the new id only after a state of 1 comes back.
 */
package com.meldevo.wificlient.app.core.push;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.util.OMMap;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送接收控制类.
 * 
 *
 */
public class MeldevoPushManager extends BaseManager{
	
	public static final int TYPE_COMMUNITY_NOTIFICATION=1;//小区通知
	public static final int TYPE_PUSH_COLUMN=2;//push栏目
	public static final int TYPE_CLEAN_AUTHINFO = 3;
	
	/**
	 * Listener table keyed by message type; get returns a list of listeners for a type, or null
	 * when none is registered.
	 */
	private OMMap<Integer, OnReceiveMessageListener> onReceiveMessageListeners = new OMMap<Integer, OnReceiveMessageListener>();
	
	public MeldevoPushManager(MyApplication myApplication) {
		super(myApplication);
	}


	public void reguistOnReceiveMessageListener(int type,
			OnReceiveMessageListener onReceiveMessageListener) {
		onReceiveMessageListeners.put(type, onReceiveMessageListener);
	}
	
	public void unreguistOnReceiveMessageListener(int type,
			OnReceiveMessageListener onReceiveMessageListener) {
		onReceiveMessageListeners.remove(type, onReceiveMessageListener);
	}
	
	protected void onPayload(String msg){
		JSONObject jsonMessage = null;
		// Stays -1 when the text is not valid JSON or has no integer "type", so only listeners
		// registered under -1 could then receive the message, and only if the object itself
		// parsed.
		int type = -1;
		try {
			jsonMessage = new JSONObject(msg);
			type = jsonMessage.getInt("type");
		} catch (JSONException e) {
		}
		
		List<OnReceiveMessageListener> listeners = onReceiveMessageListeners.get(type);
		if(listeners != null && jsonMessage != null){
			for(OnReceiveMessageListener item : listeners){
				// Each listener's JSONException is caught inside the loop, so one failing listener
				// does not stop the later ones.
				try {
					item.onReceiveMessage(jsonMessage);
				} catch (JSONException e) {
				}
			}
		}
	}
	
	protected void uploadClientId(final String clientId) {
		final String lastBindCliendId = getMyApplication().getApplicationSetting("key_bind_client_id", "");
		if(!clientId.equals(lastBindCliendId)){
			MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(false) {
				
				@Override
				public void onHandlerResult(JSONObject jsonObject) throws Exception {
					int reuslt = jsonObject.getInt("state");
					if(reuslt ==1){
						MeldevoPushManager.this.getMyApplication().putApplicationSetting("key_bind_client_id", clientId);
					}
					
				}
				@Override
				public void onException(Exception exception) {
					exception.printStackTrace();
				}
				@Override
				public Map<String, String> getParams(Map<String, String> params) {
					params.put("clientid", clientId);
					return params;
				}
				@Override
				public String getMethod() {
					return "clientidSet";
				}
			};
			meldevoHttpAsyncRequest.execute();
		}
	}
}
