/*
 * Forwards every broadcast it receives, whatever its action, to MeldevoService as CMD_NET_CHANGE,
 * and reads nothing from the intent.
 */
package com.meldevo.wificlient.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化接收：交给MeldevoService处理
 */
public class NetChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MeldevoService.startCommand(MeldevoService.CMD_NET_CHANGE);
	}
}
