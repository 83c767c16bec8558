/*
 * Callbacks for community-notification changes, each carrying the community id.
 * SimpleOnCommunityNotificationListener has empty bodies, so a subclass overrides only the events
 * it needs.
 */
package com.meldevo.wificlient.app.core.property;

import com.meldevo.wificlient.entity.CommunityNotification;

import java.util.List;

public interface OnCommunityNotificationListener {

	public void onNewCommunityNotifications(String communityID, List<CommunityNotification> communityNotifications);
	
	/**
	 * unreadCount is the new stored total for the community, not the amount it changed by.
	 */
	public void onUnreadChange(String communityID, int unreadCount);
	
	public void onDeleteCommunityNotification(String communityID, int id);
	
	public static class SimpleOnCommunityNotificationListener implements OnCommunityNotificationListener{

		@Override
		public void onNewCommunityNotifications(String communityID, List<CommunityNotification> communityNotifications) {
			
		}

		@Override
		public void onUnreadChange(String communityID, int unreadCount) {
			
		}
		
		@Override
		public void onDeleteCommunityNotification(String communityID, int id) {
			
		}
	}
}
