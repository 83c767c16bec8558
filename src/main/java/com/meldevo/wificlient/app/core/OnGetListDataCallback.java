/*
 * Delivers a result code, a load-more flag and one page of list data.
 */
package com.meldevo.wificlient.app.core;

import java.util.List;

public interface OnGetListDataCallback<Data> {
	
	/**
	 * 返回结果
	 * @param data
	 */
	void onGetDataCallback(int result,boolean hasLoadMore,List<Data> data);
}
