/*
 * Shows the author string with a leading "@" and the app's version name read from the package
 * manager.
 */
package com.meldevo.wificlient.activity.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.common.annotation.FindViewById;

public class VersionActivity extends BaseActivity {
	
	@FindViewById(R.id.settings_version_author)
	TextView authorView;
	
	@FindViewById(R.id.setting_current_version)
	TextView currentVersionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		authorView.setText("@"+getString(R.string.settings_author));
		currentVersionView.setText(getVersionName());
	}
	
	@Override
	public void onBackClick(View v) {
		finish();
	}
	
	/**
	 * 获取版本号名称
	 */
	private String getVersionName() {
		// Starts empty, so a caught NameNotFoundException leaves the version view blank.
		String version = "";
		PackageManager packageManager = getPackageManager();
		try {
			// Flag 0 requests only basic package info, which already includes versionName.
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
