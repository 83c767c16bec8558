/*
 * Receives push SDK broadcasts and hands the two handled actions to MeldevoPushManager: message
 * payloads go to onPayload and the client id goes to uploadClientId. Other actions are ignored.
 */
package com.meldevo.wificlient.app.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.meldevo.wificlient.app.MyApplication;

/**
 * 个推消息接收：client id交给MeldevoPushManager上传，透传消息交给它分发
 */
public class MeldevoPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		MeldevoPushManager meldevoPushManager = ((MyApplication) context.getApplicationContext())
				.getManager(MeldevoPushManager.class);
		switch (bundle.getInt("action")) {
		case PushConsts.GET_MSG_DATA:// 透传消息
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null)
				meldevoPushManager.onPayload(new String(payload));
			break;
		case PushConsts.GET_CLIENTID:// 获取client id
			meldevoPushManager.uploadClientId(bundle.getString("clientid"));
			break;
		}
	}
}
