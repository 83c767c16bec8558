/*
 * Reads the device id from the telephony service, either through a given Context or through the
 * application instance held by MyApplication.
 */
package com.meldevo.wificlient.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.meldevo.wificlient.app.MyApplication;

public class Tools {
	public static String getImei(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId requires the phone-state permission and can return null on devices without
		// telephony.
		return telephonyManager.getDeviceId();
	}

	public static String getImei() {
		return getImei(MyApplication.getInstance());
	}

}
