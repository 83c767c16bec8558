/*
 * Lists nearby entries through "waimaiGet", using the simple list request's paging and parsing.
 */
package com.meldevo.wificlient.app.core.requester;

import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.entity.TakeoutInfo;

/**
 * 周边
 * 
 *
 */
public class TakeoutRequest extends SimpleListRequest<TakeoutInfo> {
	public TakeoutRequest(
			OnGetListDataCallback<TakeoutInfo> onGetListDataCallback, int page) {
		super(onGetListDataCallback, page);
	}
	
	@Override
	public String getMethod() {
		return "waimaiGet";
	}
	
	/**
	 * Returns the item class directly instead of reading it from the generic superclass.
	 */
	@Override
	public Class<TakeoutInfo> getDataClass() {
		return TakeoutInfo.class;
	}

}
