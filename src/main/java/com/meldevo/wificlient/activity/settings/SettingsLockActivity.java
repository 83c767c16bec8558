/*
 * Edits three unlock preferences kept as strings in the app settings: the unlock distance from the
 * seek bar, and the auto and background unlock switches stored as "true" or "false". onCreate
 * loads each value into its view before attaching the listeners. As a result, the initial
 * setProgress and setChecked calls write nothing back.
 */
package com.meldevo.wificlient.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.common.annotation.FindViewById;

public class SettingsLockActivity extends BaseActivity {
	
	@FindViewById(R.id.settings_lock_seekbar)
	SeekBar unlockDistanceView;
	
	@FindViewById(R.id.settings_lock_autoUnlock)
	CheckBox autoUnlockView;
	
	@FindViewById(R.id.settings_lock_backgroundUnlock)
	CheckBox backgroundUnlockView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_lock);

		// "40" is used when no distance has been saved. A stored value that is not an integer
		// makes Integer.valueOf throw, and setProgress clamps the value to the seek bar's range.
		String distanceString = getMyApplication().getSetting("key_settings_distance_unlock", "40");
		int distance = Integer.valueOf(distanceString);
		unlockDistanceView.setProgress(distance);
		
		// Only the exact string "true" checks the box; a missing value or any other value leaves
		// it unchecked.
		if(getMyApplication().getSetting("key_settings_auto_unlock","false").equals("true")){
			autoUnlockView.setChecked(true);
		}else{
			autoUnlockView.setChecked(false);
		}
		if(getMyApplication().getSetting("key_settings_background_unlock","false").equals("true")){
			backgroundUnlockView.setChecked(true);
		}else{
			backgroundUnlockView.setChecked(false);
		}
		

		unlockDistanceView.setOnSeekBarChangeListener(onSeekBarChangeListener);
		autoUnlockView.setOnCheckedChangeListener(onCheckedChangeListener);
		backgroundUnlockView.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	@Override
	public void onBackClick(View v) {
		finish();
	}
	
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		// The distance is saved once per drag, when the touch ends, as decimal text, so progress
		// 55 is stored as "55".
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 进度拖拽结束后
			getMyApplication().putSetting("key_settings_distance_unlock", seekBar.getProgress()+"");
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		// Only logs, so intermediate positions are never stored.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 进度改变时
			logI("OnSeekBarChangeListener -> progress = %d, fromUser + %s", progress, fromUser ? "true" : "false");
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			switch (buttonView.getId()) {
			case R.id.settings_lock_autoUnlock:
				logI("应用自动解锁：isChecked = %s", isChecked ? "true" : "false");
				if(isChecked){
					getMyApplication().putSetting("key_settings_auto_unlock","true");
				}else{
					getMyApplication().putSetting("key_settings_auto_unlock","false");
				}
				
				break;

			case R.id.settings_lock_backgroundUnlock:
				logI("后台自动解锁：isChecked = %s", isChecked ? "true" : "false");
				if(isChecked){
					getMyApplication().putSetting("key_settings_background_unlock","true");
				}else{
					getMyApplication().putSetting("key_settings_background_unlock","false");
				}
				
				break;
			}
			
		}
	};
}
