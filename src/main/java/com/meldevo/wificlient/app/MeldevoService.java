/*
 * Background service that turns numbered commands into calls on the app's managers. Callers use
 * the static startCommand, which stores the command code under the CMD extra together with any
 * given Bundle and starts the service through the application instance. onStartCommand reads the
 * command back and dispatches it in handlerCmd. onCreate initializes PushManager once per service
 * instance, so even CMD_START, which dispatches nothing, brings push up if the service was not
 * running.
 */
package com.meldevo.wificlient.app;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.igexin.sdk.PushManager;
import com.meldevo.wificlient.app.core.property.CommunityNotificationManager;
import com.meldevo.wificlient.app.core.unlock.CheckWifiSignalManager;
import com.meldevo.wificlient.app.core.unlock.UnLockManager;

/**
 * 服务类
 */
public class MeldevoService extends Service {

	public static final String CMD = "cmd";// 获取键
	public static final int CMD_START = 0x00;// 开始
	public static final int CMD_NET_CHANGE = 0x01;// 网络变化
	public static final int CMD_CHANGE_WIFI_SIGNAL = 0x02;// wifi信号检测

	@Override
	public void onCreate() 
	{
		super.onCreate();
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
	
	/**
	 * 启动
	 * 
	 * @param cmd
	 */
	public static void startCommand(int cmd, Bundle data) {
		// Uses the application singleton as the context, so this must not be called before
		// MyApplication.onCreate has set it.
		Intent intent = new Intent(MyApplication.getInstance(),
				MeldevoService.class);
		intent.putExtra(CMD, cmd);
		// The extras are merged in beside CMD, so a key named cmd inside data would override the
		// command code.
		if (data != null)
			intent.putExtras(data);
		MyApplication.getInstance().startService(intent);
	}

	public static void startCommand(int cmd) {
		startCommand(cmd, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing CMD falls back to CMD_START. Intents built by startCommand always carry
			// CMD, so the non-empty extras check below passes for them.
			int cmd = intent.getIntExtra(CMD, CMD_START);
			if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
				handlerCmd(cmd, intent.getExtras());
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取Manager
	 * 
	 * @param cls
	 * @return
	 */
	public <V extends BaseManager> V getManager(Class<V> cls) {
		return MyApplication.getInstance().getManager(cls);
	}

	/**
	 * 处理命令
	 * 
	 * @param cmd
	 * @param bundle
	 */
	private void handlerCmd(int cmd, Bundle bundle) {
		switch (cmd) {
		case CMD_START:
			break;
		case CMD_NET_CHANGE:
			// Order of handling: unlock logic first, then the wifi signal manager, then the
			// community notification refresh, and the application's listeners are notified last.
			getManager(UnLockManager.class).onNetChange();
			getManager(CheckWifiSignalManager.class).onNetChange(); // wifi接口 网络变化
			getManager(CommunityNotificationManager.class).refreshCommunityNotification();
			MyApplication.getInstance().onNetStateChange();
			break;
		case CMD_CHANGE_WIFI_SIGNAL:
			getManager(CheckWifiSignalManager.class).checkWifiSignal();
			break;
		}
	}

}
