/*
 * Hosts the peripheral-services menu with an auto-advancing banner pager above it. initAd gives
 * the pager three ids and starts it at Integer.MAX_VALUE / 2. The page listener keeps the
 * indicator and the drag state current. A Handler message, armed in onResume and cleared in
 * onPause, moves the pager one page forward every SCROLL_DELAY.
 */
package com.meldevo.wificlient.activity.peripheral;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.ViewPagerAdAdapter;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.ViewPagerIntroduction;

import java.util.ArrayList;
import java.util.List;

public class PeripheralActivity extends BaseActivity {

	private ViewPagerAdAdapter adAdapter;
	@FindViewById(R.id.peripheral_viewPager)
	ViewPager viewPager;
	@FindViewById(R.id.peripheral_viewPagerIntroduction)
	ViewPagerIntroduction viewPagerIntroduction;
	private static final int MSG_ID = 13;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peripheral);
		initAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessageDelayed(MSG_ID,ViewPagerAdAdapter.SCROLL_DELAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Removing pending messages stops the self-re-posting loop while the screen is not in
        // front.
        handler.removeMessages(MSG_ID);
	}

	public void initAd(){
		List<String> idList = new ArrayList<String>();
		idList.add("E1");
		idList.add("E2");
		idList.add("E3");
		adAdapter = new ViewPagerAdAdapter(getSupportFragmentManager(), idList);
		viewPager.setAdapter(adAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// Integer.MAX_VALUE / 2 is 1073741823, and 1073741823 % 3 is 0, so under the position % 3
		// rule the starting page maps to indicator 0.
		viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
	}


	@Override
	public void onBackClick(View view){
		finish();
	}

	public void onTakeoutClick(View view){
			startActivity(TakeoutActivity.class);
	}

	public void onNewsClick(View view){
			showToast(R.string.please_look_forward_to);
	}

	public void onShowClick(View view){
		showToast(R.string.please_look_forward_to);
	}

	public void onHousingClick(View view){
		startActivity(HousingActivity.class);
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
		@Override
		public void onPageSelected(int position) {
			// The 3 must match the number of ids added in initAd. Pages 4, 5 and 6 map back to
			// indicators 1, 2 and 0.
			viewPagerIntroduction.select(position % 3);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			pageScrollState = state;
		}
	};

	private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case MSG_ID:
						if(viewPager != null){
							// While the user drags, the automatic step is skipped but the message
							// is still re-posted, so stepping resumes after the drag.
							if(pageScrollState != ViewPager.SCROLL_STATE_DRAGGING){
								viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
							}
							handler.sendEmptyMessageDelayed(MSG_ID,ViewPagerAdAdapter.SCROLL_DELAY);
						}
					break;
			}
			return true;
		}
	});

}
