/*
 * Backs the contact and download screen. Its click handlers either place a call to one of two
 * numbers or open the company site in a browser. Any exception from startActivity is caught and
 * dropped, so the screen stays up.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;

/**
 * 关于我们，免费在线下载页面
 */
public class ContactAndDownloadActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_download);
	}
	
	/**
	 * The public method with a single View parameter is the signature Android needs for a handler
	 * named in a layout's onClick attribute.
	 */
	public void onHotlineClick(View v)
	{
		// ACTION_CALL dials at once instead of opening the dialer, which needs call permission. If
		// that is refused, startActivity throws into the catch below.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-123-4567"));  
        
        try {   
            startActivity(intent);
        } catch (Exception e)
        {
        	
        }   
	}
	
	public void onPhoneClick(View v)
	{
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:13800001234"));  
        
        try {   
            startActivity(intent);
        } catch (Exception e)
        {
        	
        }   
	}
	
	public void onMailClick(View v)
	{
		
	}
	
	public void onWwwClick(View v)
	{
		// An implicit VIEW intent on an http URI lets the system pick a browser. If none exists,
		// startActivity throws and the catch absorbs it.
		Intent intent = new Intent ();
		intent.setAction(Intent.ACTION_VIEW);   
        intent.setData(Uri.parse("http://www.company-site.example"));  
        try
        {
        	startActivity(intent);
        }catch(Exception e)
        {
        	
        }
        
	}
}
