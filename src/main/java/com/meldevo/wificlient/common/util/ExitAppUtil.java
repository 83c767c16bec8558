package com.meldevo.wificlient.common.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存打开的Activity，退出时全部关闭
 */
public class ExitAppUtil {

	private static final ExitAppUtil instance = new ExitAppUtil();

	// 没有移除的地方，用弱引用避免泄漏
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private ExitAppUtil() {
	}

	public static ExitAppUtil getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有Activity
	 */
	public synchronized void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
