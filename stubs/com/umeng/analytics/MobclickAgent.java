package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计SDK（MobclickAgent）的替身：只有应用调用的方法，什么都不记录。
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
