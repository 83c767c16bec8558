/*
 * Shows the entries of one category, paged from the network, and caches the first page under a key
 * for that category. onCreate reads the category id and title from the launching intent and makes
 * this activity the list's pull and load-more listener. initData then shows the cached entries and
 * requests page 0. Paging follows currentPage: a first-page success resets it to 0, and each
 * load-more success advances it. An empty first page reveals the empty view.
 */
package com.meldevo.wificlient.activity.lohas;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.requester.LohasListRequest;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.listview.OnLoadMoreListener;
import com.meldevo.wificlient.common.views.listview.OnPullRefreshListener;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;
import com.meldevo.wificlient.entity.LohasListInfo;

import java.util.List;

public class LohasListActivity extends BaseActivity implements
		OnPullRefreshListener, OnLoadMoreListener {

	@FindViewById(R.id.lohus_list_listview)
	private PullRefreshView pullRefreshView;

	@FindViewById(R.id.top_bar_title)
	private TextView titleView;

	@FindViewById(R.id.listview_empty_view)
	private View emptyView;

	private LohasListAdapter lohasListAdapter;
	/**
	 * 缓存
	 */
	private CacheManager cacheManager;
	/**
	 * 当前页
	 */
	private int currentPage = 0;
	/**
	 * 对应分类ID
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lohas_list);
		// 获取分类ID和标题
		id = getIntent().getIntExtra("id", 0);
		// The id read just above, 0 when the extra is missing, selects both the request and the
		// cache key; the title extra fills the top bar.
		titleView.setText(getIntent().getStringExtra("title"));
		cacheManager = getManager(CacheManager.class);
		lohasListAdapter = new LohasListAdapter(this);
		pullRefreshView.setAdapter(lohasListAdapter);
		pullRefreshView.setOnPullRefreshListener(this);
		pullRefreshView.setOnLoadMoreListener(this);
		// Load-more stays off until a first-page reply says more pages remain.
		pullRefreshView.setLoadMoreEnable(false);
		initData();
	}

	private void initData() {
		// One cache key per category, so id 5 uses "key_hohas_list_first_page_5" and categories
		// don't overwrite each other's cached page.
		List<LohasListInfo> cachedData = cacheManager.getList(
				"key_hohas_list_first_page_" + id,
				LohasListInfo.class);
		lohasListAdapter.setData(cachedData);
		// Enters the refreshing state that stopPullRefresh in the first-page callback ends.
		pullRefreshView.startPullRefresh(0);
		startLoadFirst();
	}

	@Override
	public void onLoadMore(PullRefreshView pullRefreshView) {
		startLoadMore();

	}

	@Override
	public void onPullDownRefresh(PullRefreshView pullRefreshView) {
		startLoadFirst();
	}

	/**
	 * 加载 更多
	 */
	private void startLoadMore() {
		OnGetListDataCallback<LohasListInfo> onGetDataCallback = new OnGetListDataCallback<LohasListInfo>() {
			@Override
			public void onGetDataCallback(int statusCode, boolean isFinish,
					List<LohasListInfo> datas) {
				// Status 1 counts as success; any other code shows a toast and keeps the current
				// entries and page.
				if (statusCode == 1) {
					// Advanced only on success, so a failed page is requested again on the next
					// load-more.
					currentPage++;
					lohasListAdapter.addData(datas);
					pullRefreshView.setLoadMoreEnable(!isFinish);
				} else {
					showToast(R.string.data_get_fialed);
				}
				pullRefreshView.stopLoadMore();
			}
		};

		// This request takes the callback first, then the page number currentPage + 1, then the
		// category id.
		LohasListRequest request = new LohasListRequest(onGetDataCallback,
				currentPage + 1, id);
		request.setDelay(1000);
		request.execute();
	}

	/**
	 * 加载首页
	 */
	private void startLoadFirst() {
		OnGetListDataCallback<LohasListInfo> onGetDataCallback = new OnGetListDataCallback<LohasListInfo>() {
			@Override
			public void onGetDataCallback(int statusCode, boolean isFinish,
					List<LohasListInfo> datas) {
				if (statusCode == 1) {
					// A new first page restarts paging, so the next load-more asks for page 1.
					currentPage = 0;
					lohasListAdapter.setData(datas);
					// The empty view changes only on a successful reply; the cached entries shown
					// at start don't affect it, and a failure leaves it as it was.
					if (datas.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}

					pullRefreshView.setLoadMoreEnable(!isFinish);
					// 缓存
					cacheManager.putList("key_hohas_list_first_page_"
							+ id, datas);
				} else {
					showToast(R.string.data_get_fialed);
				}
				// Ends the refresh indicator after success or failure.
				pullRefreshView.stopPullRefresh();

			}
		};

		LohasListRequest request = new LohasListRequest(onGetDataCallback, 0,
				id);
		request.setDelay(1000);
		request.execute();
	}
}
