/*
 * Lists property entries page by page through "houseGet", with parsing and paging taken from the
 * simple list request.
 */
package com.meldevo.wificlient.app.core.requester;

import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.entity.HousingInfo;

/**
 * 物业
 * 
 *
 */
public class HousingRequest extends SimpleListRequest<HousingInfo>{
	public HousingRequest(
			OnGetListDataCallback<HousingInfo> onGetListDataCallback, int page) {
		super(onGetListDataCallback, page);
	}

	@Override
	public String getMethod() {
		return "houseGet";
	}

}
