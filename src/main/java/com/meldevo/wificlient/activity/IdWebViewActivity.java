/*
 * Starts WebViewActivity with an extra id, and on creation sends that id to the server through
 * SubmitIdInfo.
 */
package com.meldevo.wificlient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 广告网页：打开时把广告id报给服务器（adClick），其余同WebViewActivity
 */
public class IdWebViewActivity extends WebViewActivity{
	private String id;
	public static void startThisActivity(Context context,String url,String title,String id){
		// Uses the defaults: the title bar is not hidden and home is not shown.
		startThisActivity(context, url, title ,id,false,false);
	}
	public static void startThisActivity(Context context,String url,String defaultTitle,String id,boolean isHindTitleBar,boolean isShowHome){
		Intent intent=createIntent(context, IdWebViewActivity.class, url, defaultTitle, isHindTitleBar, isShowHome);
		// The id is read back in onCreate.
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		// A null or empty id skips the report.
		if (id != null && !id.isEmpty()) {
			SubmieIdData();
		}
	}
	
	public void SubmieIdData(){
		SubmitIdInfo submitIdInfo=new SubmitIdInfo(id);
		submitIdInfo.setDelay(1000);
		submitIdInfo.execute();
	}
}
