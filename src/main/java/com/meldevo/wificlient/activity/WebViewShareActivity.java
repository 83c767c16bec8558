/*
 * Adds a QQ share button to the web page screen. It launches with the base page's extras plus an
 * image URL, swaps in a layout that has the button, and shares the base page's title and URL
 * through the share SDK. Only share errors are reported to the user.
 */
package com.meldevo.wificlient.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.meldevo.owificlient.R;

import java.util.HashMap;

/**
 * 可分享的网页：标题、链接和图片分享到QQ
 */
public class WebViewShareActivity extends WebViewActivity{
	/**
	 * The title bar is shown and the home view hidden; imageUrl is stored as an extra and read
	 * back only when sharing.
	 */
	public static void startThisActivity(Context context,String url,String title,String imageUrl){
		Intent intent=createIntent(context, WebViewShareActivity.class, url, title, false, false);
		intent.putExtra("imageUrl", imageUrl);
		context.startActivity(intent);
	}
	@Override
	protected int getLayoutId(){
		// This layout must hold every view the base class uses, plus the share button.
		return R.layout.activity_webviewshare;
	}
	/**
	 * 分享按钮
	 */
	public void onShareClick(View v){
		Platform.ShareParams shareParams=new Platform.ShareParams();
		// Title and text both come from the launch title, not from the page title shown later.
		shareParams.setTitle(defaultTitle);
		shareParams.setText(defaultTitle);
		shareParams.setUrl(url);
		shareParams.setImageUrl(getIntent().getStringExtra("imageUrl"));
		Platform platform=ShareSDK.getPlatform(QQ.NAME);
		platform.setPlatformActionListener(platformActionListener);
		platform.share(shareParams);
	}
	/**
	 * Completion and cancel are ignored; errors are shown as a toast on the UI thread.
	 */
	private PlatformActionListener platformActionListener=new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		}
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// 回调可能不在主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.webview_shareBtn_error);
				}
			});
		}
		@Override
		public void onCancel(Platform platform, int action) {
		}
	};
}
