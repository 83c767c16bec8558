/*
 * Clears the image loader's disk cache in a background task while a loading dialog is shown, then
 * dismisses the dialog from runOnUiThread once the task finishes. Only the disk cache is cleared
 * here.
 */
package com.meldevo.wificlient.activity.settings;

import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.common.thread.AsyncResult;
import com.meldevo.wificlient.common.thread.XingAsyncTask;

public class SettingsOtherActivity extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_other);
	}
	
	/**
	 * 清除缓存
	 * @param v
	 */
	public void onClearCahceClick(View v){
		showLoadingDialog(getString(R.string.settings_other_clear_cache_ing));
		XingAsyncTask<Void> task = new XingAsyncTask<Void>(){
			@Override
			protected AsyncResult<Void> runOnBackground(
					AsyncResult<Void> result) {
				ImageLoader.getInstance().clearDiskCache();
				setDelayMillis(1000L);
				return super.runOnBackground(result);
			}
			@Override
			protected void runOnUiThread(
					AsyncResult<Void> result) {
				// Closes the dialog opened in onClearCahceClick without checking the task result.
				dismissLoadingDialog();
			}
		};
		task.execute();
	}

	@Override
	public void onBackClick(View v) {
		finish();
	}

}
