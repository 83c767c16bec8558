/*
 * Request that posts "lng", "lat" and an integer traffic "state" code with the method string
 * "postTrafficInfo". The listener gets 1 when the response state is 1, and -100 for any other
 * state or when onException runs.
 */
package com.meldevo.wificlient.activity.traffic;

import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;

import java.util.Map;

import org.json.JSONObject;

public class SubmitTrafficInfo extends MeldevoHttpAsyncRequest {

    double mLatitude;
    double mLongitude;
    /**
     * Stays 0 when the boolean constructor is used.
     */
    private int trafficState = 0 ;
    private OnResultListener onResultListener;

    public SubmitTrafficInfo(double Latitude, double Longitude, int trafficState,OnResultListener onResultListener ) {
        super(false);
        this.trafficState = trafficState;
        this.mLatitude = Latitude;
        this.mLongitude = Longitude;
        this.onResultListener = onResultListener;
    }

    public SubmitTrafficInfo(boolean isAESEncode) {
        super(isAESEncode);
    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        params.put("lng", mLongitude+"");
        params.put("lat", mLatitude+"");
        // This outgoing state is the caller's traffic code, separate from the state field read
        // back from the response.
        params.put("state", trafficState+"");
        return params;
    }

    @Override
    public String getMethod() {
        return "postTrafficInfo";
    }

    @Override
    public void onException(Exception ex) {
        onResultListener.onResult(-100);
    }

    @Override
    public void onHandlerResult(JSONObject jsonObject) throws Exception {
        // getInt throws if the response lacks a numeric state, and the exception leaves this
        // method as declared.
        int state = jsonObject.getInt("state");
        if (state == 1) {
            onResultListener.onResult(1);
        }
        else {
            onResultListener.onResult(-100);
        }
    }
}
