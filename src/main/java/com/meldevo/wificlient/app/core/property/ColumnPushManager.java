/*
 * Marks a column as new when a column push arrives, then tells each registered OnColumnListener.
 * The push listener is registered with MeldevoPushManager in onAllManagerCreate, once every
 * manager exists. Parsing runs on whichever thread delivers the message, while the setting write
 * and the listener calls are posted to the UI thread.
 */
package com.meldevo.wificlient.app.core.property;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.SettingsKey;
import com.meldevo.wificlient.app.core.push.MeldevoPushManager;
import com.meldevo.wificlient.app.core.push.OnColumnListener;
import com.meldevo.wificlient.app.core.push.OnReceiveMessageListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目推送管理：收到栏目推送后设置栏目的“新”标记，并通知监听者
 */
public class ColumnPushManager extends BaseManager {

	// 栏目id 8..12 对应的标记，值就是栏目id（见 MainFragment.setColumnMark）
	private static final String[] COLUMN_KEYS = { SettingsKey.KEY_LEHUO, SettingsKey.KEY_PINGKU,
			SettingsKey.KEY_CAIWEN, SettingsKey.KEY_STATICLIFE, SettingsKey.KEY_ACTIVITYLIFE };
	private static final int FIRST_COLUMN_ID = 8;

	/**
	 * Duplicates are allowed, so a listener added twice is also called twice.
	 */
	private List<OnColumnListener> onColumnListeners = new ArrayList<OnColumnListener>();

	public ColumnPushManager(MyApplication myApplication) {
		super(myApplication);
	}

	public void registeColumnListener(OnColumnListener onColumnListener) {
		onColumnListeners.add(onColumnListener);
	}

	public void unregisteColumnListener(OnColumnListener onColumnListener) {
		onColumnListeners.remove(onColumnListener);
	}

	@Override
	public void onAllManagerCreate() {
		getManager(MeldevoPushManager.class).reguistOnReceiveMessageListener(MeldevoPushManager.TYPE_PUSH_COLUMN,
				onReceiveMessageListener);
	}

	private OnReceiveMessageListener onReceiveMessageListener = new OnReceiveMessageListener() {

		@Override
		public void onReceiveMessage(JSONObject jsonMessage) throws JSONException {
			// 推送内容 {"type":2,"id":栏目id}
			final int columnId = jsonMessage.optInt("id", -1);
			// Id 11 gives index 3, the static-life key. A missing id becomes -1, giving index -9,
			// and is logged and dropped like any id outside 8..12.
			final int index = columnId - FIRST_COLUMN_ID;
			if (index < 0 || index >= COLUMN_KEYS.length) {
				logW("onReceiveMessage(), unknown column id = %d", columnId);
				return;
			}
			runOnUIThread(new Runnable() {

				@Override
				public void run() {
					// The stored value is the column id as a string, e.g. 11.
					getMyApplication().putApplicationSetting(COLUMN_KEYS[index], String.valueOf(columnId));
					// 复制一份，监听者在回调中注销也不影响遍历
					for (OnColumnListener onColumnListener : new ArrayList<OnColumnListener>(onColumnListeners)) {
						onColumnListener.onNewColumnNotifications();
					}
				}
			});
		}
	};

}
