/*
 * Property services hub with an ad pager of three slots and a dot indicator, an unread badge for
 * community notifications, and buttons that open the notification, repair, feedback and key
 * authorisation screens. The badge starts from the default community's unread count. After that it
 * follows onUnreadChange events from the notification manager, whose listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.meldevo.wificlient.activity.property;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.ViewPagerAdAdapter;
import com.meldevo.wificlient.activity.account.UnLockAuthorizeActivity_;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.property.CommunityNotificationManager;
import com.meldevo.wificlient.app.core.property.OnCommunityNotificationListener;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.ViewPagerIntroduction;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业服务：广告位 D1-D3、小区通知（未读数）、报修、给物业留言、我的钥匙
 */
public class PropertyServicesActivity extends BaseActivity {

	@FindViewById(R.id.property_services_viewPager)
	ViewPager viewPager;
	@FindViewById(R.id.property_services_viewPagerIntroduction)
	ViewPagerIntroduction viewPagerIntroduction;
	@FindViewById(R.id.property_services_notification_unread_text)
	TextView unreadTextView;
	private CommunityNotificationManager communityNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_services);
		initAd();
		communityNotificationManager = getManager(CommunityNotificationManager.class);
		communityNotificationManager.registerOnCommunityNotificationListener(onCommunityNotificationListener);
		initUnread(communityNotificationManager.getUnreadCount(getManager(CommunityManager.class).getDefautCommunity().getId()));
	}

	@Override
	protected void onDestroy() {
		communityNotificationManager.unregisterOnCommunityNotificationListener(onCommunityNotificationListener);
		super.onDestroy();
	}

	public void initAd() {
		// Slot ids for the ad adapter; the indicator math in onPageSelected assumes exactly three.
		List<String> idList = new ArrayList<String>();
		idList.add("D1");
		idList.add("D2");
		idList.add("D3");
		viewPager.setAdapter(new ViewPagerAdAdapter(getSupportFragmentManager(), idList));
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// Starts at a large middle index so the user can swipe either way. Integer.MAX_VALUE / 2
		// is 1073741823, and 1073741823 % 3 is 0, so it lines up with dot 0.
		viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
	}

	/**
	 * 未读数为0时隐藏红点
	 */
	private void initUnread(int count) {
		// A count of 0 hides the badge and a count of 4 shows "4"; the text is set in both cases.
		unreadTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		unreadTextView.setText(String.valueOf(count));
	}

	public void onNotificationClick(View view) {
		startActivity(CommunityNotificationActivity.class);
	}

	public void onRepairClick(View view) {
		startActivity(RepairServicesActivity.class);
	}

	public void onMessageClick(View view) {
		startActivity(FeedbackActivity.class);
	}

	public void onAuthClick(View view) {
		startActivity(UnLockAuthorizeActivity_.class);
	}

	private OnCommunityNotificationListener onCommunityNotificationListener = new OnCommunityNotificationListener.SimpleOnCommunityNotificationListener() {

		@Override
		public void onUnreadChange(String communityID, int unreadCount) {
			initUnread(unreadCount);
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Maps the pager position onto the three dots; for example, position 1073741825
			// selects dot 2.
			viewPagerIntroduction.select(position % 3);
		}
	};
}

