package com.meldevo.wificlient.common.views.listview;

/**
 * 上拉加载更多监听器
 * 
 */
public interface OnLoadMoreListener {

	/**
	 * 加载更多
	 * 
	 * @param pullRefreshView
	 */
	public void onLoadMore(PullRefreshView pullRefreshView);
}
