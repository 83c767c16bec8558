/*
 * Shows the temporary authorization entry layout. Its two public click handlers each open one
 * follow-up screen through BaseActivity's class-based startActivity.
 */
package com.meldevo.wificlient.activity.temporary;

import android.os.Bundle;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;

/**
 * 临时授权入口：为他人授权，或查看已发出的授权
 */
public class AddMyUnluckActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmyunluck);
	}

	/** 授权给他人 */
	public void onAddUnluckClick(View v) {
		startActivity(SettingTemporaryUnluckActivity.class);
	}

	/** 已发出的授权 */
	public void onChoiceUnluckClick(View v) {
		startActivity(AddTemporaryUnluckActivity.class);
	}
}
