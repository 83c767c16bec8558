/*
 * Wraps the phone's Wi-Fi state and the stored key list for lock access. Authorization entries are
 * parsed from the "key_auth_code_data" setting on every call, and scan results, the connected
 * SSID, the BSSID and the DHCP gateway are checked against them. startAutoUnLock and
 * connectedNetWork first make sure the phone is on a lock network, using WifiConnecter when
 * needed. unlock then picks the key whose MAC equals the connected BSSID and queues an open-lock
 * task. Each of the three listener lists collects callers while an operation runs; the matching
 * on...Result method delivers one code to all of them and empties the list.
 */
package com.meldevo.wificlient.app.core.unlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.meldevo.owificlient.Config;
import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.common.thread.SingleThreadPool;
import com.meldevo.wificlient.common.util.StringUtils;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 开锁管理器（对WiFi相关的操作进行了一些封装）
 */
public class UnLockManager extends BaseManager {

    public static final String DEFAULT_WIFI_DISTANCE = "40";// 默认WiFi距离
    /**
     * Gateway address a lock network must hand out; isConnectLock(String) compares getWifiIp()
     * with it.
     */
    public static final String SERVERIP = "10.10.10.254";
    public static final int PORT = 9877;

    /**
     * True from the start of an auto-unlock run until onAutoUnLockResult; while set, further
     * startAutoUnLock calls only queue their listener.
     */
    private boolean isAutoUnlocking = false;
    /**
     * Same guard for connectedNetWork, cleared again by onNetWorkResult.
     */
    private boolean isChangeNetWork = false;
    /**
     * Waiting callers per operation: auto unlock, write lock and network change. Each list is
     * drained and cleared by its on...Result method, so a registration hears one code.
     */
    private List<OnResultListener> autoUnlockListeners = new ArrayList<>();
    private List<OnResultListener> lockInfoListeners = new ArrayList<>();
    private List<OnResultListener> netWorkListeners = new ArrayList<>();
    private SingleThreadPool singleThreadPool = new SingleThreadPool();
    private WifiConnecter wifiConnecter;
    /**
     * Built in a field initializer, which runs after super(myApplication), so getMyApplication()
     * already returns the application here.
     */
    private WriteLockManager writeLockManager = new WriteLockManager(getMyApplication());
    private WifiManager wifiManager;

    public UnLockManager(MyApplication myApplication) {
        super(myApplication);
        wifiManager = (WifiManager) getMyApplication().getSystemService(Context.WIFI_SERVICE);
        wifiConnecter = new WifiConnecter(myApplication);
    }

    private String getAuthData() {
        // Entries are reread from settings on each call; "[]" is the fallback when nothing is
        // stored.
        return getMyApplication().getSetting("key_auth_code_data", "[]");
    }

    public List<AuthorInfo> getAuthorInfos() {
        // Returns a freshly parsed list each time, so removing items from it changes nothing
        // stored.
        return AuthorInfo.create(getAuthData());
    }

    public boolean isAuth() {
        // Only checks that the stored text is non-empty; with the "[]" fallback a missing setting
        // still gives true.
        return !StringUtils.isEmpty(getAuthData());
    }

    public  String getWifiMac() {
        String wifimac = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String bssid = wifiInfo.getBSSID();
            if (bssid != null) {
                // Upper-cased so unlock() can compare it with AuthorInfo.getMac() by exact equals;
                // stays empty when there is no connection info or BSSID.
                wifimac = bssid.toUpperCase(Locale.getDefault());
            }
        }
        return wifimac;
    }

    public String getLocalWifiMac() {
        String wifimac = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            wifimac = wifiInfo.getMacAddress();
        }
        return wifimac;
    }

    public String getWifiIp() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // The DHCP gateway is the lock's address on its own network; isConnectLock(String) expects
        // it to be SERVERIP.
        return long2ip(dhcpInfo.gateway);
    }

    public String long2ip(long ip) {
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
     * 是否已经连接到锁的wifi
     *
     * @return true为已经连接到目的wifi
     */
    @SuppressLint("DefaultLocale")
    public boolean isConnectLock() {
        boolean connected = false;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Loose match: true when the connected SSID contains, ignoring case, the name of any
        // stored key, with keys lacking a name standing for Config.DEFAULT_WIFI_NAME. The quotes
        // around the SSID do not affect containment. Example: "\"Lock_01\"" matches a key named
        // "lock_01".
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            String currentSsid = wifiInfo.getSSID(); //当前连接的网络SSID
            List<AuthorInfo> authorInfos = getAuthorInfos();
            Boolean res=false;
            // With no stored keys the loop never runs and the result is false.
            for(int i=0;i<authorInfos.size();i++) {
                String ssid="";
                if(authorInfos.get(i).getSsid() != null && !authorInfos.get(i).getSsid().toLowerCase().isEmpty()) {
                    ssid = authorInfos.get(i).getSsid();
                } else {
                    ssid = Config.DEFAULT_WIFI_NAME;
                }
                if(currentSsid.toLowerCase().contains(ssid.toLowerCase())) {
                    res=true;
                    break;
                }
            }
            return res;
        }
        return connected;
    }

    /*
    * 是否已经连接到指定SSID的锁WiFi（网关IP需与SERVERIP相同）
    * */
    public boolean isConnectLock(String ssid) {
        // Stricter than isConnectLock(): the unquoted SSID must equal ssid ignoring case, and the
        // DHCP gateway must be SERVERIP; either mismatch gives false.
        boolean result = true;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Without connection info the phone is not on the lock network.
        if (wifiInfo == null) {
            return false;
        }
        String currentSSID="";
        // Connected SSIDs usually come back wrapped in double quotes; they are stripped so the
        // value can be compared with a plain name.
        if(wifiInfo.getSSID().contains("\"")){
            currentSSID= wifiInfo.getSSID().substring(1,wifiInfo.getSSID().length()-1);
            Log.d("WifiName","当前连接SSID = "+currentSSID);
        }else{
            currentSSID=wifiInfo.getSSID();
        }
        if (wifiInfo != null && currentSSID.toLowerCase(Locale.getDefault()).equals(ssid.toLowerCase(Locale.getDefault()))) {
            Log.d("duanxy","连接的名称和配置名称相同");
            if(getWifiIp().equals(SERVERIP)){
                Log.d("duanxy","连接的IP和配置IP相同");
            }else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
    /**
     * 请求开锁
     *
     * @param authorInfo
     * 授权信息
     * @param onResultListener
     * 结果监听器
     */
    public void requestOpenLock(AuthorInfo authorInfo, OnResultListener onResultListener) {
        // The listener is handed to the task; this method returns without waiting for the open
        // result.
        RequestOpenLockTask requestOpenLockTask = new RequestOpenLockTask(authorInfo, onResultListener);
        singleThreadPool.execute(requestOpenLockTask);
    }

    /**
     * 当网络有变化时，调用此方法，方便WifiConnecter做回调处理
     */
    public void onNetChange() {
        // Must be called by the owner on each network change, because WifiConnecter finishes a
        // pending connection only here or on its timeout.
        wifiConnecter.onNetStateChange();
    }

    /**
     * 自动开锁
     *
     * @param onResultListener 结果监听器
     * @param isAutoConnect    如果没连接WiFi，是否自动连接
     */
    public void startAutoUnLock(OnResultListener onResultListener, boolean isAutoConnect) {
        // A listener is queued even when a run is already going; it then gets that run's result.
        if (onResultListener != null) {
            autoUnlockListeners.add(onResultListener);
        }
        if (!isAutoUnlocking) {
            isAutoUnlocking = true;
            // Codes reported: -111 when not on a lock network and isAutoConnect is false, -115
            // when the scan lacks the target network, and -114 for any other connect failure. Once
            // connected, unlock() supplies the result.
            if (!isConnectLock()) {
                if (isAutoConnect) {
                    wifiConnecter.autoConnect(new OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            switch (result) {
                                case WifiConnecter.MAX_WILL_CONNECTED:
                                    onAutoUnLockResult(-115);
                                    break;
                                case WifiConnecter.STATE_CONNECTED:
                                    unlock();
                                    break;
                                default:
                                    onAutoUnLockResult(-114);
                                    break;
                            }
                        }
                    });
                } else {
                    onAutoUnLockResult(-111);
                }
            } else {
                unlock();
            }

        }
    }

    /*
    *  连接wifi，将所连接的wifi名称进行精准连接
    *  @param onResultListener 结果监听器
    *  @param SSID  所用户连接的wifi名称
    *  */
    public void connectedNetWork(OnResultListener onResultListener, String ssid) {
        if (onResultListener != null) {
            netWorkListeners.add(onResultListener);
        }
        // Same pattern as startAutoUnLock but for an exact SSID. It reports 1 when already on that
        // network (name and gateway) or once connected, -115 if the network is not in the scan,
        // and -114 on other failures.
        if (!isChangeNetWork) {
            isChangeNetWork = true;
            if (!isConnectLock(ssid)) {
                Log.i("tag","wifi开始自动连接WIFI="+ssid);
                wifiConnecter.autoConnect(ssid,new OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        switch (result) {
                            case WifiConnecter.MAX_WILL_CONNECTED:
                                onNetWorkResult(-115);
                                break;
                            case WifiConnecter.STATE_CONNECTED:
                                onNetWorkResult(1);
                                break;
                            default:
                                onNetWorkResult(-114);
                                break;
                        }
                    }
                });

            } else {
                onNetWorkResult(1);
            }
        }
    }

    /**
     * 请求桥梁控制并且写锁，结果通过写锁监听器返回
     */
    public void requestMarchAndWriteLock(AuthorInfo authorInfo, OnResultListener onResultListener) {
        // lockInfoListeners has no busy flag, so every call starts a new write, and each result
        // drains all listeners queued so far.
        if (onResultListener != null) {
            lockInfoListeners.add(onResultListener);
        }
        writeLockManager.requestMarchAndWriteLock(authorInfo, new OnResultListener() {
            @Override
            public void onResult(int result) {
                logI("写锁返回结果：%d", result);
                // Known codes 16, -111, 64, -100, 2 and 32 pass through unchanged; anything else
                // becomes -110.
                switch (result) {
                    case -111:
                    case 16:
                        onLockInfoResult(result);
                        break;
                    case -100:
                    case 64:
                        onLockInfoResult(result);
                        break;
                    case 2:
                        onLockInfoResult(result);
                        break;
                    case 32:
                        onLockInfoResult(result);
                        break;
                    default:
                        onLockInfoResult(-110);
                        break;
                }
            }
        });
    }

    /**
     * 请求桥梁控制并且写锁
     */
    public void requestMarchAndWriteLock(AuthorInfo authorInfo) {
        // Variant without a listener that reports to the auto-unlock listeners instead. It folds
        // -111 into 16 and 64 into -100, and any other unknown code becomes -110;
        // onAutoUnLockResult also clears isAutoUnlocking.
        writeLockManager.requestMarchAndWriteLock(authorInfo, new OnResultListener() {
            @Override
            public void onResult(int result) {
                logI("写锁返回结果：%d", result);
                switch (result) {
                    case -111:
                    case 16:
                        onAutoUnLockResult(16);
                        break;
                    case -100:
                    case 64:
                        onAutoUnLockResult(-100);
                        break;
                    case 2:
                        onAutoUnLockResult(2);
                        break;
                    case 32:
                        onAutoUnLockResult(32);
                        break;
                    default:
                        onAutoUnLockResult(-110);
                        break;
                }
            }
        });
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /**
     * 从扫描返回的数据中获取经过授权的锁的WIFI_SSID
     *
     * @param list 扫描返回的WIFI
     * @return 返回匹配的经过授权的锁的WIFI_SSID
     */
    public List<String> getAvailableSsid(List<ScanResult> list) {
        // For each scanned SSID, adds it once if some key in STATE_HAVE_MATCHING carries that name
        // (the default name for keys without one). A network scanned twice is added twice.
        List<String> result = new ArrayList<>();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            ScanResult scanResult = list.get(i);
            String ssid = scanResult.SSID;
            List<String> matched = GetComparisonWifi(ssid);
            if (matched != null && !matched.isEmpty()) {
                result.addAll(matched);
            }
        }
        return result;
    }

    /**
     * 从扫描了的WIFI中过滤掉已授权的WIFI后产生对应的list集合
     *
     * @return 扫描返回的未授权的锁的WIFI_SSID
     */
    public List<String> getRemainSsid(List<String> available_ssid, List<ScanResult> list) {
        // Pairs off scanned SSIDs against available_ssid. Each scanned SSID either cancels one
        // equal entry, which is removed from the caller's available_ssid, or is kept. Example:
        // available ["A"] and scanned "A","A","B" give ["A","B"] and leave available empty.
        List<String> result = new ArrayList<>();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            String ssid = list.get(i).SSID;
            List<String> matched = getRemainWifi(ssid, available_ssid);
            if (matched != null && !matched.isEmpty()) {
                result.addAll(matched);
            }
        }
        return result;
    }

    /**
     * @param ssid 锁的WIFI SSID
     * @param list 已授权和未授权(除去游客)集合
     * @return 未授权(除去游客)的WIFI集合
     */
    private List<String> getRemainWifi(String ssid, List<String> list) {
        List<String> scanlist = new ArrayList<>();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            // 已授权的：从授权集合里取走一个，不算未授权
            if (list.get(i).equals(ssid)) {
                list.remove(i);
                return scanlist;
            }
        }
        scanlist.add(ssid);
        return scanlist;
    }

    public List<String> getNotConnectSsid(List<ScanResult> list) {
        // Lists the names of keys in STATE_NO_MATCHING that appear in the scan. Each such key
        // consumes one scan result with that exact name from the caller's list, so two keys with
        // the same name need two scanned copies, and the list passed in is shortened.
        List<String> result = new ArrayList<>();
        List<AuthorInfo> authorInfos = getAuthorInfos();
        int count = authorInfos.size();
        for (int i = 0; i < count; i++) {
            if (authorInfos.get(i).getState() == AuthorInfo.STATE_NO_MATCHING) {
                String ssid_ = "";
                if (authorInfos.get(i).getSsid() != null && !authorInfos.get(i).getSsid().isEmpty()) {
                    ssid_ = authorInfos.get(i).getSsid();
                } else {
                    ssid_ = Config.DEFAULT_WIFI_NAME;
                }
                List<String> matched = getNotComparisonWifi(ssid_, list);
                if (matched != null && !matched.isEmpty()) {
                    result.addAll(matched);
                }
            }
        }
        return result;
    }

    private List<String> getNotComparisonWifi(String ssid, List<ScanResult> scanResults) {
        List<String> list = new ArrayList<>();
        int count = scanResults.size();
        for (int i = 0; i < count; i++) {
            // Case-sensitive exact match, unlike getScanResult in WifiConnecter.
            if (ssid.equals(scanResults.get(i).SSID)) {
                scanResults.remove(i);
                list.add(ssid);
                break;
            }
        }
        return list;
    }

    /**
     * 获取授权信息中，有匹配的WIFI Name 不是获取当前连接了的
     *
     * @param ssid 锁的WiFi
     * @return 返回 扫描返回的WIFI_SSID进行比较后的集合
     */
    private List<String> GetComparisonWifi(String ssid) {
        // The loop stops at the first hit, so the returned list holds zero or one name.
        List<AuthorInfo> authorInfos = getAuthorInfos();
        List<String> list = new ArrayList<>();
        int count = authorInfos.size();
        for (int i = 0; i < count; i++) {
            String ssid_ = "";
            if (authorInfos.get(i).getSsid() != null && !authorInfos.get(i).getSsid().isEmpty()) {
                ssid_ = authorInfos.get(i).getSsid();
            } else {
                ssid_ = Config.DEFAULT_WIFI_NAME;
            }
            // Only entries with state 1 count. 加入的是扫描到的名字（没有SSID的钥匙即默认锁名）
            if (authorInfos.get(i).getState() == AuthorInfo.STATE_HAVE_MATCHING && ssid.equals(ssid_)) {
                list.add(ssid_);
                authorInfos.remove(i);
                break;
            }
        }
        return list;
    }

    /**
     * 请求桥梁解锁
     */
    private void unlock() {
        // Looks up the key whose MAC equals the connected BSSID. It reports -110 with no stored
        // keys and -112 when none matches; otherwise the open request is queued and its result
        // becomes the run's result.
        List<AuthorInfo> authorInfos = getAuthorInfos();
        if (authorInfos.size() == 0) {
            onAutoUnLockResult(-110);
            return;
        }
        String wifimac = getWifiMac();
        Log.d("dxy", "1-----------------");
        AuthorInfo authorInfo = null;
        for (AuthorInfo tempAuthorInfo : authorInfos) {
            // Exact, case-sensitive equals with the upper-cased BSSID from getWifiMac().
            if (tempAuthorInfo.getMac().equals(wifimac)) {
                authorInfo = tempAuthorInfo;
                break;
            }
        }
        if (authorInfo == null) {
            onAutoUnLockResult(-112);
            return;
        }
        requestOpenLock(authorInfo, new OnResultListener() {
            @Override
            public void onResult(final int result) {
                // Posted to the UI thread so onAutoUnLockResult, its flag and its listener list
                // are handled on one thread whatever thread the task reports on.
                MyApplication.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onAutoUnLockResult(result);
                    }
                });
                Log.d("dxy", "执行开锁动作");
            }
        });
    }

    /**
     * 自动开锁结果
     *
     * @param result 结果
     */
    private void onAutoUnLockResult(int result) {
        // The flag is reset before listeners run, so the run already counts as finished when they
        // are told; the list is cleared only after every listener has been called.
        isAutoUnlocking = false;
        for (OnResultListener onResultListener : autoUnlockListeners) {
            onResultListener.onResult(result);
        }
        autoUnlockListeners.clear();
    }

    /**
     * 自连WIFI结果
     *
     * @param result 结果
     */
    private void onNetWorkResult(int result) {
        // Same order as onAutoUnLockResult, applied to the network-change flag and listeners.
        isChangeNetWork = false;
        for (OnResultListener onResultListener : netWorkListeners) {
            onResultListener.onResult(result);
        }
        netWorkListeners.clear();
    }

    /**
     * 写锁结果
     *
     * @param result 结果
     */
    private void onLockInfoResult(int result) {
        // There is no flag to reset here; only the write-lock listeners are drained.
        for (OnResultListener onResultListener : lockInfoListeners) {
            onResultListener.onResult(result);
        }
        lockInfoListeners.clear();
    }

    /**
     * 从扫描了的WIFI中过滤掉已授权的WIFI后产生对应的list集合
     *
     * @return 扫描返回的未授权的锁的WIFI_SSID
     */
    public List<String> getNotConnectRemainSsid(List<String> remainSsid) {
        // Keeps each name that getRemainSsid(String) confirms. The check is on ssid being
        // non-empty, and an unconfirmed name yields an empty list, so it adds nothing.
        List<String> result = new ArrayList<>();
        int count = remainSsid.size();
        for (int i = 0; i < count; i++) {
            String ssid = remainSsid.get(i);
            List<String> matched = getRemainSsid(ssid);
            if (matched != null && !ssid.isEmpty()) {
                result.addAll(matched);
            }
        }
        return result;
    }

    /**
     * @param ssid 锁WiFi
     * @return 授权信息中没有连接的WiFi
     */
    public List<String> getRemainSsid(String ssid) {
        // Compares with the raw key SSID, without the default-name fallback used elsewhere, and
        // needs STATE_NO_MATCHING; a hit gives a one-element list, otherwise the list is empty.
        List<String> list = new ArrayList<>();
        List<AuthorInfo> authorInfos = getAuthorInfos();
        int count = authorInfos.size();
        for (int i = 0; i < count; i++) {
            if (ssid.equals(authorInfos.get(i).getSsid()) && authorInfos.get(i).getState() == AuthorInfo.STATE_NO_MATCHING) {
                list.add(ssid);
                authorInfos.remove(i);
                break;
            }
        }
        return list;
    }

    // 从授权信息中查询是否有需要的WIFI，有返回true，没有返回false
    public Boolean getAuthorInfosResult(String ssid) {
        // True when any key's raw SSID equals ssid exactly; a null ssid or no keys gives false.
        List<AuthorInfo> authorInfos = getAuthorInfos();
        int count = authorInfos.size();
        Boolean restlt = false;
        if (ssid != null) {
            for (int i = 0; i < count; i++) {
                if (ssid.equals(authorInfos.get(i).getSsid())) {
                    restlt = true;
                    return restlt;
                }
            }
        } else {
            return restlt;
        }
        return restlt;
    }

    public List<ScanResult> getScanResultWifiList(List<ScanResult> list) {
        // Keeps, in scan order, each scan result whose SSID equals any key's name, with
        // Config.DEFAULT_WIFI_NAME for keys without one. Key state is not checked, and each result
        // is added at most once.
        List<ScanResult> lockScanResults = new ArrayList<>();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            ScanResult scanResult = list.get(i);
            List<ScanResult> matched = getLockWifiList(scanResult);
            if (matched != null && !matched.isEmpty()) {
                lockScanResults.addAll(matched);
            }
        }
        return lockScanResults;
    }

    private List<ScanResult> getLockWifiList(ScanResult scanResult) {
        List<ScanResult> list = new ArrayList<>();
        List<AuthorInfo> authorInfos = getAuthorInfos();
        int count = authorInfos.size();
        for (int i = 0; i < count; i++) {
            String ssid_ = "";
            ssid_ = authorInfos.get(i).getSsid();
            if (ssid_ == null || ssid_.isEmpty()) {
                ssid_ = Config.DEFAULT_WIFI_NAME;
            }
            if (scanResult.SSID.equals(ssid_)) {
                list.add(scanResult);
                break;
            }
        }
        return list;
    }
}
