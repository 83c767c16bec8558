/*
 * Keeps the user's lock authorization list current by asking WriteLockManager to refresh its auth
 * key once at start-up and again whenever the network state changes, a TYPE_CLEAN_AUTHINFO push
 * message arrives or the user logs in. Every trigger goes through refreshAuthInfo. That method
 * calls out only when the user is logged in, a network is connected and a MAC is bound, and the
 * result code is only logged.
 */
package com.meldevo.wificlient.app.core.unlock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.OnNetStateChangeListener;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.push.OnReceiveMessageListener;
import com.meldevo.wificlient.app.core.push.MeldevoPushManager;
import com.meldevo.wificlient.app.core.user.OnUserStateChangeListener;
import com.meldevo.wificlient.app.core.user.SimpleOnUserStateChangeListener;
import com.meldevo.wificlient.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoCleaner extends BaseManager {

	private OnNetStateChangeListener onNetStateChangeListener = new OnNetStateChangeListener() {
		
		@Override
		public void onNetStateChange() {
			refreshAuthInfo();
		}
	};
	
	private WriteLockManager writeLockManager;
	
	private OnReceiveMessageListener onReceiveMessageListener = new OnReceiveMessageListener() {
		
		@Override
		public void onReceiveMessage(JSONObject message) throws JSONException {
			refreshAuthInfo();
		}
	};
	
	private OnUserStateChangeListener onUserStateChangeListener = new SimpleOnUserStateChangeListener() {
		
		@Override
		public void onUserLogin(UserInfo userInfo) {
			refreshAuthInfo();
		}
	};
	
	public AuthInfoCleaner(MyApplication myApplication) {
		super(myApplication);
	}
	
	@Override
	public void onAllManagerCreate() {
		// Assigned before any listener is registered, so no trigger can reach refreshAuthInfo
		// while writeLockManager is still null.
		writeLockManager = getManager(WriteLockManager.class);
		getManager(MeldevoPushManager.class).reguistOnReceiveMessageListener(MeldevoPushManager.TYPE_CLEAN_AUTHINFO, onReceiveMessageListener);
		getMyApplication().addOnNetStateChangeListener(onNetStateChangeListener);
		getMyApplication().getUserManager().registOnUserStateChangeListener(onUserStateChangeListener);
		refreshAuthInfo();
	}

	private void refreshAuthInfo() {
		// All three conditions must hold. Otherwise the trigger is dropped and nothing retries
		// until the next network, push or login event.
		if (getUserInfo().isLogin() && isNetworkAvailable() && writeLockManager.isBindMac()) {
			writeLockManager.refreshAuthKey(new OnResultListener() {
				
				@Override
				public void onResult(int result) {
					logI("用户授权列表刷新结果， result = %d", result);
				}
			});
		}
	}
	
	/**
	 * Returns false when the ConnectivityManager is unavailable, when there is no active network,
	 * or when the active network is not yet connected.
	 */
	private boolean isNetworkAvailable() {
		boolean available = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getMyApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null){
			NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
			if (((netinfo != null) && (netinfo.isConnected()))){
				available = true;
			} else {
				available = false;
			}
		}
		return available;
	}
	
}
