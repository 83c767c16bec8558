/*
 * Request that sends an id under "id" with the method string "reportTrafficError". It reports the
 * outcome through a result listener: 6 when the response state is 1, and -100 for any other state
 * or when onException runs.
 */
package com.meldevo.wificlient.activity.traffic;

import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;

import java.util.Map;

import org.json.JSONObject;

public class CorrectTrafficInfo extends MeldevoHttpAsyncRequest {

    public CorrectTrafficInfo(boolean isAESEncode) {
        super(isAESEncode);
    }

    private String id;
    private OnResultListener onResultListener;

    public CorrectTrafficInfo(String id,
                              OnResultListener onResultListener) {
        // Passes false to the base constructor, which is the flag the other constructor takes as
        // isAESEncode.
        super(false);
        this.id = id;
        this.onResultListener = onResultListener;
    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        params.put("id", id);
        return params;
    }

    @Override
    public String getMethod() {
        return "reportTrafficError";
    }

    @Override
    public void onException(Exception ex) {
        onResultListener.onResult(-100);
    }

    @Override
    public void onHandlerResult(JSONObject jsonObject) throws Exception {
        // getInt throws if state is missing or not numeric, and the exception leaves this method
        // as declared.
        int state = jsonObject.getInt("state");
        if (state == 1) {
            onResultListener.onResult(6);
        }
        else {
            onResultListener.onResult(-100);
        }
    }
}
