package cn.sharesdk.framework.authorize;

/**
 * ShareSDK授权页适配器（AuthorizeAdapter）的替身：没有授权页，方法都是空的。
 */
public class AuthorizeAdapter {

	public void onCreate() {
	}

	protected void hideShareSDKLogo() {
	}
}
