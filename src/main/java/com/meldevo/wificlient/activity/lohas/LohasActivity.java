/*
 * Shows a pull-to-refresh list of categories, filled first from the cached first page and then
 * from the network. onCreate builds the adapter and wires the list's pull and load-more listeners.
 * initData then shows the cached items and requests the first page. Pulling down repeats that
 * request, and reaching the end asks for the next page once load-more has been turned on. The two
 * callbacks share currentPage: a first-page success resets it to 0, each load-more success
 * advances it, and the next load-more asks for currentPage + 1.
 */
package com.meldevo.wificlient.activity.lohas;

import android.os.Bundle;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.requester.CategoryGetRequest;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.listview.OnLoadMoreListener;
import com.meldevo.wificlient.common.views.listview.OnPullRefreshListener;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;
import com.meldevo.wificlient.entity.CategoryInfo;

import java.util.List;

public class LohasActivity extends BaseActivity {

	@FindViewById(R.id.lohas_listview)
	private PullRefreshView pullRefreshView;

	private LohasAdapter lohasAdapter;

	private CacheManager cacheManager;

	/**
	 * Index of the last page shown, where page 0 is the first page.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lohas);
		currentPage = 0;
		// Must be set before initData, which reads the cache through it.
		cacheManager = getManager(CacheManager.class);
		lohasAdapter = new LohasAdapter(this);
		initListView();
		initData();

	}

	private void initData() {
		List<CategoryInfo> cacheData = cacheManager.getList(
				"key_lohas_first_page", CategoryInfo.class);
		// Cached items go on screen before the network reply arrives, so the list is not blank
		// while the request runs.
		lohasAdapter.setData(cacheData);
		// Puts the list in its refreshing state, which stopPullRefresh in the first-page callback
		// ends.
		pullRefreshView.startPullRefresh(0);
		getFirstData();
	}

	public void initListView() {

		View headerContainer = getLayoutInflater().inflate(
				R.layout.item_lohad_header_container, pullRefreshView, false);
		pullRefreshView.addHeaderView(headerContainer);

		pullRefreshView.setAdapter(lohasAdapter);
		pullRefreshView.setOnPullRefreshListener(onPullRefreshListener);
		pullRefreshView.setOnLoadMoreListener(onLoadMoreListener);
		// Load-more stays off until a first-page reply says more pages remain.
		pullRefreshView.setLoadMoreEnable(false);
	}

	private OnPullRefreshListener onPullRefreshListener = new OnPullRefreshListener() {

		@Override
		public void onPullDownRefresh(PullRefreshView pullRefreshView) {
			getFirstData();
		}
	};

	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore(PullRefreshView pullRefreshView) {
			getMoreData();
		}
	};

	public void getMoreData() {
		OnGetListDataCallback<CategoryInfo> onGetDataCallback = new OnGetListDataCallback<CategoryInfo>() {
			@Override
			public void onGetDataCallback(int statusCode, boolean isFinish,
					List<CategoryInfo> datas) {
				// Status 1 counts as success; any other code only shows a toast and leaves the
				// items and the page counter unchanged.
				if (statusCode == 1) {
					// Advanced only on success, so a failed page is asked for again on the next
					// load-more; after page 0 and one success, currentPage is 1 and the next
					// request asks for page 2.
					currentPage++;
					lohasAdapter.addData(datas);
					pullRefreshView.setLoadMoreEnable(!isFinish);
				} else {
					showToast(R.string.data_get_fialed);
				}
				// Runs after success and failure alike, so the load-more indicator always ends.
				pullRefreshView.stopLoadMore();
			}
		};
		// Asks for page currentPage + 1, with the same first argument the first-page request uses.
		CategoryGetRequest request = new CategoryGetRequest(
				8, currentPage + 1, onGetDataCallback);
		request.setDelay(1000);
		request.execute();
	}

	public void getFirstData() {
		OnGetListDataCallback<CategoryInfo> onGetDataCallback = new OnGetListDataCallback<CategoryInfo>() {
			@Override
			public void onGetDataCallback(int statusCode, boolean isFinish,
					List<CategoryInfo> datas) {
				if (statusCode == 1) {
					// A fresh first page restarts paging, so the next load-more asks for page 1.
					currentPage = 0;
					lohasAdapter.setData(datas);
					// Load-more is turned on only when the reply says more pages remain (isFinish
					// false).
					pullRefreshView.setLoadMoreEnable(!isFinish);
					// 缓存
					cacheManager.putList("key_lohas_first_page", datas);
					// 重置乐活状态
					getMyApplication().putApplicationSetting(
							"key_lehuo", "");
				} else {
					showToast(R.string.data_get_fialed);
				}
				// Ends the refresh started by initData or by the user's pull, whether the request
				// succeeded or failed.
				pullRefreshView.stopPullRefresh();

			}
		};
		CategoryGetRequest request = new CategoryGetRequest(
				8, 0, onGetDataCallback);
		request.setDelay(1000);
		request.execute();
	}

}
