/*
 * An asynchronous request that asks the server method "delWifiKey" to delete one temporary
 * authorization by its id. The caller's listener gets 1 when the response has state 1, and -100
 * for any other state or for a request exception.
 */
package com.meldevo.wificlient.activity.temporary;

import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 删除临时授权
 */
public class DeleteTemporaryInfo extends MeldevoHttpAsyncRequest {
    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        // The int id is sent as its decimal text, for example 42 becomes "42".
        params.put("id", unluckid + "");

        return params;
    }

    @Override
    public String getMethod() {
        return "delWifiKey";
    }

    private OnResultListener onResultListener;


    int unluckid;

    public DeleteTemporaryInfo(boolean isAESEncode) {
        super(isAESEncode);

    }

    /**
     * This constructor passes false to the base request and stores the id and listener that
     * getParams and the result handlers use.
     */
    public DeleteTemporaryInfo(int id, OnResultListener onResultListener) {
        super(false);
        this.unluckid = id;
        this.onResultListener = onResultListener;
    }

    @Override
    public void onException(Exception e) {
        onResultListener.onResult(-100);
    }

    @Override
    public void onHandlerResult(JSONObject jsonObject) throws Exception {
        int state = jsonObject.getInt("state");

        if (state == 1) {
            onResultListener.onResult(1);
        } else {
            onResultListener.onResult(-100);
        }
    }

}
