/*
 * Fetches one page of life-circle entries for an id through "showList", the same method name
 * LohasListRequest uses, but parses the reply itself. A success state yields StaticlifeInfo items,
 * with a missing isfinish taken as finished. Any other state, or an exception reported as -100,
 * yields a finished, null list.
 */
package com.meldevo.wificlient.app.core.requester;

import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.entity.StaticlifeInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取乐活圈
 * 
 *
 */
public class StaticLifeGetRequest extends MeldevoHttpAsyncRequest{

	private OnGetListDataCallback<StaticlifeInfo> onGetListDataCallback;
	private int page = 0;
	// xiaoqu对应的ID
	private int id;

	/**
	 * 获取静态生活圈
	 * 
	 * @param id
	 * @param page
	 * @param onGetListDataCallback
	 */
	public StaticLifeGetRequest(int id, int page,
			OnGetListDataCallback<StaticlifeInfo> onGetListDataCallback) {
		super(false);
		this.id = id;
		this.page = page;
		this.onGetListDataCallback = onGetListDataCallback;
	}

	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		// Sends id and page as decimal strings; for example, id 7 and page 0 become "7" and "0".
		params.put("id", id + "");
		params.put("page", page + "");
		return params;
	}

	@Override
	public String getMethod() {
		return "showList";
	}

	@Override
	public void onException(Exception exception) {
		// Unlike the other requests here, the exception is not printed; it is only reported as
		// -100.
		onGetListDataCallback.onGetDataCallback(-100,
				true, null);
	}

	@Override
	public void onHandlerResult(JSONObject jsonObject) throws Exception {
		int result = jsonObject.getInt("state");
		if (result == 1) {

			JSONArray dataArray = new JSONArray(jsonObject.getString("data"));

			List<StaticlifeInfo> staticlifeInfos = JSONUtils.changeJsonArray(dataArray,
					StaticlifeInfo.class);

			// 没有isfinish字段时算作已完成
			onGetListDataCallback.onGetDataCallback(1, jsonObject.optInt("isfinish", 1) == 1, staticlifeInfos);

		} else {
			onGetListDataCallback.onGetDataCallback(result, true, null);
		}

	}

}
