/*
 * Shows a paged, pull-to-refresh list of housing entries: a cached first page appears at once,
 * then page 0 is fetched, and reaching the end of the list fetches the next page. startLoadFirst
 * and startLoadMore each send a HousingRequest. Its callback updates the shared adapter, the empty
 * view, currentPage and the list's load-more switch, then stops the matching spinner. currentPage
 * holds the index of the last page appended, and every successful first-page load resets it to 0.
 */
package com.meldevo.wificlient.activity.peripheral;

import android.os.Bundle;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.requester.HousingRequest;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.listview.OnLoadMoreListener;
import com.meldevo.wificlient.common.views.listview.OnPullRefreshListener;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;
import com.meldevo.wificlient.entity.HousingInfo;

import java.util.List;

public class HousingActivity extends BaseActivity {

    @FindViewById(R.id.housing_listview)
    private PullRefreshView pullRefreshView;
    @FindViewById(R.id.listview_empty_view)
    private View emptyView;
    private HousingAdapter housingAdapter;
    private CacheManager cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housing);
        cacheManager = getManager(CacheManager.class);
        housingAdapter = new HousingAdapter(this);
        initListView();
        initData();
    }

    /**
     * Fills the list from the cache under key_housinf_first_page before the network answers, shows
     * the refresh spinner, then requests page 0. startLoadFirst writes back to the same key.
     */
    private void initData() {
        //加载缓存
        List<HousingInfo> housingInfos = cacheManager.getList("key_housinf_first_page",HousingInfo.class);
        housingAdapter.setData(housingInfos);
        pullRefreshView.startPullRefresh(0);
        startLoadFirst();
    }


    public void initListView() {
        // 初始化listview
        pullRefreshView.setAdapter(housingAdapter);
        pullRefreshView.setOnPullRefreshListener(onPullRefreshListener);
        pullRefreshView.setOnLoadMoreListener(onLoadMoreListener);
        // Load-more stays off until a first-page result reports through isFinish that further
        // pages exist.
        pullRefreshView.setLoadMoreEnable(false);
    }

    private void startLoadMore() {
        OnGetListDataCallback<HousingInfo> onGetListDataCallback =new OnGetListDataCallback<HousingInfo>() {
            @Override
            public void onGetDataCallback(int code, boolean isFinish, List<HousingInfo> housingInfos) {
                // Only code 1 counts as success. On any other code the page counter and the list
                // are left as they were, so the next load-more asks for the same page again.
                if (code == 1) {
                    currentPage++;
                    housingAdapter.addData(housingInfos);
                    pullRefreshView.setLoadMoreEnable(!isFinish);
                } else {
                    showToast(R.string.data_get_fialed);
                }
                pullRefreshView.stopLoadMore();
            }
        };
        // Asks for the page after the last one appended. With currentPage 0 this requests page 1,
        // and a success moves currentPage to 1, so the next call asks for page 2.
        HousingRequest housingRequest = new HousingRequest(onGetListDataCallback,currentPage + 1);
        housingRequest.setDelay(1000);
        housingRequest.execute();
    }

    private void startLoadFirst() {
        OnGetListDataCallback<HousingInfo> onGetListDataCallback = new OnGetListDataCallback<HousingInfo>() {
            @Override
            public void onGetDataCallback(int code, boolean isFinish, List<HousingInfo> housingInfos) {
                if (code == 1) {
                    // A first-page success replaces the whole list, so paging restarts from page 0
                    // even after several load-more calls.
                    currentPage = 0;
                    housingAdapter.setData(housingInfos);
                    if(housingInfos.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                    pullRefreshView.setLoadMoreEnable(!isFinish);
                    cacheManager.putList("key_housinf_first_page",housingInfos);
                } else {
                    showToast(R.string.data_get_fialed);
                }
                // Called on success and on failure, so the spinner started by initData or by a
                // pull never stays on.
                pullRefreshView.stopPullRefresh();
            }

        };
        HousingRequest housingRequest = new HousingRequest(onGetListDataCallback,0);
        housingRequest.setDelay(1000);
        housingRequest.execute();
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
    private int currentPage = 0;

}
