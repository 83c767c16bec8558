/*
 * Stores this app's lock authorisations and runs the steps that write a key to a lock over Wi-Fi.
 * Authorisation records are kept as a JSON array string in the setting key_auth_code_data.
 * refreshAuthKey replaces that string from the server while keeping each record's local state, and
 * a successful lock write marks its record as matched. Before any lock task runs, isConnectLock
 * needs the current SSID to match the saved key_ssid and the DHCP gateway to equal SERVERIP.
 * Server calls report outcome codes through OnResultListener, with -100 for transport or parse
 * failures.
 */
package com.meldevo.wificlient.app.core.unlock;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoAsyncHttpClient;
import com.meldevo.wificlient.common.thread.SingleThreadPool;
import com.meldevo.wificlient.common.util.StringUtils;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteLockManager extends BaseManager {

    /**
     * 默认wifi断开距离
     */
    public final static String DEFAULT_WIFI_DISTANCE = "40";
    public final static int PORT = 9877;
    /**
     * Address that the connected network's DHCP gateway must equal for isConnectLock to report the
     * lock as reached.
     */
    public final static String SERVERIP = "10.10.10.254";

    /**
     * The match task and the write task are both handed to this one pool, so both lock requests go
     * through the same executor.
     */
    private SingleThreadPool singleThreadPool = new SingleThreadPool();

    private WifiManager wifiManager;


    public WriteLockManager(MyApplication myApplication) {
        super(myApplication);
        wifiManager = (WifiManager) getMyApplication().getSystemService(Context.WIFI_SERVICE);


    }

    /**
     * 获取授权数据（JSON Str）
     */
    private String getAuthData() {
        return getMyApplication().getSetting("key_auth_code_data", "[]");
    }

    /**
     * 存储授权数据（JSON Str）
     */
    public void putAuthData(String authData){
        getMyApplication().putSetting("key_auth_code_data",authData);
    }

    /**
     *  获取授权信息
     */
    public List<AuthorInfo> getAuthorInfos(){
        return AuthorInfo.create(getAuthData());
    }

    /**
     * 是否授权
     */
    public boolean isAuth(){
        // True whenever any string is stored, and false once refreshAuthKey stores an empty string
        // after a server state of 0.
        return  !StringUtils.isEmpty(getAuthData());
    }

    /**
     * 获取当前连接的WIFIMAC地址
     */
    public String getWifiMac() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String mac = "";
        if (wifiInfo != null) {
            String bssid = wifiInfo.getBSSID();
            // Stays empty when no access point is reported; otherwise it holds the BSSID
            // upper-cased with the default locale.
            mac = bssid != null ? bssid.toUpperCase(Locale.getDefault()) : "";
        }
        return mac;
    }

    /**
     * 获取本机WIFI MAC地址
     */
    public String getLocalWifiMac() {
        String mac = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            mac = wifiInfo.getMacAddress();
        }
        return mac;
    }

    /**
     * 获取当前WIFI的网关IP地址。
     */
    public String getWifiIp() {
        DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
        // This is the gateway address, not this device's own address, and isConnectLock compares
        // it with SERVERIP.
        return long2ip(dhcpinfo.gateway);
    }

    private String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }


    /**
     * 判断是否连接到热点
     * @return true 已连接 | false 未连接
     */
    public boolean isConnectLock() {

        /** 判断连接wifi */
        // 锁的SSID：授权界面选锁时存入设置key_ssid
        String ssid = getMyApplication().getSetting("key_ssid", "");

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // An exact case-insensitive SSID match and, in the next branch, a contained match both
        // lead to the same gateway check. The looser match accepts an SSID with extra characters
        // around the saved name, such as the quotes Android puts around SSIDs.
        if (wifiInfo != null && wifiInfo.getSSID().toLowerCase(Locale.getDefault()).equals(ssid.toLowerCase(Locale.getDefault()))) {
            if (!getWifiIp().equals(SERVERIP)) {
                return false;
            }
        } else if (wifiInfo != null && wifiInfo.getSSID().toLowerCase(Locale.getDefault()).contains(ssid.toLowerCase(Locale.getDefault()))) {
            if (!getWifiIp().equals(SERVERIP)) {
                return false;
            }
        } else {
            // Reached when there is no connection info or the SSID does not contain the saved lock
            // name.
            return false;
        }


        return true;
    }





    public void onNetChange() {

    }


    /**
     * 是否绑定MAC
     */
    public boolean isBindMac(){
       // Reads the flag that bindMac writes after a state of 1 or 0; any stored text other than
       // "true" counts as unbound.
       return  getMyApplication().getSetting("key_is_bind_mac","false").equals("true");
    }

    /**
     * 执行MAC绑定
     */
    public void bindMac(final OnResultListener onResultListener){
        // Sends this device's own Wi-Fi MAC, not the access point's BSSID.
        String localWifiMac = getLocalWifiMac();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mac", localWifiMac);
        MeldevoAsyncHttpClient.post("macSet", params, new MeldevoAsyncHttpClient.AESResponseHandler() {

            @Override
            public void onError(Exception e) {
                onResultListener.onResult(-100);
            }

            @Override
            public void onAESResult(int httpCode, String content) {
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int state = jsonObject.getInt("state");
                        // Only states 1 and 0 record the binding, but every parsed state is passed
                        // on to the listener.
                        if( state == 1 || state == 0)
                            getMyApplication().putSetting("key_is_bind_mac","true");
                        onResultListener.onResult(state);
                    } catch (JSONException e) {
                        // Malformed JSON or a missing state field is handled like a network error
                        // and gives -100.
                        onError(e);
                    }
                } else {
                    onResultListener.onResult(-100);
                }
            }
        });
    }


    /**
     * 刷新授权钥匙数据
     */
    public void refreshAuthKey(final OnResultListener onResultListener){
        Map<String, String> params = new HashMap<String, String>();
        // The uid comes from the user info that BaseManager holds.
        params.put("uid", getUserInfo().getUid());
        MeldevoAsyncHttpClient.post("keysGet", params, new MeldevoAsyncHttpClient.AESResponseHandler() {

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                onResultListener.onResult(-100);
            }

            @Override
            public void onAESResult(int httpCode, String content) {

                if (httpCode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int state = jsonObject.getInt("state");
                        // State 1 merges the server list into storage and state 0 wipes it. Any
                        // other state leaves storage unchanged and is only reported.
                        if(state == 1){
                              handlerData(jsonObject.getString("data"));
                        }else if(state == 0){
                            //清空数据
                            putAuthData("");
                        }
                        onResultListener.onResult(state);
                    } catch (JSONException e) {
                        onError(e);
                    }
                } else {
                    onResultListener.onResult(-100);
                }
            }

            // The server list becomes the stored list, but each entry takes the state of the local
            // record with the same id. With local id 5 marked matched and server ids 5 and 7, the
            // stored list keeps 5 as matched, keeps 7 as the server sent it, and drops any record
            // found only locally.
            private void handlerData(String data) {
                List<AuthorInfo> localInfos = getAuthorInfos();
                List<AuthorInfo> webInfos = AuthorInfo.create(data);
                for (AuthorInfo webInfo : webInfos) {
                    for (AuthorInfo localInfo : localInfos) {
                        if(localInfo.getId() == webInfo.getId()){
                            webInfo.setState(localInfo.getState());
                        }
                    }
                }
                String jsonArray = AuthorInfo.toJSONArray(webInfos);
                // 更新数据
                putAuthData(jsonArray);
            }
        });
    }

    /**
     * 执行匹配和写锁操作（整个流程执行）
     */
    public void requestMarchAndWriteLock(final AuthorInfo authorInfo, final OnResultListener onResultListener){

        // Checked before anything is sent, so no task starts while the phone is off the lock's
        // network.
        if(!isConnectLock()){
            onResultListener.onResult(-111); //wifi未连接
            return;
        }

        // Matching runs first. Only a result of 1 starts the write; every other result goes
        // straight to the caller.
        final RequestMatchLockTask requestMatchLockTask = new RequestMatchLockTask(authorInfo, new OnResultListener() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    requestWriteLock(authorInfo, onResultListener);
                } else {
                    onResultListener.onResult(result);
                }
            }

            private void requestWriteLock(final AuthorInfo authorInfo, final OnResultListener onResultListener) {
                RequestWriteLockTask requestWriteLockTask = new RequestWriteLockTask(authorInfo, new OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        // Result 2 means the write succeeded. The state is set both on the
                        // caller's object and on the stored record with the same id, then saved,
                        // so the next getAuthorInfos call returns it.
                        if (result == 2) {
                            /**
                             * 更新状态
                             */
                            authorInfo.setState(AuthorInfo.STATE_HAVE_MATCHING);
                            List<AuthorInfo> authorInfos = getAuthorInfos();
                            for (AuthorInfo info : authorInfos) {
                                if(info.getId() == authorInfo.getId()){
                                    info.setState(AuthorInfo.STATE_HAVE_MATCHING);
                                    break;
                                }
                            }
                            putAuthData(AuthorInfo.toJSONArray(authorInfos));

                        }
                        onResultListener.onResult(result);
                    }
                });
                requestWriteLockTask.execute(singleThreadPool);
            }
        });
        requestMatchLockTask.execute(singleThreadPool);
    }


}
