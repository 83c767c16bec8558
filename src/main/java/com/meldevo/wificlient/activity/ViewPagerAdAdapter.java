/*
 * Gives every pager position a new AdItemFragment. The ad value and the loading and failure
 * drawables are passed in as arguments. The count is endless, and positions wrap over the ad list.
 */
package com.meldevo.wificlient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.common.util.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerAdAdapter extends FragmentStatePagerAdapter {
	public final static int  SCROLL_DELAY=5000;
	private List<String> ads;
	private  int defaultBackground=R.drawable.default_image_large_loading;
	private int defaultBackgroundFailed=R.drawable.default_image_large_fialed;
	public ViewPagerAdAdapter(FragmentManager fm,List<String> ads) {
		super(fm);
		this.ads=ads;
	}
	public ViewPagerAdAdapter(FragmentManager fm,List<String> ads,int defaultBackground,int defaultBackgroundFailed) {
		super(fm);
		this.ads=ads;
		this.defaultBackground=defaultBackground;
		this.defaultBackgroundFailed=defaultBackgroundFailed;
	}
	@Override
	public Fragment getItem(int position) {
		AdItemFragment adItemFragment=new AdItemFragment();
		// The index wraps around the list; with 3 ads, position 7 uses ads.get(1). An empty list
		// makes % throw ArithmeticException.
		String adValue=ads.get(position%(ads.size()));
		Bundle bundle=new Bundle();
		bundle.putString("adValue",adValue);
		// These keys match the ones AdItemFragment.onCreate reads.
		bundle.putInt("default_background", defaultBackground);
		bundle.putInt("default_background_failed", defaultBackgroundFailed);
		adItemFragment.setArguments(bundle);
		return adItemFragment;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes the pager behave as endless, cycling through the ads.
		return Integer.MAX_VALUE;
	}
}
