package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * ShareSDK的QQ平台（cn.sharesdk.tencent.qq.QQ）的替身：登录交出setAccount设的账号。
 */
public class QQ extends Platform {

	public static final String NAME = "QQ";

	private static String account;

	/** 测试或启动时设置QQ登录返回的用户id；null表示登录失败 */
	public static void setAccount(String userId) {
		account = userId;
	}

	@Override
	protected String getAccount() {
		return account;
	}
}
