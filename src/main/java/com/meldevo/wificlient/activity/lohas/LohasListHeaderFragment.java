/*
 * Builds a header with an auto-advancing ad pager for A1 to A3 and four fixed ad slots, A4 to A7.
 * onCreate creates the pager adapter. onCreateView binds the views, starts the pager at a middle
 * index, posts the slot transaction and starts a handler loop. Each MSG_ID moves the pager forward
 * unless the user is dragging, then schedules the next one after SCROLL_DELAY. onDestroyView
 * clears the views and removes pending messages, which stops the loop.
 */
package com.meldevo.wificlient.activity.lohas;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.AdItemFragment;
import com.meldevo.wificlient.activity.ViewPagerAdAdapter;
import com.meldevo.wificlient.app.BaseFragment;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.ViewPagerIntroduction;

import java.util.ArrayList;
import java.util.List;

public class LohasListHeaderFragment extends BaseFragment {

	private ViewPagerAdAdapter adAdapter;

	@FindViewById(R.id.lohas_viewPagerIntroduction)
	ViewPagerIntroduction viewPagerIntroduction;

	@FindViewById(R.id.lohas_viewPager)
	ViewPager viewPager;

	/**
	 * Latest scroll state from the page listener; the handler reads it to skip an advance while
	 * the user drags.
	 */
	private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;

	private static final int MSG_ID = 13;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID:
				// Once the views have been cleared, the message is dropped without being
				// rescheduled, which ends the loop.
				if (viewPager != null) {
					// 用户正在拖动时不跳转，否则就往后跳
					if (pageScrollState != ViewPager.SCROLL_STATE_DRAGGING)
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					// Rescheduled even when a drag skipped the advance, so auto-advance resumes
					// after the drag.
					handler.sendEmptyMessageDelayed(MSG_ID, ViewPagerAdAdapter.SCROLL_DELAY);
				}
				break;
			}
			return true;
		}
	});

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The large page index maps onto three indicators; the start index 1073741823 gives
			// 1073741823 % 3 = 0.
			viewPagerIntroduction.select(position % 3);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			pageScrollState = state;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAd();

	}

	/**
	 * Three ad values, matching the three indicators reached through position % 3.
	 */
	public void initAd() {

		List<String> adValues = new ArrayList<String>();
		adValues.add("A1");
		adValues.add("A2");
		adValues.add("A3");

		// Built in onCreate so it already exists when onCreateView sets it on the pager.
		adAdapter = new ViewPagerAdAdapter(getChildFragmentManager(), adValues,
				R.drawable.default_image_large_loading,
				R.drawable.default_image_large_fialed);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_lohas_header, container,
				false);
		// Fills the annotated fields from the inflated view, and must run before viewPager is used
		// below.
		AnnotationHelper.findView(this, view);

		viewPager.setAdapter(adAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// Starts at Integer.MAX_VALUE / 2 = 1073741823, so there is room to move both ways, and
		// the indicator starts at 0.
		viewPager.setCurrentItem(Integer.MAX_VALUE / 2);

		// The slot transaction is handed to the application's post instead of being committed
		// inside onCreateView.
		getMyApplication().post(new Runnable() {

			@Override
			public void run() {
				postInitAd();
			}
		});

		handler.sendEmptyMessageDelayed(MSG_ID, ViewPagerAdAdapter.SCROLL_DELAY);
		return view;
	}

	private void postInitAd() {
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.lohas_ad_a4, getAdFragment("A4"));
		fragmentTransaction.replace(R.id.lohas_ad_a5, getAdFragment("A5"));
		fragmentTransaction.replace(R.id.lohas_ad_a6, getAdFragment("A6"));
		fragmentTransaction.replace(R.id.lohas_ad_a7, getAdFragment("A7"));
		// commitAllowingStateLoss lets the commit go ahead even after state has been saved, though
		// the change can then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Each slot gets an AdItemFragment whose arguments carry its ad key and the square loading and
	 * failed drawables.
	 */
	private Fragment getAdFragment(String adValue) {
		Fragment adFragment = new AdItemFragment();
		Bundle bundle = new Bundle();
		bundle.putString("adValue", adValue);
		bundle.putInt("default_background",
				R.drawable.default_image_square_loading);
		bundle.putInt("default_background_failed",
				R.drawable.default_image_square_failed);
		adFragment.setArguments(bundle);
		return adFragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewPager = null;
		viewPagerIntroduction = null;
		// Removing the pending MSG_ID stops the auto-advance loop for this view.
		handler.removeMessages(MSG_ID);
	}
}
