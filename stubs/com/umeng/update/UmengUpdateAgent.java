package com.umeng.update;

import android.content.Context;

/**
 * 友盟自动更新SDK（UmengUpdateAgent）的替身：检查更新时永远没有新版本。
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
