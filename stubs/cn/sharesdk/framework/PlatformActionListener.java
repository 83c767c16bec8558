package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * ShareSDK平台操作回调（PlatformActionListener）的替身，回调在主线程。
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
