package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 个推SDK（PushManager）的替身。
 * initialize给本次安装分配一个随机client id（存在SharedPreferences里，重启后不变），
 * 并像个推一样以广播"com.igexin.sdk.action.<包名>"交给应用的接收者；
 * sendPayload（测试调用）以同样的广播送出一条透传消息。
 */
public class PushManager {

	private static PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin_standin", Context.MODE_PRIVATE);
		String clientId = sp.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", clientId).commit();
		}
		Intent intent = newIntent(context, PushConsts.GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public void sendPayload(Context context, String payload) {
		Intent intent = newIntent(context, PushConsts.GET_MSG_DATA);
		intent.putExtra("payload", payload.getBytes());
		context.sendBroadcast(intent);
	}

	private Intent newIntent(Context context, int action) {
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", action);
		return intent;
	}
}
