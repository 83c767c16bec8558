/*
 * Lists takeout offers with pull-to-refresh and paging. Cached first-page entries appear at once,
 * page 0 is then requested, and reaching the end of the list requests the next page while more
 * exist. Both loaders send a TakeoutRequest whose callback updates takeoutAdapter, currentPage and
 * the load-more switch before stopping its own spinner. A successful first page replaces the
 * entries cached under key_takeout_first_page.
 */
package com.meldevo.wificlient.activity.peripheral;

import android.os.Bundle;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.requester.TakeoutRequest;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.listview.OnLoadMoreListener;
import com.meldevo.wificlient.common.views.listview.OnPullRefreshListener;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;
import com.meldevo.wificlient.entity.TakeoutInfo;

import java.util.List;

public class TakeoutActivity extends BaseActivity{

    @FindViewById(R.id.takeout_listview)
    private PullRefreshView pullRefreshView;
    @FindViewById(R.id.listview_empty_view)
	private View emptyView;
    private TakeoutAdapter takeoutAdapter;
	private CacheManager cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout);
		cacheManager = getManager(CacheManager.class);
        takeoutAdapter = new TakeoutAdapter(this);
        initListView();
        initData();
    }

	private void initData() {
		//加载缓存
		List<TakeoutInfo> takeoutInfos = cacheManager.getList("key_takeout_first_page",TakeoutInfo.class);
		takeoutAdapter.setData(takeoutInfos);
		// The spinner is started here because startLoadFirst's callback ends with stopPullRefresh.
		pullRefreshView.startPullRefresh(0);
		startLoadFirst();
	}


    public void initListView() {
        // 初始化listview
        pullRefreshView.setAdapter(takeoutAdapter);
        pullRefreshView.setOnPullRefreshListener(onPullRefreshListener);
        pullRefreshView.setOnLoadMoreListener(onLoadMoreListener);
		// Disabled until the first response tells whether more pages exist.
		pullRefreshView.setLoadMoreEnable(false);
    }

	private void startLoadMore() {
		OnGetListDataCallback<TakeoutInfo> onGetListDataCallback =new OnGetListDataCallback<TakeoutInfo>() {
			@Override
			public void onGetDataCallback(int code, boolean isFinish, List<TakeoutInfo> takeoutInfos) {
				if (code == 1) {
                    // currentPage advances only on success, so after a failed attempt at page 2
                    // the next load-more asks for page 2 again.
                    currentPage++;
					takeoutAdapter.addData(takeoutInfos);
					// When isFinish is true there is no further page, so load-more is turned off
					// and the list stops asking.
					pullRefreshView.setLoadMoreEnable(!isFinish);
				} else {
					showToast(R.string.data_get_fialed);
				}
				pullRefreshView.stopLoadMore();
			}
		};
        TakeoutRequest takeoutRequest = new TakeoutRequest(onGetListDataCallback,currentPage + 1);
        takeoutRequest.setDelay(1000);
        takeoutRequest.execute();
	}

	private void startLoadFirst() {
		OnGetListDataCallback<TakeoutInfo> onGetListDataCallback = new OnGetListDataCallback<TakeoutInfo>() {
			@Override
			public void onGetDataCallback(int code, boolean isFinish, List<TakeoutInfo> takeoutInfos) {
				if (code == 1) {
                    currentPage = 0;
					takeoutAdapter.setData(takeoutInfos);
					// An empty first page shows the shared empty view; any entries hide it again.
					if(takeoutInfos.size() == 0){
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
					}
					pullRefreshView.setLoadMoreEnable(!isFinish);
					//保存缓存
					cacheManager.putList("key_takeout_first_page",takeoutInfos);
				} else {
					showToast(R.string.data_get_fialed);
				}
				pullRefreshView.stopPullRefresh();
			}
			
		};
        // Page 0 is requested here both at startup and after a pull-down.
        TakeoutRequest takeoutRequest = new TakeoutRequest(onGetListDataCallback,0);
        takeoutRequest.setDelay(1000);
        takeoutRequest.execute();
	}

	private OnPullRefreshListener onPullRefreshListener = new OnPullRefreshListener() {
		@Override
		public void onPullDownRefresh(PullRefreshView view) {
			startLoadFirst();
		}
	};
	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore(PullRefreshView view) {
			startLoadMore();
		}
	};
	/**
	 * Index of the last page appended to the adapter; startLoadMore requests currentPage + 1.
	 */
	private int currentPage = 0;

}
