/*
 * Requests a page of list items for a given id through "showList".
 */
package com.meldevo.wificlient.app.core.requester;

import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.entity.LohasListInfo;

import java.util.Map;

/**
 * 乐活
 * 
 *
 */
public class LohasListRequest extends SimpleListRequest<LohasListInfo>{

	private int id;
	
	public LohasListRequest(OnGetListDataCallback<LohasListInfo> onGetListDataCallback, int page,int id ) {
		super(onGetListDataCallback, page);
		this.id = id;
	}

	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		// The id is added here, and the parent call then adds page, so both parameters are sent.
		params.put("id", id+"");
		return super.getParams(params);
	}
	
	@Override
	public String getMethod() {
		return "showList";
	}

}
