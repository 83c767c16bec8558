/*
 * Shows a paged article list under a header view. It first fills the adapter from the cached first
 * page, then fetches page 0 with a "caiwenList" request, and appends later pages on load-more. The
 * activity is its own pull-refresh and load-more listener. Each response callback updates
 * currentPage, the adapter and the load-more switch before stopping the matching indicator. A
 * successful first page is written back to the cache, so the next launch can show it before the
 * network answers.
 */
package com.meldevo.wificlient.activity.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.requester.SimpleListRequest;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.listview.OnLoadMoreListener;
import com.meldevo.wificlient.common.views.listview.OnPullRefreshListener;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;
import com.meldevo.wificlient.entity.ArticleInfo;

import java.util.List;

public class ArticleActivity extends BaseActivity implements OnPullRefreshListener,OnLoadMoreListener{
    @FindViewById(R.id.article_listview)
    private PullRefreshView pullRefreshView;
    private ArticleAdapter articleAdapter;
    private CacheManager cacheManager;
    /**
     * Index of the last page merged into the list; 0 means only the first page is shown, and
     * load-more always asks for currentPage+1.
     */
    private int currentPage=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        cacheManager=getManager(CacheManager.class);
        articleAdapter=new ArticleAdapter(this);
        initListView();
        initData();
    }
    private void initData() {
        // The cache is read before any network call so the list is not blank while page 0 loads;
        // startLoadFirst writes the same key on success.
        List<ArticleInfo> cachedList=cacheManager.getList("key_article_first_page",ArticleInfo.class);
        articleAdapter.setData(cachedList);
        // Paired with stopPullRefresh in the startLoadFirst callback, which is reached on success
        // and failure alike.
        pullRefreshView.startPullRefresh(0);
        startLoadFirst();
    }
    private void initListView(){
        LayoutInflater layoutInflater=LayoutInflater.from(this);
        View headerView=layoutInflater.inflate(R.layout.item_artile_header_container,pullRefreshView,false);
        pullRefreshView.addHeaderView(headerView);
        pullRefreshView.setAdapter(articleAdapter);
        pullRefreshView.setOnPullRefreshListener(this);
        pullRefreshView.setOnLoadMoreListener(this);
        // Load-more stays off until a first-page response reports isFinish false, so no page-1
        // request can start before page 0 has arrived.
        pullRefreshView.setLoadMoreEnable(false);
    }
    @Override
    public void onLoadMore(PullRefreshView pullRefreshView) {
        startLoadMore();
    }

    @Override
    public void onPullDownRefresh(PullRefreshView pullRefreshView) {
        startLoadFirst();
    }
    private void startLoadMore(){
        OnGetListDataCallback<ArticleInfo> onGetListDataCallback=new OnGetListDataCallback<ArticleInfo>() {
            @Override
            public void onGetDataCallback(int statusCode, boolean isFinish, List<ArticleInfo> datas) {
                // A statusCode of 1 means success. Any other value leaves the page counter and the data
                // unchanged, so the next load-more asks for the same page again.
                if(statusCode==1){
                    currentPage++;
                    articleAdapter.addData(datas);
                    pullRefreshView.setLoadMoreEnable(!isFinish);
                }else{
                    showToast(R.string.data_get_fialed);
                }
                pullRefreshView.stopLoadMore();
            }
        };
        // Example: after a refresh currentPage is 0, so this asks for page 1; on success it
        // becomes 1 and the next load-more asks for page 2.
        SimpleListRequest<ArticleInfo> simpleListRequest=new SimpleListRequest<ArticleInfo>(onGetListDataCallback,currentPage+1) {
            @Override
            public String getMethod() {
                return "caiwenList";
            }
        };
        simpleListRequest.setDelay(1000L);
        simpleListRequest.execute();
    }
    private void startLoadFirst(){
        OnGetListDataCallback<ArticleInfo> getArticleCallback=new OnGetListDataCallback<ArticleInfo>() {
            @Override
            public void onGetDataCallback(int statusCode, boolean isFinish, List<ArticleInfo> datas) {
                if(statusCode==1){
                    // Reset on each successful refresh, dropping any count from earlier
                    // load-mores, because setData replaces the whole list with page 0.
                    currentPage=0;
                    articleAdapter.setData(datas);
                    pullRefreshView.setLoadMoreEnable(!isFinish);
                    cacheManager.putList("key_article_first_page",datas);
                    // Stores an empty string under the application setting key_caiwen after each
                    // successful first-page load.
                    getMyApplication().putApplicationSetting("key_caiwen","");
                }else{
                    showToast(R.string.data_get_fialed);
                }
                pullRefreshView.stopPullRefresh();
            }
        };
        // Same method name and delay value as the load-more request, so the two differ only in the
        // page passed and in how the callback merges the result.
        SimpleListRequest<ArticleInfo> simpleListRequest=new SimpleListRequest<ArticleInfo>(getArticleCallback,0) {
            @Override
            public String getMethod() {
                return "caiwenList";
            }
        };
        simpleListRequest.setDelay(1000L);
        simpleListRequest.execute();
    }
}
