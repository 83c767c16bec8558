/*
 * Keeps the user's favourite communities and default community as JSON strings in application
 * settings. It also wraps three server calls (delete a favourite, set the default, search), and
 * the first two update those settings only once the server reports state 1. Each read parses the
 * stored JSON again and each write replaces the whole stored value, so callers get a fresh list
 * they may change. Setting a default also adds it to the favourites when no entry has its id, and
 * on request it tells each registered change listener. Network results reach callers as a state
 * code, with -100 used locally for an exception.
 */
package com.meldevo.wificlient.app.core;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.entity.CommunityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityManager extends BaseManager {

	/**
	 * Plain ArrayList, so duplicates are kept and a listener registered twice is notified twice. A
	 * listener that registers or unregisters while it is being notified changes the list
	 * mid-iteration, which the iterator rejects with ConcurrentModificationException.
	 */
	private List<OnDefautCommunityChangeListener> onDefautCommunityChangeListeners = new ArrayList<OnDefautCommunityChangeListener>();

	public CommunityManager(MyApplication myApplication) {
		super(myApplication);
	}
	/**
	 * 注册当前小区改变
	 * @param listener
	 */
	public void registerOnDefautCommunityChangeListener(OnDefautCommunityChangeListener listener) {

		onDefautCommunityChangeListeners.add(listener);
	}

	/**
	 * 取消注册
	 * 
	 * @param listener
	 */
	public void unregisterOnDefautCommunityChangeListener(
			OnDefautCommunityChangeListener listener) {

		// Removes only the first occurrence; unregistering a listener that was never added does
		// nothing.
		onDefautCommunityChangeListeners.remove(listener);
	}

	/**
	 * 获取小区收藏
	 * @return
	 */
	public List<CommunityInfo> getCommunityCollection() {

		// A missing setting defaults to "[]" and gives an empty list; a malformed stored value is
		// logged and also gives an empty list.
		String communityCollection = getMyApplication().getSetting(
				"key_community_collection", "[]");
		List<CommunityInfo> result = new ArrayList<CommunityInfo>();
		try {
			result.addAll(JSONUtils.changeJsonArray(
					new JSONArray(communityCollection), CommunityInfo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 设置已收藏小区
	 * @param communityCollection
	 */
	public void setCommunityCollection(List<CommunityInfo> communityCollection) {
		
		try {
			// Replaces the whole stored collection; if conversion throws JSONException it is only
			// logged and the old value stays.
			getMyApplication().putSetting("key_community_collection",JSONUtils.changeList(communityCollection).toString(),false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除关注的小区
	 * @param communityInfo
	 * @param onResultListener
	 */
	public void deleteCommunityCollection(final CommunityInfo communityInfo,final OnResultListener onResultListener) {

		MeldevoHttpAsyncRequest asyncRequest = new MeldevoHttpAsyncRequest(false) {

			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {

				// getInt throws when "state" is absent; handlerResult in MeldevoHttpAsyncRequest
				// catches that and calls onException, so the listener gets -100.
				int result = jsonObject.getInt("state");
				if( result == 1 ){
					// On success the local copy is updated too: the collection is reread, the
					// first entry with a matching id is removed, and the list is saved back; with
					// no match the unchanged list is rewritten.
					List<CommunityInfo> currentCollection = getCommunityCollection();
					for( int i = 0 ; i < currentCollection.size() ; i++ ){
						CommunityInfo info = currentCollection.get(i);
						if( info.getId().equals(communityInfo.getId()) ){
							currentCollection.remove(i);
							break;
						}
					}
					try {
						getMyApplication().putSetting("key_community_collection",JSONUtils.changeList(currentCollection).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Called for every state, not only 1, so the listener must check the code itself.
				onResultListener.onResult(result);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				
				params.put("id", communityInfo.getId());
				return params;
			}

			@Override
			public String getMethod() {
				
				return "delFavoriteCommunity";
			}
		};
		asyncRequest.execute();
	}
	/**
	 * 获取默认小区
	 * @return
	 */
	public CommunityInfo getDefautCommunity(){
		
		// The empty string means no default, and setDefaultCommunity(null, ...) writes it;
		// unparsable JSON is logged and also returns null.
		String json = getMyApplication().getSetting("key_default_community", "");
		CommunityInfo info = null;
		if( !json.equals("") ){
			info = new CommunityInfo();
			try {
				info.onCreate(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				info = null;
			}
		}
		return info;
	}
	/**
	 * 设置默认小区
	 * @param communityInfo
	 * @param onResultListener
	 */
	public void setDefaultCommunity(final CommunityInfo communityInfo,final OnResultListener onResultListener) {

		MeldevoHttpAsyncRequest asyncRequest = new MeldevoHttpAsyncRequest(false) {

			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				
				int result = jsonObject.getInt("state");
				if( result == 1 ){
					// Local save with notification on, so change listeners fire before
					// onResultListener hears the result.
					setDefaultCommunity(communityInfo,true);
				}
				onResultListener.onResult(result);
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				onResultListener.onResult(-100);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				
				params.put("id", communityInfo.getId());
				return params;
			}

			@Override
			public String getMethod() {
				
				return "communitySet";
			}
		};
		asyncRequest.execute();
	}
	/**
	 * 设置默认小区
	 * @param communityInfo
	 * @param isNotify 
	 */
	public void setDefaultCommunity(CommunityInfo communityInfo,boolean isNotify){
		
		if(communityInfo != null){
			List<CommunityInfo> communityInfos = getCommunityCollection();
			// Matching is by id only; an existing favourite with the same id is left as stored,
			// while the default is saved from the object passed in.
			boolean needAdd = true;
			for( int i = 0 ; i < communityInfos.size() ; i++ ){
				CommunityInfo item = communityInfos.get(i);
				if( item.getId().equals(communityInfo.getId()) ){
					needAdd = false;
					break;
				}
			}
			try {
				if( needAdd ){
					communityInfos.add(communityInfo);
					getMyApplication().putSetting("key_community_collection",JSONUtils.changeList(communityInfos).toString(),isNotify);
				}
				// The default is written whether or not a favourite was added; if writing the
				// collection throws JSONException, this write and the notification are skipped.
				getMyApplication().putSetting("key_default_community", communityInfo.toJSON(),isNotify);
				if(isNotify){

					// Listeners run on the caller's thread; from the network path that is the UI
					// thread via MeldevoHttpAsyncRequest.
					for( OnDefautCommunityChangeListener onDefautCommunityChangeListener : onDefautCommunityChangeListeners ){
						onDefautCommunityChangeListener.onDefautCommunityChange(communityInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			// Null clears the default by storing the empty string, and listeners receive null, so
			// they must handle it.
			getMyApplication().putSetting("key_default_community", "",isNotify);
			if(isNotify){

				for( OnDefautCommunityChangeListener onDefautCommunityChangeListener : onDefautCommunityChangeListeners ){
					onDefautCommunityChangeListener.onDefautCommunityChange(communityInfo);
				}
			}
		}
	}
	/**
	 * 搜索小区
	 * @param key
	 * @param onGetDataCallback
	 */
	public void searchCommunity(final String key,final OnGetDataCallback<List<CommunityInfo>> onGetDataCallback) {

		MeldevoHttpAsyncRequest asyncRequest = new MeldevoHttpAsyncRequest(false) {

			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {

				int result = jsonObject.getInt("state");
				// A state other than 1 returns an empty list with that state, and an exception
				// gives -100 with an empty list, so the callback never receives null data.
				List<CommunityInfo> data = new ArrayList<CommunityInfo>();
				if( result == 1 ){
					JSONArray dataJsonArray = jsonObject.getJSONArray("data");
					data.addAll(JSONUtils.changeJsonArray(dataJsonArray, CommunityInfo.class));
				}
				onGetDataCallback.onGetDataCallback(result,data);
			}

			@Override
			public void onException(Exception e) {
				
				e.printStackTrace();
				onGetDataCallback.onGetDataCallback(-100,new ArrayList<CommunityInfo>());
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				
				params.put("key", key);
				return params;
			}

			@Override
			public String getMethod() {
				
				return "searchCommunity";
			}
		};
		asyncRequest.execute();
	}
	
	/**
	 * Receives the new default, or null when it is cleared; only setDefaultCommunity with
	 * notification on calls it.
	 */
	public static interface OnDefautCommunityChangeListener{
		
		void onDefautCommunityChange(CommunityInfo communityInfo);
	}
}
