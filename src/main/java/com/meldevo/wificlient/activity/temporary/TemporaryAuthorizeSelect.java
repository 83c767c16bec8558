/*
 * A manager for the temporary authorization list. It keeps the list as a JSON string in
 * application settings and queries the server method "tmpAuthorizeSelect" for a fresh copy.
 * getTemporaryAuthorizeInfo posts the user's uid. On HTTP 200 with state 1 it parses the data,
 * serializes it again and overwrites the cache, and only then calls the listener. getAuthorInfos
 * reads that cache, so it returns the refreshed list only once the listener has run.
 */
package com.meldevo.wificlient.activity.temporary;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoAsyncHttpClient;
import com.meldevo.wificlient.common.http.StringResponseHandler;
import com.meldevo.wificlient.entity.TemporaryAuthorInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权锁列表
 */
public class TemporaryAuthorizeSelect extends BaseManager {
    public TemporaryAuthorizeSelect(MyApplication myApplication) {

        super(myApplication);

    }

    /**
     * 保存授权列表
     */
    public void putAuthData(String authData) {
        this.getMyApplication().putSetting("key_auth_temporary_data", authData);
    }

    /**
     * 获取临时授权列表
     */
    private String getAuthData() {

        // The "[]" default means getAuthorInfos yields an empty list before anything has been
        // saved.
        return this.getMyApplication().getSetting("key_auth_temporary_data", "[]");

    }

    /**
     * 查询
     */
    public void getTemporaryAuthorizeInfo(
            final OnResultListener onResultListener) {

        String method = "tmpAuthorizeSelect";

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", getUserInfo().getUid());

        MeldevoAsyncHttpClient.post(method, params, new StringResponseHandler() {

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                onResultListener.onResult(-100);
            }

            private void handlerData(String data) {

                // Parsing and then serializing again means the cache holds the form that
                // toJSONArray writes, not the raw server text.
                List<TemporaryAuthorInfo> webAuthorInfos = TemporaryAuthorInfo.create(data);
                String authData = TemporaryAuthorInfo.toJSONArray(webAuthorInfos);
                putAuthData(authData);

            }

            @Override
            public void onResult(int statusCode, String content) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(content);
                        int state = jsonObject.getInt("state");

                        if (state == 1) {
                            handlerData(jsonObject.getString("data"));
                        }
                        // The server's state is passed on as it is, so callers may receive 0 or
                        // other codes as well as 1; only state 1 updates the cache.
                        onResultListener.onResult(state);

                    } catch (JSONException e) {
                        // A body that is not valid JSON, or lacks "state" or "data", is routed
                        // through onError and reported as -100.
                        onError(e);
                    }
                } else {
                    onResultListener.onResult(-100);
                }
            }

        });
    }

    public List<TemporaryAuthorInfo> getAuthorInfos() {
        // The cache is parsed again on every call, so each call returns a new list built from the
        // JSON saved last.
        return TemporaryAuthorInfo.create(getAuthData());
    }
}
