/*
 * Drives background auto-unlock over Wi-Fi. While background unlock is on, a repeating alarm sends
 * CMD_CHANGE_WIFI_SIGNAL to MeldevoService every two seconds. Each checkWifiSignal round then
 * either tries an unlock or switches to a stronger lock network. isAlarm keeps repeated start or
 * stop calls from acting twice. isCheckWifiSignal lets only one round run at a time: checkWifi and
 * checkSignal clear it, and the unlock path clears it only when its callback runs.
 */
package com.meldevo.wificlient.app.core.unlock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.meldevo.owificlient.Config;
import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.OnSettingsChangeListener;
import com.meldevo.wificlient.app.MeldevoService;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.common.thread.AsyncResult;
import com.meldevo.wificlient.common.thread.XingAsyncTask;

import java.util.List;
import java.util.Locale;

public class CheckWifiSignalManager  extends BaseManager {
	private boolean isAlarm = false;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private WifiManager wifiManager;
	int wifiSignl=0;
	String lock_ssid=null;
	
	private OnSettingsChangeListener onSettingsChangeListener = new OnSettingsChangeListener() {
		
		@Override
		public void onSettingsChage(String key, String value) {
			// Changing either key re-evaluates isBackgroundUnlock, so even a distance change can
			// start or stop the alarm depending on the current Wi-Fi state.
			if (key.equals("key_settings_background_unlock") || key.equals("key_settings_distance_unlock")) {
				if (isBackgroundUnlock())
					startAlarm();
				else
					stopAlarm();
			}
		}
	};
	
	/**
	 * True only when the setting is the string "true", Wi-Fi is connected or connecting, and the
	 * last scan returned at least one result. Any other setting value counts as off.
	 */
	public boolean isBackgroundUnlock() {
		boolean isBackgroundUnlock;
		ConnectivityManager connectivityManager= (ConnectivityManager) getMyApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		String value = getMyApplication().getSetting("key_settings_background_unlock", "false");
		State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if(value.equals("true")&&(wifiState == State.CONNECTED || wifiState == State.CONNECTING)){
			List<ScanResult> scanResults=wifiManager.getScanResults();
			if(scanResults==null||scanResults.isEmpty()){
				isBackgroundUnlock =false;
			}else {
				isBackgroundUnlock = true;
			}
		}else{
			isBackgroundUnlock =false;
		}
		return isBackgroundUnlock;
	}
	
	public CheckWifiSignalManager(MyApplication myApplication) {
		super(myApplication);
		
				
		Intent intent = new Intent(myApplication, MeldevoService.class);
		intent.putExtra(MeldevoService.CMD, MeldevoService.CMD_CHANGE_WIFI_SIGNAL);
		alarmManager = (AlarmManager) myApplication.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent, so the cancel calls in
		// startAlarm and stopAlarm match the alarm set from here.
		pendingIntent = PendingIntent.getService(myApplication, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		wifiManager = (WifiManager) getMyApplication().getSystemService(Context.WIFI_SERVICE);
		
		myApplication.registOnSettingsChangeListener(onSettingsChangeListener);
		if (isBackgroundUnlock())
			startAlarm();
	}
	
	
	
	public void startAlarm() {
		if (!isAlarm) {
			isAlarm = true;
			logI("startAlarm()");
			// Cancelling first keeps a leftover alarm from doubling the rate. RTC does not wake a
			// sleeping device, and the first round fires about 300 ms from now.
			alarmManager.cancel(pendingIntent);
			long interval = 2 * 1000;
			long triggerAtTime = System.currentTimeMillis() + 300;
			alarmManager.setRepeating(AlarmManager.RTC, triggerAtTime, interval, pendingIntent);
		}
	}
	
	public void stopAlarm() {
		if (isAlarm) {
			isAlarm = false;
			logI("stopAlarm()");
			alarmManager.cancel(pendingIntent);
		}
	}

	private boolean isCheckWifiSignal = false;
	
	public void checkWifiSignal() {
		// A round that arrives while the previous one is still running is ignored.
		if (!isCheckWifiSignal) {
			isCheckWifiSignal = true;
			XingAsyncTask<Void> asyncTask = new  XingAsyncTask<Void>() {
				@Override
				protected AsyncResult<Void> runOnBackground(AsyncResult<Void> asyncResult) {
					wifiManager.startScan();
					return super.runOnBackground(asyncResult);
				};
				
				@Override
				protected void runOnUiThread(AsyncResult<Void> asyncResult) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					UnLockManager unLockManager = getMyApplication().getManager(UnLockManager.class);
					// 系统可能给不出连接信息：此时没有当前的SSID
					String ssid = wifiInfo == null ? null : replaceSSID(wifiInfo.getSSID());
					Boolean result=unLockManager.getAuthorInfosResult(ssid);
					// A case-insensitive match on the default lock name, or an authorization for
					// the current SSID, leads to an unlock attempt. Anything else, including
					// missing connection info, looks for a lock network to join.
					if (wifiInfo != null && wifiInfo.getSSID().toLowerCase(Locale.getDefault()).contains(Config.DEFAULT_WIFI_NAME.toLowerCase(Locale.getDefault()))) {
						checkSignal(wifiInfo);
					} else if (wifiInfo != null && result == true) {
						checkSignal(wifiInfo);
					} else {
						checkWifi(wifiInfo);
					}
				}
			};
			asyncTask.execute();
		}
	}
	
	private void checkWifi(WifiInfo connectedWifiInfo) {
		ScanResult scanResult = getScanResult();
		if (scanResult != null) {
			WifiConfiguration meldeVoConfiguration = getMeldeVoConfiguration(scanResult);
			if (meldeVoConfiguration != null) {
				if (connectedWifiInfo == null) {
					wifiManager.enableNetwork(meldeVoConfiguration.networkId, false);
				} else if (scanResult.level >= connectedWifiInfo.getRssi()) {
					wifiManager.enableNetwork(meldeVoConfiguration.networkId, true);
				}
			}
		}
		isCheckWifiSignal = false;
	}




	/**
	 * Among the scan results UnLockManager accepts as locks, returns the one with the highest
	 * level. On a tie the earlier one stays, and null means none qualified.
	 */
	private ScanResult getScanResult() {
		ScanResult strongest = null;
		UnLockManager unLockManager =getMyApplication().getManager(UnLockManager.class);
		List<ScanResult> scanResults = wifiManager.getScanResults();
		if (scanResults != null) {
			List<ScanResult>lockScanResults=unLockManager.getScanResultWifiList(scanResults);
			if(lockScanResults.size()!=0){
				if(lockScanResults.size()==1){
					strongest=lockScanResults.get(0);
				}else{
					int size=lockScanResults.size();
					for(int i=0;i<size;i++){
						ScanResult candidate=lockScanResults.get(i);
						// 取信号最强的锁
						if (strongest == null || candidate.level > strongest.level) {
							strongest = candidate;
						}
					}
				}
			}
		}
		return strongest;
	}


	
	private ScanResult getSignalWifi(ScanResult mScanResult,int level){
		ScanResult mScanResult2=null;
		Log.e("tag", "信号强度="+level);
		if(!mScanResult.SSID.equals(lock_ssid)){
			wifiSignl=0;
		}
		int wifiSignl2=wifiSignl>level?wifiSignl=level:0;
		mScanResult2=wifiSignl2==0?null:mScanResult;
		return mScanResult2;
	}



	private WifiConfiguration getMeldeVoConfiguration(ScanResult scanResult) {
		List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
		if (wifiConfigurations != null) {
			for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
				String ssid = wifiConfiguration.SSID;
				ssid=replaceSSID(ssid);
				String scanSsid=replaceSSID(scanResult.SSID);
				if (ssid.equals(scanSsid)) {
					return wifiConfiguration;
				}
			}
		}
		return null;
	}
	
	 public static String replaceSSID(String ssid) {
	    	// Strips the double quotes Android puts around SSIDs, e.g. a quoted "abc" becomes abc,
	    	// so saved configurations and scan results compare equal.
	    	if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2) {
	    		ssid = ssid.substring(1, ssid.length()-1);
	    	}
	    	return ssid;
	    }
	 


	private void checkSignal(WifiInfo wifiInfo) {

		// The setting holds a positive distance that is negated into a dBm threshold. With 70 the
		// threshold is -70, so an RSSI of -60 unlocks while -75 just ends the round.
		int distance = -Integer.valueOf(getMyApplication().getSetting("key_settings_distance_unlock", UnLockManager.DEFAULT_WIFI_DISTANCE));
		int currentSignal = wifiInfo.getRssi();
		if (currentSignal > distance) {
			UnLockManager unLockManager = getMyApplication().getManager(UnLockManager.class);
			unLockManager.startAutoUnLock(new OnResultListener() {
				
				@Override
				public void onResult(int errno) {
					// Result codes 8 and 4 stop the background alarm; other codes leave it running
					// for the next round.
					if (errno == 8 || errno == 4) {
						stopAlarm();
					}
					isCheckWifiSignal = false;
				}
			}, false);
		} else {
			isCheckWifiSignal = false;
		}
	}

	/**
	 * Only starts the alarm. A network change that makes background unlock false does not stop it
	 * here.
	 */
	public void onNetChange() {
		if (isBackgroundUnlock())
			startAlarm();
	}
}
