/*
 * Loads a paged list of StaticlifeInfo items for one column through StaticLifeGetRequest. Cached
 * first-page data is shown at once, page 0 is then fetched, and load-more appends page
 * currentPage+1. Listener fields route pull-down refresh to getFirstData and load-more to
 * getMoreData. Each callback updates currentPage, the adapter and the load-more switch before
 * stopping its indicator. The empty view is shown whenever the adapter has no rows, checked after
 * the cached load and after each successful refresh.
 */
package com.meldevo.wificlient.activity.dynamiclife;

import android.os.Bundle;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.requester.StaticLifeGetRequest;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.listview.OnLoadMoreListener;
import com.meldevo.wificlient.common.views.listview.OnPullRefreshListener;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;
import com.meldevo.wificlient.entity.StaticlifeInfo;

import java.util.List;

/**
 * Dynamic-life list that mirrors ArticleActivity. It adds an empty view and uses category 12 for
 * refresh and load-more; StaticlifeActivity reuses it with its own column, cache key, mark and layout.
 */
public class DynamicLifeActivity extends BaseActivity {
    @FindViewById(R.id.staticlife_listview)
    private PullRefreshView pullRefreshView;
    @FindViewById(R.id.listview_empty_view)
    private View emptyView;
    private DynamiclifeAdapter dynamiclifeAdapter;
    private int currentPage=0;
    private CacheManager cacheManager;
    /**
     * Layout, column, cache key and settings key are protected fields read in onCreate and the
     * load methods, so a subclass can set its own values before onCreate runs and reuse this flow
     * unchanged.
     */
    protected int layoutId=R.layout.activity_dynamiclife;
    protected int columnId=12;
    protected String cacheKey="key_dynamic_first_page";
    protected String settingsKey="key_activitylife";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        currentPage=0;
        cacheManager=getManager(CacheManager.class);
        dynamiclifeAdapter = new DynamiclifeAdapter(this);
        initListView();
        initData();
    }
    private void initData() {
        List<StaticlifeInfo> cacheData=cacheManager.getList(cacheKey,StaticlifeInfo.class);
        dynamiclifeAdapter.setData(cacheData);
        pullRefreshView.startPullRefresh(0);
        // Checked right after the cached data is set, so an empty cache shows the empty view while
        // page 0 is still loading.
        initEmptyView();
        getFirstData();
    }
    public void initEmptyView(){
        if(dynamiclifeAdapter.getCount()>0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    public void initListView(){
        pullRefreshView.setAdapter(dynamiclifeAdapter);
        pullRefreshView.setOnPullRefreshListener(onPullRefreshListener);
        pullRefreshView.setOnLoadMoreListener(onLoadMoreListener);
        // Load-more starts disabled and is only turned on by a response whose isFinish is false.
        pullRefreshView.setLoadMoreEnable(false);
    }
    private OnPullRefreshListener onPullRefreshListener=new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView pullRefreshView) {
            getFirstData();
        }
    };
    private OnLoadMoreListener onLoadMoreListener=new OnLoadMoreListener() {
        @Override
        public void onLoadMore(PullRefreshView pullRefreshView) {
            getMoreData();
        }
    };
    /**
     * 获取更多数据
     */
    public void getMoreData(){
        OnGetListDataCallback<StaticlifeInfo> onGetListDataCallback=new OnGetListDataCallback<StaticlifeInfo>() {
            @Override
            public void onGetDataCallback(int statusCode, boolean isFinish, List<StaticlifeInfo> data) {
                if(statusCode==1){
                    // The page advances only on success (statusCode 1), so a failed load-more retries
                    // the same page.
                    currentPage++;
                    dynamiclifeAdapter.addData(data);
                    pullRefreshView.setLoadMoreEnable(!isFinish);
                }else{
                    showToast(R.string.data_get_fialed);
                }
                // Called on both branches, so the load-more state is cleared whether or not the
                // page arrived.
                pullRefreshView.stopLoadMore();
            }
        };
        // Example: after a refresh currentPage is 0, so this requests page 1 of the column;
        // success moves it to 1 and the next call asks for page 2.
        StaticLifeGetRequest request =new StaticLifeGetRequest(columnId,currentPage+1,onGetListDataCallback);
        request.setDelay(1000L);
        request.execute();
    }

    /**
     * 获取最新数据
     */
    public void getFirstData(){
        OnGetListDataCallback<StaticlifeInfo> onGetListDataCallback=new OnGetListDataCallback<StaticlifeInfo>() {
            @Override
            public void onGetDataCallback(int statusCode, boolean isFinish, List<StaticlifeInfo> data) {
                if(statusCode==1){
                    // A successful refresh resets paging, re-evaluates the empty view, caches the
                    // page and clears the column's "new" mark.
                    currentPage=0;
                    dynamiclifeAdapter.setData(data);
                    pullRefreshView.setLoadMoreEnable(!isFinish);
                    initEmptyView();
                    cacheManager.putList(cacheKey,data);
                    getMyApplication().putApplicationSetting(settingsKey,"");
                }else{
                    // A failed refresh keeps the previous rows, page count and empty-view state
                    // unchanged.
                    showToast(R.string.data_get_fialed);
                }
                pullRefreshView.stopPullRefresh();
            }
        };
        // Always page 0, whatever currentPage holds; paging is reset only once this request
        // succeeds.
        StaticLifeGetRequest request =new StaticLifeGetRequest(columnId,0,onGetListDataCallback);
        request.setDelay(1000L);
        request.execute();
    }
}
