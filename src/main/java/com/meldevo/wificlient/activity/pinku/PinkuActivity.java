/*
 * Shows category entries in a pull-to-refresh list that pages through results. On create it fills
 * the adapter from a cached first page, starts the refresh animation and requests page 0. A
 * pull-down reloads page 0, replaces the adapter data and rewrites the cache; load-more requests
 * page currentPage + 1 and appends it. Both paths share currentPage and turn load-more on only
 * when the response says more pages exist. Each callback stops its own indicator, whether the
 * request succeeded or failed.
 */
package com.meldevo.wificlient.activity.pinku;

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

public class PinkuActivity extends BaseActivity {
    private PinkuAdapter pinkuAdapter;
    private CacheManager cacheManager;

    @FindViewById(R.id.pinku_listview)
    private PullRefreshView pullRefreshView;

    /**
     * Index of the last page merged into the adapter, where 0 is the first page, so the next
     * load-more asks for currentPage + 1.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinku);
        currentPage = 0;
        // cacheManager must be set before initData reads the cached first page from it.
        cacheManager = getManager(CacheManager.class);
        pinkuAdapter = new PinkuAdapter(this);
        // initListView attaches the adapter and listeners to pullRefreshView, so it runs before
        // initData starts the refresh.
        initListView();
        initData();
    }

    private void initData() {
        // The cached page is shown at once; the page 0 request below replaces it when it returns.
        List<CategoryInfo> categoryInfoList = cacheManager.getList("key_pinku_first_page", CategoryInfo.class);
        pinkuAdapter.setData(categoryInfoList);
        // 自动刷新
        pullRefreshView.startPullRefresh(0);
        getFirstData();
    }

    public void initListView() {
        View header = getLayoutInflater().inflate(R.layout.item_pinku_header_container, pullRefreshView, false);
        pullRefreshView.addHeaderView(header);
        pullRefreshView.setAdapter(pinkuAdapter);
        pullRefreshView.setOnPullRefreshListener(onPullRefreshListener);
        pullRefreshView.setOnLoadMoreListener(onLoadMoreListener);
        // Load-more stays off until a first-page response reports that it is not the last page.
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
        OnGetListDataCallback<CategoryInfo> onGetListDataCallback = new OnGetListDataCallback<CategoryInfo>() {

            @Override
            public void onGetDataCallback(int resultCode, boolean lastPage,
                                          List<CategoryInfo> datas) {
                // A resultCode of 1 is the only value treated as success; any other value shows
                // the failure toast.
                if (resultCode == 1) {
                    // Example: after a refresh currentPage is 0, the request asks for page 1, and
                    // on success currentPage becomes 1.
                    currentPage++;
                    pinkuAdapter.addData(datas);
                    pullRefreshView.setLoadMoreEnable(!lastPage);
                } else {
                    showToast(R.string.data_get_fialed);
                }
                // Called on both branches, so the load-more indicator stops even when the request
                // fails.
                pullRefreshView.stopLoadMore();
            }
        };
        // The page counter advances only in the success callback, so a failed load-more asks for
        // the same page again.
        CategoryGetRequest categoryGetRequest = new CategoryGetRequest(9, currentPage + 1, onGetListDataCallback);
        categoryGetRequest.setDelay(1000);
        categoryGetRequest.execute();
    }

    public void getFirstData() {
        OnGetListDataCallback<CategoryInfo> onGetListDataCallback = new OnGetListDataCallback<CategoryInfo>() {
            @Override
            public void onGetDataCallback(int resultCode, boolean lastPage,
                                          List<CategoryInfo> datas) {
                if (resultCode == 1) {
                    // A refresh resets paging, so the next load-more resumes at page 1 even if
                    // more pages were loaded before.
                    currentPage = 0;
                    pinkuAdapter.setData(datas);
                    pullRefreshView.setLoadMoreEnable(!lastPage);
                    // Only a successful page 0 is cached, and initData shows that list on the next
                    // create.
                    cacheManager.putList("key_pinku_first_page", datas);
                    getMyApplication().putApplicationSetting("key_pingku", "");
                } else {
                    showToast(R.string.data_get_fialed);
                }
                // Ends the pull animation on both branches, whether it was started by initData or
                // by the user.
                pullRefreshView.stopPullRefresh();
            }
        };
        CategoryGetRequest categoryGetRequest = new CategoryGetRequest(9, 0, onGetListDataCallback);
        categoryGetRequest.setDelay(1000);
        categoryGetRequest.execute();
    }
}
