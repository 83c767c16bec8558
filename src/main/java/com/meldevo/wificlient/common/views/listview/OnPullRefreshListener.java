package com.meldevo.wificlient.common.views.listview;

/**
 * 下拉刷新监听器
 * 
 */
public interface OnPullRefreshListener {

	/**
	 * 下拉刷新PullDownRefresh
	 * 
	 * @param pullRefreshView
	 */
	public void onPullDownRefresh(PullRefreshView pullRefreshView);
}
