/*
 * An asynchronous request that asks the server method "tmpAuthorize" to grant a user a temporary
 * authorization on one lock. It sends u_id, d_id and an empty lost_time. The caller's listener
 * gets 1 when the response has state 1, and -100 for any other state or for a request exception.
 */
package com.meldevo.wificlient.activity.temporary;

import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 添加临时授权
 */
public class SubmitUnluckInfo extends MeldevoHttpAsyncRequest {

    private String userId;
    private String unluckId;
    private long mTime;
    private OnResultListener onResultListener;

    public SubmitUnluckInfo(boolean isAESEncode) {
        super(isAESEncode);
    }

    /**
     * Passes false to the base request and stores the values that getParams sends and the listener
     * that the result handlers call.
     */
    public SubmitUnluckInfo(long mTime, String unluckId, String userId, OnResultListener onResultListener) {
        super(false);
        this.userId = userId;
        this.unluckId = unluckId;
        this.mTime = mTime;
        this.onResultListener = onResultListener;

    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        params.put("u_id", userId);
        params.put("d_id", unluckId);
        // lost_time is always sent as an empty string.
        params.put("lost_time", "");
        return params;
    }

    @Override
    public String getMethod() {

        return "tmpAuthorize";
    }

    @Override
    public void onException(Exception e) {
        onResultListener.onResult(-100);
    }

    @Override
    public void onHandlerResult(JSONObject jsonObject) throws Exception {
        // Any state other than 1 is reduced to -100, so the caller cannot tell one server error
        // from another.
        int state = jsonObject.getInt("state");

        if (state == 1) {
            onResultListener.onResult(1);
        } else {
            onResultListener.onResult(-100);
        }

    }

}
