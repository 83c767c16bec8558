/*
 * Callback for new column notifications, with a no-op implementation that callers can extend.
 */
package com.meldevo.wificlient.app.core.push;

public interface OnColumnListener {
	
	void onNewColumnNotifications();
	
	public static class SimpleColumnListener implements OnColumnListener {

		@Override
		public void onNewColumnNotifications() {
		}
		
	}
}
