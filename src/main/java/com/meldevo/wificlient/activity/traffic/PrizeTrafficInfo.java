/*
 * Request that sends the id stored by LuckTrafficInfo with the method string "getPrize". Each
 * handled response clears the key_luck setting. When the response state is 1, the is_lucky field
 * inside "data" picks 5 (won) or 4 (not won). Any other state, or an exception, reports -4.
 */
package com.meldevo.wificlient.activity.traffic;

import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.entity.LockInfoId;

import java.util.Map;

import org.json.JSONObject;

public class PrizeTrafficInfo extends MeldevoHttpAsyncRequest {

    public PrizeTrafficInfo(boolean isAESEncode) {
        super(isAESEncode);
    }

    private OnResultListener onResultListener;

    public PrizeTrafficInfo(OnResultListener onResultListener) {
        super(false);
        this.onResultListener = onResultListener;
    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        // Reads whatever id the last successful LuckTrafficInfo response stored.
        params.put("id", LockInfoId.getId());
        return params;
    }

    @Override
    public String getMethod() {
        return "getPrize";
    }

    @Override
    public void onException(Exception ex) {
        onResultListener.onResult(-4);
    }

    @Override
    public void onHandlerResult(JSONObject jsonObject) throws Exception {
        int state = jsonObject.getInt("state");
        // This is cleared before state is checked, so both success and failure responses reset it,
        // but onException does not.
        MyApplication.getInstance().putSetting("key_luck", "");
        if (state == 1) {
            String data = jsonObject.optString("data");
            // data holds JSON object text; optString gives "" when it is missing, and new
            // JSONObject("") throws before any result is reported.
            JSONObject subData = new JSONObject(data);
            // Only the string "1" counts as won; any other value, including a missing key, gives
            // 4.
            if (subData.optString("is_lucky").equals("1")) {
                // 已中奖
                onResultListener.onResult(5);
            }
            else {
                // 没中奖
                onResultListener.onResult(4);
            }
        }
        else {
            onResultListener.onResult(-4);
        }
    }
}
