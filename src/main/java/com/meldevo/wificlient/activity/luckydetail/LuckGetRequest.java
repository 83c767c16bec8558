/*
 * Fetches the lucky-draw list by calling the "luckyDetail" method through MeldevoHttpAsyncRequest,
 * without AES when built with a callback, and passes the parameters through unchanged. The JSON
 * reply becomes a list of LuckListRestlt handed to the OnGetListDataCallback along with a result
 * code and a finished flag.
 */
package com.meldevo.wificlient.activity.luckydetail;

import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.entity.LuckListRestlt;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckGetRequest extends MeldevoHttpAsyncRequest{
	
	private OnGetListDataCallback<LuckListRestlt> onGetListDataCallback;


	public LuckGetRequest(boolean isAESEncode) {
		super(isAESEncode);
	}
	
	public LuckGetRequest(
        OnGetListDataCallback<LuckListRestlt> onGetListDataCallback) {
    super(false);
    this.onGetListDataCallback = onGetListDataCallback;
}

	
	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		return params;
	}

    @Override
    public String getMethod() {
       return "luckyDetail";
    }

	@Override
	public void onException(Exception exception) {
           // A failed request reports code -100 with the finished flag set and no list, so callers
           // handle it like any state other than 1.
           onGetListDataCallback.onGetDataCallback(-100, true, null);
	}

	@Override
	public void onHandlerResult(JSONObject json) throws Exception {
		
		int state = json.getInt("state");
        if (state == 1) {
            // A reply without isfinish counts as finished, since the default 1 makes isFinish == 1
            // true.
            int isFinish = json.optInt("isfinish", 1);
            // The data field is read as text and parsed again as a JSON array before each element
            // is mapped to LuckListRestlt.
            JSONArray dataArray = new JSONArray(json.getString("data"));
            List<LuckListRestlt> result = JSONUtils.changeJsonArray(dataArray, LuckListRestlt.class);
            onGetListDataCallback.onGetDataCallback(1, isFinish == 1, result);
        } else {
            // Any state other than 1 is passed on as the result code, with no list.
            onGetListDataCallback.onGetDataCallback(state, true, null);
        }
	}

}
