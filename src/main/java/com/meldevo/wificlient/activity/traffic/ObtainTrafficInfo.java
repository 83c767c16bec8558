/*
 * Request that sends coordinates as "lng" and "lat" strings with the method string "trafficInfo".
 * When the response state is 1, the "data" text is parsed into TrafficInfo objects through
 * JSONUtils. The list goes to the callback with code 1 and a finished flag. For any other state,
 * or an exception, the callback gets -100, finished true and a null list.
 */
package com.meldevo.wificlient.activity.traffic;

import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.entity.TrafficInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtainTrafficInfo extends MeldevoHttpAsyncRequest {

    public ObtainTrafficInfo(boolean isAESEncode) {
        super(isAESEncode);
    }

    double mLatitude;
    double mLongitude;
    private OnGetListDataCallback<TrafficInfo> onGetListDataCallback;

    public ObtainTrafficInfo(double Latitude, double Longitude, OnGetListDataCallback<TrafficInfo> onGetListDataCallback) {
        super(false);
        this.mLatitude = Latitude;
        this.mLongitude = Longitude;
        this.onGetListDataCallback = onGetListDataCallback;
    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        // Doubles become strings by concatenation, e.g. 116.4 gives "116.4".
        params.put("lng", mLongitude+"");
        params.put("lat", mLatitude+"");
        return params;
    }

    @Override
    public String getMethod() {
        return "trafficInfo";
    }

    @Override
    public void onException(Exception ex) {
        // The list is null here, so callbacks must check for null whenever the code is not 1.
        onGetListDataCallback.onGetDataCallback(-100, true, null);
    }

    @Override
    public void onHandlerResult(JSONObject jsonObject) throws Exception {
        int state = jsonObject.getInt("state");
        if (state == 1) {
            // A missing isfinish counts as 1, so the list is reported as finished unless the
            // server sends another value.
            int isFinish = jsonObject.optInt("isfinish", 1);
            // getString throws if data is missing, and the JSONArray constructor throws if the
            // text is not a JSON array.
            JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
            List<TrafficInfo> result = JSONUtils.changeJsonArray(dataArray, TrafficInfo.class);
            onGetListDataCallback.onGetDataCallback(1, isFinish == 1, result);
        }
        else {
            onGetListDataCallback.onGetDataCallback(-100, true, null);
        }
    }
}
