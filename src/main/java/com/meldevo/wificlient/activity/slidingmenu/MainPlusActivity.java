/*
 * Shows an overlay popup. On open, the background fades from transparent to 70% black, the plus
 * button turns from -45 to 0 degrees, and two buttons rise into place with an overshoot. finish
 * plays the reverse and calls the real finish only when that animation ends. Two flags control
 * this: isAnimation blocks closing until the opening fade ends, and isFinish lets the closing run
 * only once.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.util.SimpleAnimatorListener;

public class MainPlusActivity extends BaseActivity {
	@FindViewById(R.id.main_plus_container)
	private View rootView;
	@FindViewById(R.id.main_plus_btn)
	private View plusBtn;
	@FindViewById(R.id.main_plus_zp_btn)
	private View zpBtn;
	@FindViewById(R.id.main_plus_gy_btn)
	private View gyBtn;
	
	/**
	 * This is set when closing starts, so later finish calls, from back presses or clicks, return
	 * at once.
	 */
	private boolean isFinish = false;
	/**
	 * This stays true during the 300 ms opening fade, and finish does nothing while it is set.
	 */
	private boolean isAnimation = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_plus);
		
		isFinish = false;
		isAnimation = true;
		rootView.setBackgroundColor(Color.TRANSPARENT);
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
		valueAnimator.setDuration(300L);
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The alpha is 255*0.7*value. For example, value 0.5 gives (int)89.25 = 89, and
				// value 1 gives 178.
				rootView.setBackgroundColor(Color.argb((int)(255*0.7f*value), 0, 0, 0));
				
				// The rotation goes from -45 degrees at value 0 to 0 at value 1.
				ViewHelper.setRotation(plusBtn, 45*(value-1));
			}
		});
		valueAnimator.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimation = false;
			}
		});
		valueAnimator.start();
		
		// zpBtn starts 106 dp below its place and gyBtn 212 dp, so in the same 350 ms gyBtn moves
		// twice as far. Both outlast the 300 ms fade, so isAnimation clears before they settle.
		ObjectAnimator zpBtnAnimator = ObjectAnimator.ofFloat(zpBtn, "translationY", dipToPx(106),0);
		zpBtnAnimator.setDuration(350);
		zpBtnAnimator.setInterpolator(new OvershootInterpolator());
		
		ObjectAnimator gyBtnAnimator = ObjectAnimator.ofFloat(gyBtn, "translationY", dipToPx(212),0);
		gyBtnAnimator.setInterpolator(new OvershootInterpolator());
		gyBtnAnimator.setDuration(350);
		
		zpBtnAnimator.start();
		gyBtnAnimator.start();
	}
	
	@Override
	public void finish() {
		if(isFinish||isAnimation){
			return;
		}
		isFinish = true;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
		valueAnimator.setDuration(300L);
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				rootView.setBackgroundColor(Color.argb((int)(255*0.7f*(1-value)), 0, 0, 0));
				
				// The rotation goes from 0 to -45 degrees, the reverse of the opening turn.
				ViewHelper.setRotation(plusBtn, -45*(value));
			}
		});
		valueAnimator.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationEnd(Animator animation) {
				rootView.setVisibility(View.GONE);
				// super.finish skips this override, which would return at once because isFinish is
				// already true.
				MainPlusActivity.super.finish();
			}
		});
		
		
		// The end offset is the plus button's Y minus the button's current Y, so each button
		// slides up onto the plus button.
		ObjectAnimator.ofFloat(zpBtn, "translationY", 0,ViewHelper.getY(plusBtn)-ViewHelper.getY(zpBtn)).setDuration(300).start();
		ObjectAnimator.ofFloat(gyBtn, "translationY", 0,ViewHelper.getY(plusBtn)-ViewHelper.getY(gyBtn)).setDuration(300).start();
		
		valueAnimator.start();
	}
	
	public void onZhaoPinClick(View view){
		String url = "http://www.wifi-portal.example/Appview/zhaopin";
		
		WebViewActivity.startThisActivity(this, url, getString(R.string.recruitment));
		// This starts the closing animation. If the opening fade is still running, finish returns
		// and the popup stays under the opened page.
		finish();
	}
	public void onGongYiClick(View view){
		String url = "http://www.wifi-portal.example/Appview/gongyi";
		
		WebViewActivity.startThisActivity(this, url, getString(R.string.commonweal));
		finish();
	}
}
