/*
 * Requests one page of categories under parent fid through "categoryGet" and delivers them as
 * (state, finished, items). On state 1 it turns the "data" array into CategoryInfo objects and
 * treats a missing "isfinish" as finished. Any other state, or an exception reported as -100,
 * delivers a finished, null list.
 */
package com.meldevo.wificlient.app.core.requester;

import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.entity.CategoryInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryGetRequest extends MeldevoHttpAsyncRequest{

	private OnGetListDataCallback<CategoryInfo> onGetListDataCallback;
	private int page = 0;
	private int fid;

	/**
	 * 分类列表异步请求
	 * 
	 * @param fid
	 * @param page
	 * @param onGetListDataCallback
	 */
	public CategoryGetRequest(int fid, int page,
			OnGetListDataCallback<CategoryInfo> onGetListDataCallback) {
		super(false);
		this.fid = fid;
		this.page = page;
		this.onGetListDataCallback = onGetListDataCallback;
	}

	@Override
	public void onException(Exception exception) {
		exception.printStackTrace();
		onGetListDataCallback.onGetDataCallback(-100,
				true, null);
	}

	@Override
	public void onHandlerResult(JSONObject jsonObject) throws Exception {
		int result = jsonObject.getInt("state");
		if (result == 1) {
			int finish = jsonObject.optInt("isfinish", 1);// 如果没有该字段默认为已完成

			JSONArray dataArray = new JSONArray(jsonObject.getString("data"));

			List<CategoryInfo> categoryInfos = JSONUtils.changeJsonArray(dataArray,
					CategoryInfo.class);

			// Only an isfinish equal to 1 counts as finished; for example, isfinish 0 gives false,
			// so more pages remain.
			onGetListDataCallback.onGetDataCallback(1, finish == 1, categoryInfos);
		} else {
			onGetListDataCallback.onGetDataCallback(result, true, null);
		}
	}

	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		// Both values are sent as decimal strings; for example, fid 3 and page 2 become "3" and
		// "2".
		params.put("fid", fid + "");
		params.put("page", page + "");
		return params;
	}

	@Override
	public String getMethod() {
		return "categoryGet";
	}

}
