/*
 * Lists the stored notifications of the user's default community and keeps the list current. On
 * open it clears the unread count and the status bar notification, registers a listener with the
 * notification manager and loads the list. New or deleted notifications cause a full reload.
 * Tapping a row opens its jump link in the web page screen, and a long press offers deletion
 * through the manager, whose delete event reloads the list. onDestroy removes the listener that
 * onCreate registered.
 */
package com.meldevo.wificlient.activity.property;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.OnGetDataCallback;
import com.meldevo.wificlient.app.core.property.CommunityNotificationManager;
import com.meldevo.wificlient.app.core.property.OnCommunityNotificationListener;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.util.SimpleBaseAdapter;
import com.meldevo.wificlient.entity.CommunityNotification;

import java.util.List;

/**
 * 小区通知：默认小区本地保存的通知，最新的在前
 */
public class CommunityNotificationActivity extends BaseActivity {

	@FindViewById(R.id.community_notification_listview)
	private ListView listView;

	private CommunityNotificationManager communityNotificationManager;
	private NotificationAdapter notificationAdapter;
	/**
	 * Fixed when the screen is created, so a later change of default community does not affect
	 * this screen.
	 */
	private String communityID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_notification);
		communityNotificationManager = getManager(CommunityNotificationManager.class);
		communityID = getManager(CommunityManager.class).getDefautCommunity().getId();
		notificationAdapter = new NotificationAdapter();
		listView.setAdapter(notificationAdapter);
		// 打开即视为已读，并清掉状态栏通知
		communityNotificationManager.cleanUnreadCount(communityID);
		communityNotificationManager.clearNotification();
		communityNotificationManager.registerOnCommunityNotificationListener(onCommunityNotificationListener);
		refresh();
	}

	@Override
	protected void onDestroy() {
		communityNotificationManager.unregisterOnCommunityNotificationListener(onCommunityNotificationListener);
		super.onDestroy();
	}

	/**
	 * Reloads the whole list for this community and gives it to the adapter in one setData call.
	 */
	private void refresh() {
		communityNotificationManager.getAllCommunityNotifications(communityID, new OnGetDataCallback<List<CommunityNotification>>() {

			@Override
			public void onGetDataCallback(int result, List<CommunityNotification> data) {
				notificationAdapter.setData(data);
			}
		});
	}

	private OnCommunityNotificationListener onCommunityNotificationListener = new OnCommunityNotificationListener.SimpleOnCommunityNotificationListener() {

		@Override
		public void onNewCommunityNotifications(String communityID, List<CommunityNotification> communityNotifications) {
			refresh();
		}

		@Override
		public void onDeleteCommunityNotification(String communityID, int id) {
			refresh();
		}
	};

	/**
	 * 长按删除一条通知
	 */
	private void showDeleteDialog(final CommunityNotification notification) {
		new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.common_delete) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No callback is passed; the list reloads when the manager reports the
						// deletion to the listener.
						communityNotificationManager.deleteCommunityNotification(communityID, notification.getId(), null);
					}
				}).show();
	}

	private class NotificationAdapter extends SimpleBaseAdapter<CommunityNotification> {

		public NotificationAdapter() {
			super(CommunityNotificationActivity.this);
		}

		/**
		 * Rows are recycled. A new row inflates the layout and binds a ViewHolder stored as its
		 * tag, while a reused row takes the holder back from the tag. Every text and listener is
		 * then set again for this position, so nothing from the previous item remains.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_community_notification, parent, false);
				AnnotationHelper.findView(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final CommunityNotification notification = getItem(position);
			viewHolder.nameView.setText(notification.getCname());
			viewHolder.titleView.setText(notification.getTitle());
			// 时间以秒为单位
			viewHolder.dateView.setText(fomartDate(1000L * notification.getSendDate()));
			viewHolder.contentView.setText(notification.getContent());
			// Only the last row shows the bottom view; with 5 items, only position 4 shows it.
			viewHolder.bottomView.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
			viewHolder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 没有链接的通知，内容已在这一行
					if (notification.getJumpUrl() == null || notification.getJumpUrl().isEmpty()) {
						return;
					}
					// Opens with the title bar shown and the home view hidden, titled by the
					// notification until the page sends its own title.
					WebViewActivity.startThisActivity(CommunityNotificationActivity.this,
							notification.getJumpUrl(), notification.getTitle());
				}
			});
			viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(notification);
					// Returning true consumes the long press so no click follows it.
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Views of one row, filled once by AnnotationHelper when the row is inflated and kept as the
	 * row's tag.
	 */
	private class ViewHolder {
		@FindViewById(R.id.item_community_notification_container)
		private View container;
		@FindViewById(R.id.item_community_notification_name)
		private TextView nameView;
		@FindViewById(R.id.item_community_notification_title)
		private TextView titleView;
		@FindViewById(R.id.item_community_notification_date)
		private TextView dateView;
		@FindViewById(R.id.item_community_notification_content)
		private TextView contentView;
		@FindViewById(R.id.item_community_notification_boottom_container)
		private View bottomView;
	}
}
