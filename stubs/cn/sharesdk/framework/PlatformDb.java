package cn.sharesdk.framework;

/**
 * ShareSDK平台授权信息（PlatformDb）的替身：只保存登录得到的用户id。
 */
public class PlatformDb {

	/**
	 * This stub keeps only the user id, while ShareSDK's PlatformDb also gives the token, user
	 * name and icon.
	 */
	String userId;

	public String getUserId() {
		return userId;
	}
}
