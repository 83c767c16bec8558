package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * ShareSDK入口（cn.sharesdk.framework.ShareSDK）的替身：每个平台名对应一个平台对象（QQ、微信）。
 */
public class ShareSDK {

	private static HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			// Any name other than QQ gives a Wechat here, while ShareSDK gives null for a platform
			// name it does not know.
			platform = QQ.NAME.equals(name) ? new QQ() : new Wechat();
			platforms.put(name, platform);
		}
		return platform;
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
