/*
 * Connects the phone to an open (passwordless) Wi-Fi network by name. autoConnect starts a scan on
 * a background task, then on the UI thread looks the name up ignoring case, turning Wi-Fi on if it
 * is off. It hands the match to connectToNoPasswordNet, which reuses a saved profile or adds an
 * open one and enables it. One attempt is tracked at a time through onResultListener and
 * willConnectSSID; it ends when onNetStateChange sees the target SSID or when the main-thread
 * timeout fires, and callResult reports and resets either way.
 */
package com.meldevo.wificlient.app.core.unlock;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.common.thread.AsyncResult;
import com.meldevo.wificlient.common.thread.XingAsyncTask;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * @Desp 智能连接WiFi（如果WiFi未启动，则自动打开WiFi，并自动连接到指定的SSID）
 */
public class WifiConnecter {
    /**
     * Result codes; only STATE_CONNECTED is a success.
     */
    public static final int STATE_CONNECTED = 1;// 已连接
    public static final int ERROR_NO_CONNECTED = -1;// 连接时异常
    public static final int ERROR_WIFI_CLOSE = -2;// WiFi被人为关闭
    public static final int ERROR_TIME_OUT = -3;// 连接超时
    public static final int MAX_WILL_CONNECTED = -4;// 扫描结果中没有指定的WiFi

    /**
     * Time allowed after enableNetwork before ERROR_TIME_OUT is reported: 10 000 ms.
     */
    private static final long WIFI_TIME_OUT = 10 * 1000;// WiFi连接超时时间
    private WifiManager wifiManager;
    private OnResultListener onResultListener; // WiFi连接结果回调器
    private String willConnectSSID;// 将要连接的WiFi的SSID
    Context mContext;
    /**
     * Main-looper handler, so the timeout and its callResult run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            callResult(ERROR_TIME_OUT);
        }
    };

    public WifiConnecter(Context context) {
        this.mContext = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 扫描附近的WiFi，并自动连接到指定SSID的无密码WiFi
     */
    public void autoConnect(final String ssid, final OnResultListener onResultListener) {
        class ScanAndConnectTask extends XingAsyncTask<Void> {
            @Override
            protected AsyncResult<Void> runOnBackground(AsyncResult<Void> asyncResult) {
                wifiManager.startScan();
                return super.runOnBackground(asyncResult);
            }

            @Override
            protected void runOnUiThread(AsyncResult<Void> asyncResult) {
                // Reads the scan results the system holds when the background step returns.
                ScanResult scanResult = getScanResult(ssid);
                if (scanResult == null) {
                    // Reported straight to the listener without callResult, so no attempt state is
                    // set or cleared.
                    onResultListener.onResult(MAX_WILL_CONNECTED);
                } else {
                    connectToNoPasswordNet(scanResult.SSID, onResultListener);
                }
            }

        }
        new ScanAndConnectTask().execute();
    }

    public void autoConnect(final OnResultListener onResultListener) {
        autoConnect("", onResultListener);
    }

    /**
     * 从扫描返回的WiFi信息中获取指定的WiFi信息
     */
    private ScanResult getScanResult(String ssid) {
        // Side effect: looking up a network turns Wi-Fi on when it is off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);// 如果WiFi为关闭状态，则开启WiFi
        }
        List<ScanResult> scanResults = wifiManager.getScanResults();
        ScanResult result = null;
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                // A case-insensitive exact match. The plain autoConnect passes "", which matches
                // nothing, not even a hidden network.
                if (!ssid.isEmpty() && scanResult.SSID.toLowerCase(Locale.getDefault()).equals(ssid.toLowerCase(Locale.getDefault()))
                        ) {
                    result = scanResult;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * 连接到指定的WiFi
     * 连接前需要WIFI状态处于打开状态
     */
    public void connectToNoPasswordNet(String SSID, OnResultListener onResultListener) {
        // Only one connection can be in progress at a time. The listener is set until callResult
        // reports and clears it; a second caller meanwhile gets ERROR_NO_CONNECTED.
        if (this.onResultListener != null) {
            onResultListener.onResult(ERROR_NO_CONNECTED);
            return;
        }
        Log.d("dxy", SSID);
        this.onResultListener = onResultListener;
        this.willConnectSSID = SSID;
        int netId;// 连接网络的Id
        WifiConfiguration config = getWifiConfiguration(SSID);
        if (config == null) {// 如果之前没有连接过密码为空的这个WiFi，则需要先添加网络并且获取到netId
            config = getNoPasswordWifiConfig(SSID);
            // addNetwork returns -1 when the profile cannot be added.
            netId = wifiManager.addNetwork(config);
        } else {
            netId = config.networkId;
        }
        if (netId == -1) {
            // Goes through callResult because the listener was already stored above; that clears
            // it for the next attempt.
            callResult(ERROR_NO_CONNECTED);
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            // 如果wifi无法使用
            callResult(ERROR_WIFI_CLOSE);
            return;
        }
        // 第二个参数，是指连接当前添加指定wifi的同时是否关闭其他的wifi
        if (wifiManager.enableNetwork(netId, true)) {
            // Success here only means the request was accepted. The attempt completes in
            // onNetStateChange, or when timeoutTask fires after WIFI_TIME_OUT.
            handler.postDelayed(timeoutTask, WIFI_TIME_OUT);
        } else {
            callResult(ERROR_NO_CONNECTED);
        }
    }

    /**
     * 网络连接状态变化时调用
     */
    public void onNetStateChange() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The quotes the system puts around the SSID are stripped, then the whole name must match
        // the one held in willConnectSSID.
        if (wifiInfo != null && willConnectSSID != null && CheckWifiSignalManager.replaceSSID(wifiInfo.getSSID())
                .toLowerCase(Locale.getDefault()).equals(willConnectSSID.toLowerCase(Locale.getDefault()))) {
            handler.removeCallbacks(timeoutTask);
            callResult(STATE_CONNECTED);
        }
    }

    /**
     * 回调连接结果并重置
     */
    private void callResult(int result) {
        // The null check makes whichever of timeout or connect notice comes second a no-op, so the
        // listener hears one code per attempt.
        if (onResultListener != null) {
            onResultListener.onResult(result);
            onResultListener = null;
            willConnectSSID = null;

        }
    }

    private WifiConfiguration getNoPasswordWifiConfig(String SSID) {
        WifiConfiguration config = new WifiConfiguration();
        // Saved profiles hold the SSID in double quotes, and getWifiConfiguration compares in the
        // same form.
        config.SSID = "\"" + SSID + "\"";
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);// 允许无需验证算法,激活等待
        config.status = WifiConfiguration.Status.ENABLED;// 设置Status为ENABLED，wifi自动给设置为Disabled
        // No key management: an open network with no password.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }
    /**
     * 从已配置的网络中取出ssid匹配的Configuration
     */
    private WifiConfiguration getWifiConfiguration(String SSID) {
        WifiConfiguration result = null;
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();//获取当前已保存的WIFI连接列表
        // null while Wi-Fi is off or still starting: no saved profile to reuse
        if (wifiConfigurations == null) {
            return null;
        }
        for (WifiConfiguration wifiConfig : wifiConfigurations) {
            Log.d("dxy","存在SSID"+wifiConfig);
            // Exact, case-sensitive comparison with the quoted name, so a saved profile whose name
            // differs only in letter case is not reused, and a new one is added.
            if (wifiConfig.SSID.equals("\"" + SSID + "\"")) {//根据SSID对比已保存wifi列表中的wifi
                Log.d("dxy","存在SSID");
                result = wifiConfig;
                break;
            }
        }
        return result;
    }
}
