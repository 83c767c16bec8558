/*
 * Shows a swipeable guide of three full-screen images, followed by a blank fourth page. Swiping
 * onto the blank page, or tapping the third image, hides the pager and closes the screen. The
 * setting key_is_show_guid is written as soon as the screen opens.
 */
package com.meldevo.wificlient.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.common.annotation.FindViewById;

public class GuidActivity extends BaseActivity{
	@FindViewById(R.id.guid_viewPager)
	private ViewPager viewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewPager.setAdapter(pagerAdapter);
		// Saved on create, so leaving the guide early still counts as shown.
		getMyApplication().putApplicationSetting("key_is_show_guid", "true");
	}
	private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.SimpleOnPageChangeListener(){
		@Override
		public void onPageSelected(int position) {
			// Position 3 is the blank fourth page, which has no case in instantiateItem.
			if(position==3){
				// Makes the pager transparent so the blank page is not seen while finishing.
				ViewHelper.setAlpha(viewPager, 0);
				finish();
			}
		}
	};
	private PagerAdapter pagerAdapter=new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by the very ImageView that instantiateItem returns.
			return view==object;
		}
		@Override
		public int getCount() {
			// Three image pages plus the blank page that triggers the close.
			return 4;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pairs with the addView call in instantiateItem.
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView=new ImageView(getActivity());
			switch(position){
			case 0:
				imageView.setImageResource(R.drawable.guid_page_1);
				break;
			case 1:
				imageView.setImageResource(R.drawable.guid_page_2);
				break;
			case 2:
				imageView.setImageResource(R.drawable.guid_page_3);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewHelper.setAlpha(viewPager, 0);
						finish();
					}
				});
				break;
			}
			// Stretches each image to fill the page.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imageView);
			return imageView;
		}
	};
}
