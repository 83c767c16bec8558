/*
 * Keeps a local store of community notifications and a per-community unread count, and tells
 * registered listeners when either changes. Once every manager exists, onAllManagerCreate
 * subscribes to community-notification pushes and to user login and logout, and each of these
 * triggers a server fetch or clears the system notification. A fetched batch goes to
 * addNewCommunityNotification, which inserts rows on the database thread. Then, on the UI thread,
 * it raises the stored unread count, notifies listeners and may post one system notification.
 * Deletes and reads are also DatabaseTask submissions whose results come back on the UI thread,
 * and every one of them shares the same listener list.
 */
package com.meldevo.wificlient.app.core.property;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.NotificationCompat;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.property.CommunityNotificationActivity;
import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.OnGetDataCallback;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.app.core.database.DatabaseManager;
import com.meldevo.wificlient.app.core.database.DatabaseTask;
import com.meldevo.wificlient.app.core.database.MeldevoDatabase;
import com.meldevo.wificlient.app.core.push.OnReceiveMessageListener;
import com.meldevo.wificlient.app.core.push.MeldevoPushManager;
import com.meldevo.wificlient.app.core.user.OnUserStateChangeListener;
import com.meldevo.wificlient.app.core.user.SimpleOnUserStateChangeListener;
import com.meldevo.wificlient.common.thread.AsyncResult;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.entity.CommunityInfo;
import com.meldevo.wificlient.entity.CommunityNotification;
import com.meldevo.wificlient.entity.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityNotificationManager extends BaseManager {

	/**
	 * Both system handles stay null until onAllManagerCreate runs, so adding, deleting, reading or
	 * clearing before then fails.
	 */
	private DatabaseManager databaseManager;
	private NotificationManager notificationManager;
	/**
	 * Plain ArrayList: a listener registered twice is called twice, and registering or
	 * unregistering from inside a callback changes the list during a for-each dispatch loop, which
	 * can throw ConcurrentModificationException.
	 */
	private List<OnCommunityNotificationListener> onCommunityNotificationListeners;

	public CommunityNotificationManager(MyApplication myApplication) {
		super(myApplication);
		onCommunityNotificationListeners = new ArrayList<OnCommunityNotificationListener>();
	}
	
	public void registerOnCommunityNotificationListener(OnCommunityNotificationListener onCommunityNotificationListener){
		onCommunityNotificationListeners.add(onCommunityNotificationListener);
	}
	
	public void unregisterOnCommunityNotificationListener(OnCommunityNotificationListener onCommunityNotificationListener){
		onCommunityNotificationListeners.remove(onCommunityNotificationListener);
	}

	@Override
	public void onAllManagerCreate() {
		// Assigned before the refresh at the end of this method, because a fetched batch ends up
		// in addNewCommunityNotification, which submits to databaseManager.
		databaseManager = getManager(DatabaseManager.class);
		
		notificationManager = (NotificationManager)getMyApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Pushes of the community-notification type are routed to onReceiveMessageListener.
		MeldevoPushManager meldevoPushManager = getManager(MeldevoPushManager.class);
		meldevoPushManager.reguistOnReceiveMessageListener(
				MeldevoPushManager.TYPE_COMMUNITY_NOTIFICATION,
				onReceiveMessageListener);
		getMyApplication().getUserManager().registOnUserStateChangeListener(onUserStateChangeListener);
		
		refreshCommunityNotification();
	}
	
	/**
	 * Login refetches from the server; logout only cancels the system notification, leaving stored
	 * rows and unread counts in place.
	 */
	private OnUserStateChangeListener onUserStateChangeListener = new SimpleOnUserStateChangeListener(){
		
		public void onUserLogin(UserInfo userInfo) {
			refreshCommunityNotification();
		};
		
		public void onUserLogout() {
			clearNotification();
		};

	};
	
	/**
	 * The message body is ignored; any push of this type triggers a full refetch for the default
	 * community.
	 */
	private OnReceiveMessageListener onReceiveMessageListener = new OnReceiveMessageListener() {
		
		@Override
		public void onReceiveMessage(JSONObject message) throws JSONException {
			refreshCommunityNotification();
		}
	};
	
	/**
	 * Does nothing when there is no default community. Sends newNoticeGet with no extra
	 * parameters; only responses with state 1 are used, and other states and exceptions are
	 * dropped, exceptions being printed only.
	 */
	public void refreshCommunityNotification(){
		final CommunityInfo communityInfo = getManager(CommunityManager.class).getDefautCommunity();
		if(communityInfo != null){
			MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(false) {
				
				@Override
				public void onHandlerResult(JSONObject result) throws Exception {
					int state = result.getInt("state");
					if(state == 1){
						String data = result.getString("data");
						// The data field is a JSON array held as a string. The batch is filed
						// under the community id captured when the request started, even if the
						// default community changes before the response arrives.
						List<CommunityNotification> notifications = JSONUtils.changeJsonArray(new JSONArray(data), CommunityNotification.class);
						addNewCommunityNotification(communityInfo.getId(), notifications);
					}
					
				}
				
				@Override
				public void onException(Exception ex) {
					ex.printStackTrace();
				}
				
				@Override
				public Map<String, String> getParams(Map<String, String> params) {
					return params;
				}
				
				@Override
				public String getMethod() {
					return "newNoticeGet";
				}
			};
			meldevoHttpAsyncRequest.execute();
		}
	}
	
	/**
	 * communityNotifications must be non-null; the list is read on the database thread and again
	 * on the UI thread.
	 */
	public void addNewCommunityNotification(final String communityID, final List<CommunityNotification> communityNotifications){

		DatabaseTask<Void> dbTask = new DatabaseTask<Void>(){

			@Override
			public AsyncResult<Void> runOnDBThread(AsyncResult<Void> asyncResult,
					MeldevoDatabase database) {
				SQLiteDatabase db = database.getWritableDatabase();
				// All inserts share one transaction, so the batch becomes visible at once; it
				// commits only if the loop finishes.
				db.beginTransaction();
				try{
					Iterator<CommunityNotification> iterator = communityNotifications.iterator();
					while(iterator.hasNext()){
						CommunityNotification communityNotification = iterator.next();
						ContentValues values = new ContentValues();
						values.put("msg_id", communityNotification.getId());
						values.put("community_id", communityNotification.getCommunityID());
						values.put("title", communityNotification.getTitle());
						values.put("content", communityNotification.getContent());
						values.put("date", communityNotification.getSendDate());
						values.put("jump_url", communityNotification.getJumpUrl());
						values.put("cname", communityNotification.getCname());
						values.put("del_time", communityNotification.getDel_time());
						
						// An exception from a single row is printed and skipped so the rest of the
						// batch still commits; SQLiteDatabase.insert reports many failures by
						// returning -1 instead of throwing.
						try{
							db.insert("community_notification", null, values);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					db.setTransactionSuccessful();
				}catch(SQLException e){
					// the transaction is rolled back in finally
				}finally{
					db.endTransaction();
				}
				return asyncResult;
			}

			@Override
			public void runOnUIThread(AsyncResult<Void> asyncResult) {
				// The count rises by the full batch size whether or not each insert succeeded.
				// Example: stored "3" plus a batch of 2 gives 5, saved as "5". A non-numeric
				// stored value makes Integer.valueOf throw.
				String unreadCountString = getMyApplication().getSetting("key_community_notification_unread_count_" + communityID, "0");
				int unreadCount = Integer.valueOf(unreadCountString);
				unreadCount += communityNotifications.size();
				getMyApplication().putSetting("key_community_notification_unread_count_" + communityID, String.valueOf(unreadCount));
				
				
				for (OnCommunityNotificationListener onCommunityNotificationListener : onCommunityNotificationListeners) {
					// Each listener gets its own copy of the batch, so one listener changing its
					// list does not affect the others.
					onCommunityNotificationListener.onNewCommunityNotifications(communityID, new ArrayList<>(communityNotifications));
					onCommunityNotificationListener.onUnreadChange(communityID, unreadCount);
				}
				
				int size = communityNotifications.size();
				// Only the last element of the batch is shown, under notification id 1, which
				// replaces any earlier one. An empty batch leaves the count unchanged and still
				// notifies listeners, but posts nothing.
				if(isNotifyEnable() && size>0){
					notification(communityNotifications.get(size -1));
				}
			}
		};
		databaseManager.submitDatabaseTask(dbTask);
	}
	
	/**
	 * Resets only the stored counter and tells listeners; stored rows and the system notification
	 * are untouched.
	 */
	public void cleanUnreadCount(String communityID){
		getMyApplication().putSetting("key_community_notification_unread_count_" + communityID, String.valueOf(0));
		for (OnCommunityNotificationListener onCommunityNotificationListener : onCommunityNotificationListeners) {
			onCommunityNotificationListener.onUnreadChange(communityID, 0);
		}
	}
	
	/**
	 * Returns 0 for a community whose count was never stored.
	 */
	public int getUnreadCount(String communityID){
		String unreadCountString = getMyApplication().getSetting("key_community_notification_unread_count_" + communityID, "0");
		return Integer.valueOf(unreadCountString);
	}
	
	/**
	 * Deletes by msg_id alone, not by community; communityID is only passed on to listeners.
	 */
	public void deleteCommunityNotification(final String communityID, final int id,
			final OnResultListener onResultListener) {

		DatabaseTask<Void> databaseTask = new DatabaseTask<Void>() {
			
			@Override
			public AsyncResult<Void> runOnDBThread(AsyncResult<Void> asyncResult,
					MeldevoDatabase database) {
				SQLiteDatabase db = database.getWritableDatabase();

				// delete returns the number of rows removed, so 0 means no row had this id.
				int result = db.delete("community_notification",
						"msg_id = ?", new String[] { id + "" });

				asyncResult.setResult(result);
				return asyncResult;
			}
			
			@Override
			public void runOnUIThread(AsyncResult<Void> asyncResult) {
				
				int result = asyncResult.getResult();
				// Listeners hear of the deletion only when exactly one row went; onResultListener,
				// if non-null, gets the raw count either way.
				if(result == 1){
					for (OnCommunityNotificationListener onCommunityNotificationListener : onCommunityNotificationListeners) {
						onCommunityNotificationListener.onDeleteCommunityNotification(communityID, id);
					}
				}
				
				if(onResultListener != null){
					onResultListener.onResult(result);
				}
			}
		};
		databaseManager.submitDatabaseTask(databaseTask);
	}
	
	/**
	 * onGetDataCallback must be non-null. It always receives result 1, even when the query threw,
	 * in which case the list holds only the rows read before the failure.
	 */
	public void getAllCommunityNotifications(final String communityID, 
			final OnGetDataCallback<List<CommunityNotification>> onGetDataCallback){
		
		DatabaseTask<List<CommunityNotification>> dbTask = new DatabaseTask<List<CommunityNotification>>() {
			
			@Override
			public AsyncResult<List<CommunityNotification>> runOnDBThread(
					AsyncResult<List<CommunityNotification>> asyncResult, MeldevoDatabase database) {
				// A writable handle is opened even though only a read follows.
				SQLiteDatabase db = database.getWritableDatabase();
				List<CommunityNotification> communityNotifications = new ArrayList<CommunityNotification>();
				Cursor cursor = null;
				try{
					// Reads the stored rows of this community, newest date first.
					String sql = "select * from community_notification where community_id = ? order by date DESC";
					cursor = db.rawQuery(sql, new String[] { communityID });
					while(cursor.moveToNext()){
						CommunityNotification communityNotification = new CommunityNotification();
						// Every row read belongs to the requested community.
						communityNotification.setCommunityID(communityID);
						communityNotification.setContent(cursor.getString(cursor.getColumnIndex("content")));
						communityNotification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						communityNotification.setSendDate(cursor.getLong(cursor.getColumnIndex("date")));
						communityNotification.setJumpUrl(cursor.getString(cursor.getColumnIndex("jump_url")));
						communityNotification.setId(cursor.getInt(cursor.getColumnIndex("msg_id")));
						communityNotification.setCname(cursor.getString(cursor.getColumnIndex("cname")));
						communityNotification.setDel_time(cursor.getLong(cursor.getColumnIndex("del_time")));
						communityNotifications.add(communityNotification);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(cursor != null){
						cursor.close();
					}
				}
				asyncResult.setData(communityNotifications);
				asyncResult.setResult(1);
				return asyncResult;
			}
			
			@Override
			public void runOnUIThread(AsyncResult<List<CommunityNotification>> asyncResult) {
				onGetDataCallback.onGetDataCallback(asyncResult.getResult(), 
						asyncResult.getData());
			}
		};
		databaseManager.submitDatabaseTask(dbTask);
	}
	
	/**
	 * Kept in memory only, so it starts true for each new instance; it gates only the system
	 * notification, not storage or listeners.
	 */
	private boolean isNotifyEnable=true;
	
	public boolean isNotifyEnable() {
		return isNotifyEnable;
	}

	public void setNotifyEnable(boolean isNotifyEnable) {
		this.isNotifyEnable = isNotifyEnable;
	}
	
	public void clearNotification(){
		// Id 1 matches the id used in notification(), so this removes the one community
		// notification being shown.
		notificationManager.cancel(1);
	}
	
	/**
	 * Builds and posts the single system notification, with sound, vibration and lights from
	 * DEFAULT_ALL, that dismisses itself when tapped.
	 */
	private void notification(CommunityNotification notification){
		
        final MyApplication context=getMyApplication();
        String contentText=notification.getContent();
        String title=notification.getTitle();
        
        Intent intent=new Intent(context,CommunityNotificationActivity.class);//点击通知栏以后启动的Activity
        int icon =R.drawable.meldevo_app_icon;
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post; the
        // intent carries no extras, so the activity is not told which notification was tapped.
        PendingIntent pi = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel( true);
        builder.setSmallIcon(icon);
        builder.setContentText(contentText);
        builder.setTicker(contentText);
        builder.setContentTitle(title);
        builder.setContentIntent(pi);
        builder.setDefaults(Notification.DEFAULT_ALL);
        notificationManager.notify(1, builder.build());
	}
}
