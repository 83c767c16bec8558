/*
 * Request with no extra parameters and the method string "luckyTraffic". When the response state
 * is 1 it reports 3, stores the returned id in LockInfoId and sets the setting key_luck to "1";
 * PrizeTrafficInfo later sends that id and clears the setting. Any other state, or an exception,
 * reports -3.
 */
package com.meldevo.wificlient.activity.traffic;

import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.entity.LockInfoId;

import java.util.Map;

import org.json.JSONObject;

public class LuckTrafficInfo extends MeldevoHttpAsyncRequest {

    public LuckTrafficInfo(boolean isAESEncode) {
        super(isAESEncode);
    }

    private OnResultListener onResultListener;

    public LuckTrafficInfo(OnResultListener onResultListener) {
        super(false);
        this.onResultListener = onResultListener;
    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        // Adds nothing; the map is returned as given.
        return params;
    }

    @Override
    public String getMethod() {
        return "luckyTraffic";
    }

    @Override
    public void onException(Exception ex) {
        onResultListener.onResult(-3);
    }

    @Override
    public void onHandlerResult(JSONObject jsonObject) throws Exception {
        int state = jsonObject.getInt("state");
        if (state == 1) {
            // The listener runs before the id is stored, so code that reads LockInfoId
            // synchronously on 3 still sees the previous id.
            onResultListener.onResult(3);
            // optString yields "" when id is absent, so an empty id can be stored.
            String id = jsonObject.optString("id");
            LockInfoId.setId(id);
            MyApplication.getInstance().putSetting("key_luck", "1");
        }
        else {
            onResultListener.onResult(-3);
        }

    }
}
