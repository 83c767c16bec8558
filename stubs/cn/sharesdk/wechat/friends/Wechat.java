package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * ShareSDK的微信平台（cn.sharesdk.wechat.friends.Wechat）的替身：没有账号，登录总是失败。
 */
public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	@Override
	protected String getAccount() {
		return null;
	}
}
