/*
 * Lets the user pick a default community from their saved collection or from a server search, and
 * remove entries from the collection. onCreate binds two SelectDefauleCommunityAdapter lists to
 * one shared click listener, fills the collection from CommunityManager and runs an empty-key
 * search. search() hides the keyboard and shows a loading dialog, then calls startSearch(), whose
 * callback fills the search list. Choosing a row calls setDefaultCommunity, which closes the
 * screen once the manager reports code 1; a delete re-reads the collection from the manager.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.OnGetDataCallback;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.CommunityInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDefauleCommunityActivity extends BaseActivity {

	@FindViewById(R.id.select_defaule_community_search)
	EditText editText;

	@FindViewById(R.id.select_defaule_community_collection_listview)
	ListView collectionListView;

	@FindViewById(R.id.select_defaule_community_search_listview)
	ListView searchListView;

	@FindViewById(R.id.select_defaule_community_collection_empty)
	View emptyView;

	@FindViewById(R.id.select_defaule_community_search_empty)
	View searchEmptyView;

	private SelectDefauleCommunityAdapter collectionAdapter;

	private SelectDefauleCommunityAdapter searchAdapter;

	private CommunityManager communityManager;

	/**
	 * Returning true for IME_ACTION_SEARCH consumes that action; any other action returns false,
	 * so the editor's default handling still runs.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				search();
				flag = true;
				break;
			}
			return flag;
		}
	};

	/**
	 * Shared by both adapters, so the type argument is ignored: any row click, and the add button
	 * in the search list, sets the default, while the delete button in the collection list reaches
	 * onBtnClick.
	 */
	private SelectDefauleCommunityAdapter.OnItemClickListener onItemClickListener = new SelectDefauleCommunityAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(int type, int position, CommunityInfo communityInfo) {
			setDefaultCommunity(communityInfo);
		}

		@Override
		public void onBtnClick(int type, int position, final CommunityInfo communityInfo) {
			// The current default cannot be deleted: when its id equals the clicked entry's id,
			// the click does nothing and shows no dialog or toast.
			CommunityInfo defaultInfo = communityManager.getDefautCommunity();
			if (defaultInfo == null || !defaultInfo.getId().equals(communityInfo.getId())) {
				showLoadingDialog(R.string.select_defaule_community_delete_ing);
				communityManager.deleteCommunityCollection(communityInfo, new OnResultListener() {

					@Override
					public void onResult(int code) {
						dismissLoadingDialog();
						if (code == 1) {
							// The collection is re-read from the manager rather than dropping the
							// row locally.
							setCollectionAdapterData();
						} else {
							showToast(R.string.select_defaule_community_delete_failed);
						}
					}

				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_select_defaule_community);
		communityManager = getManager(CommunityManager.class);
		collectionAdapter = new SelectDefauleCommunityAdapter(this, SelectDefauleCommunityAdapter.TYPE_COMMUNITY);
		searchAdapter = new SelectDefauleCommunityAdapter(this, SelectDefauleCommunityAdapter.TYPE_SEARCH);
		editText.setOnEditorActionListener(onEditorActionListener);
		collectionListView.setAdapter(collectionAdapter);
		searchListView.setAdapter(searchAdapter);
		collectionAdapter.setOnItemClickListener(onItemClickListener);
		searchAdapter.setOnItemClickListener(onItemClickListener);
		// The search list starts empty with its empty view shown; startSearch("") then loads
		// results for the empty key, which matches the still-empty input, so the callback accepts
		// them.
		setCollectionAdapterData();
		setSearchAdapterData(new ArrayList<CommunityInfo>());
		startSearch("");
	}

	public void setSearchAdapterData(List<CommunityInfo> conCommunityInfos) {
		searchAdapter.setData(conCommunityInfos);
		if (searchAdapter.getCount() == 0) {
			searchEmptyView.setVisibility(View.VISIBLE);
		} else {
			searchEmptyView.setVisibility(View.GONE);
		}
	}

	public void setCollectionAdapterData() {
		collectionAdapter.setData(communityManager.getCommunityCollection());
		if (collectionAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void onCloseClick(View view) {
		finish();
	}

	/**
	 * The loading dialog stays up until the manager answers; code 1 finishes the activity, and any
	 * other code keeps the screen open with a failure toast.
	 */
	private void setDefaultCommunity(CommunityInfo communityInfo) {
		showLoadingDialog(R.string.select_defaule_community_setting);
		communityManager.setDefaultCommunity(communityInfo, new OnResultListener() {

			@Override
			public void onResult(int code) {
				dismissLoadingDialog();
				if (code == 1) {
					finish();
				} else {
					showToast(R.string.select_defaule_community_setting_failed);
				}
			}

		});
	}

	public void onSearchClick(View view) {
		search();
	}

	private void search() {
		// The key is trimmed, so "  park " searches for "park"; the callback in startSearch
		// compares against the trimmed input as well.
		String key = editText.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		showLoadingDialog(R.string.select_defaule_community_search_ing);
		startSearch(key);
	}

	private void startSearch(final String key) {
		communityManager.searchCommunity(key, new OnGetDataCallback<List<CommunityInfo>>() {

			@Override
			public void onGetDataCallback(int code, List<CommunityInfo> data) {
				// ignore results for a key that no longer matches the input
				if (editText.getText().toString().trim().equals(key)) {
					dismissLoadingDialog();
					// Code 1 shows the returned list, code 0 clears it and reports no match, and
					// any other code keeps the previous results and shows a failure toast.
					switch (code) {
					case 1:
						setSearchAdapterData(data);
						break;
					case 0:
						setSearchAdapterData(new ArrayList<CommunityInfo>());
						showToast(R.string.select_defaule_community_search_no);
						break;
					default:
						showToast(R.string.select_defaule_community_search_failed);
						break;
					}
				}
			}

		});
	}
}
