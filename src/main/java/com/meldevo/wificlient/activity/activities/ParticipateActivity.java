/*
 * Shows the event sign-up form; submitting opens the success screen and closes this one, so Back
 * from the success screen skips the form.
 */
package com.meldevo.wificlient.activity.activities;

import android.os.Bundle;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;

/**
 * 参加活动：提交后进入报名成功页
 */
public class ParticipateActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_participate);
	}

	/** 提交资料 */
	public void onSubmitClick(View view){
		startActivity(ParticipateSuccessActivity.class);
		finish();
	}
}
