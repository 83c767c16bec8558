/*
 * Shows the user's unlock keys in a pull-to-refresh list and, when a row is tapped, connects to
 * that key's Wi-Fi network and asks UnLockManager to match and write the lock. Keys are read from
 * UnLockManager. updateAuthorInfos drops expired keys and saves the rest through WriteLockManager,
 * and after each reload the list goes to the adapter again. Opening the screen or pulling down
 * first binds the device if it is not bound yet, then refreshes the keys from the network. A tap
 * runs a network check, a scan-result match, the connect, a gateway check and then the write, and
 * most failures end by dismissing the loading dialog with a toast. A failed gateway check repeats
 * the connect once, and a first write result of -100 repeats the write once; each repeat waits two
 * seconds on a background thread and then goes back to the UI thread.
 */
package com.meldevo.wificlient.activity.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.activity.temporary.AddMyUnluckActivity;
import com.meldevo.wificlient.activity.temporary.AddTemporaryUnluckActivity;
import com.meldevo.wificlient.activity.temporary.HelpGetUnlockActivity;
import com.meldevo.wificlient.activity.temporary.SettingTemporaryUnluckActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.unlock.UnLockManager;
import com.meldevo.wificlient.app.core.unlock.WriteLockManager;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.listview.OnLoadMoreListener;
import com.meldevo.wificlient.common.views.listview.OnPullRefreshListener;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.util.List;
import java.util.Locale;

public class UnLockAuthorizeActivity_ extends BaseActivity {
    
    /**
     * The adapter keeps its own copy of the rows, so a change to authorInfos shows only after it
     * is passed to setData again.
     */
    UnLockAuthorizeAdapter adapter;
    private WifiManager wifiManager;
    /**
     * Keys as last read from UnLockManager with expired ones removed; list row n, counted after
     * the two header rows, is entry n - 2 here.
     */
    private List<AuthorInfo> authorInfos;
    
    private UnLockManager unLockManager;

    private WriteLockManager writeLockManager;
    @FindViewById(R.id.unlock_authorize_listview)
    private PullRefreshView pullRefreshView;

    /**
     * Holds the header's views; its title is cleared when a key refresh returns 0.
     */
    ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_authorize_a);

        // Wi-Fi service from the application context; used for connection info and for the DHCP
        // gateway check.
        wifiManager = (WifiManager)getMyApplication().getSystemService(Context.WIFI_SERVICE);
        unLockManager = getManager(UnLockManager.class);
        writeLockManager = getManager(WriteLockManager.class);
        
        // Order matters: initListView hands the adapter to the list, and initData then fills the
        // adapter and starts the refresh animation on the list.
        adapter = new UnLockAuthorizeAdapter(this);
        initListView();
        initData();
    }

    private void initListView() {
        // The header is inflated without a parent, and its views are bound into viewHolder through
        // the FindViewById annotations.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_unlock_authorize_, null);
        viewHolder = new ViewHolder();
        AnnotationHelper.findView(viewHolder, headerView);
        
        // The friends, already-unlocked and help entries all start with request code 1; the
        // add-self entry below starts without asking for a result.
        viewHolder.addOrtherUnluckFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(UnLockAuthorizeActivity_.this, SettingTemporaryUnluckActivity.class), 1);
            }
        });

        viewHolder.alreadyUnluck.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UnLockAuthorizeActivity_.this, AddTemporaryUnluckActivity.class), 1);
            }

        });

        viewHolder.unlockAuthorizeHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UnLockAuthorizeActivity_.this, HelpGetUnlockActivity.class), 1);
            }
        });

        viewHolder.unlockAddselfUnlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnLockAuthorizeActivity_.this, AddMyUnluckActivity.class));
            }
        });

        // The header is added to the list here, so the tapped positions passed to the item
        // listener count it.
        pullRefreshView.addHeaderView(headerView);
        pullRefreshView.setAdapter(adapter);
        pullRefreshView.setOnPullRefreshListener(onPullRefreshListener);
        pullRefreshView.setOnLoadMoreListener(onLoadMoreListener);
        // Only pull-down refresh is used; loading more is switched off.
        pullRefreshView.setLoadMoreEnable(false);
        pullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.e("UnLockAuthorizeActivity", "list position: " + position);
                // the first two rows are headers
                if (position < 2) {
                    return;
                }

                // Any connected network passes this check, not just Wi-Fi.
                if (!isNetworkAvailable()) {
                    showToast(R.string.main_unlock_not_no_wifi);
                } else {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo == null) {
                        dismissLoadingDialog();
                    } else {
                        // A row that is already matched is ignored silently, and no loading dialog
                        // appears.
                        if (position >= 2 && authorInfos.get(position - 2).getState() == AuthorInfo.STATE_HAVE_MATCHING) {
                            return;
                        }

                        showLoadingDialog(R.string.account_unlock_authorize_maching);
                        // A key with a null or empty SSID uses the default lock name. The stored
                        // value is kept in ssid_ so the not-found toast shows the key's own SSID.
                        String ssid_ = authorInfos.get(position - 2).getSsid();
                        String ssid;
                        if(ssid_ == null || ssid_.isEmpty()){
                            ssid = Config.DEFAULT_WIFI_NAME;
                        }else{
                            ssid = ssid_;
                        }
                        // Goes on only if a scan result carries this exact SSID; that match also
                        // saves it as the key_ssid setting.
                        if (ConnectSsid(ssid)) {
                            // Looked up again by SSID from the manager's list, not taken from the
                            // tapped row, so the match is case-insensitive. A key refresh since the
                            // list was shown may have taken the key away: then the match fails.
                            final AuthorInfo authorInfo = getAuthorInfo(ssid);
                            if (authorInfo == null) {
                                dismissLoadingDialog();
                                showToast(R.string.account_unlock_authorize_maching_failed);
                                return;
                            }
                            // The first connect passes secondConnect false, so netWorkResult can
                            // still retry once.
                            unLockManager.connectedNetWork(new OnResultListener() {

                                @Override
                                public void onResult(int result) {

                                    netWorkResult(result, authorInfo, false);
                                }
                            }, ssid);

                        } else {
                            dismissLoadingDialog();
                            showToast(getString(R.string.main_unlock_lock_not_matching, ssid_));
                        }
                    }
                }

            }

        });

    }

    private void initData() {
        // Shows the cached keys at once, pruned and saved, and then starts the network fetch,
        // which replaces the rows only if it returns 1.
        authorInfos = unLockManager.getAuthorInfos();
        // 更新本地缓存的鉴权信息
        updateAuthorInfos();
        adapter.setData(authorInfos);
        pullRefreshView.startPullRefresh(0);
        getUnluckData();
    }

    /**
     * 获取网络的开锁信息
     */
    private void getUnluckData() {
        // Also runs on pull-down. Every path through the bind and refresh callbacks stops the
        // refresh animation.
        if (writeLockManager.isBindMac()) {
        	RefreshUnluckInfo();
        } else {
            BindMac();
        }
    }

    /**
     * 绑定设备
     */
    private void BindMac() {
    	writeLockManager.bindMac(new OnResultListener() {
            @Override
            public void onResult(int result) {
                dismissLoadingDialog();
                // Bind results 1 and 0 both go on to the key refresh; any other result just stops
                // the refresh animation, with no toast.
                if(result == 1 || result == 0){
                	RefreshUnluckInfo();
                }else{
                	pullRefreshView.stopPullRefresh();
                }
            }
        });
    }

    /**
     * 刷新网路的鉴权信息
     */
    private void RefreshUnluckInfo() {
        writeLockManager.refreshAuthKey(new OnResultListener() {
            @Override
            public void onResult(int result) {
                // Result 1 reloads the keys from the manager, prunes and saves them, and shows
                // them again.
                if(result == 1){
                	authorInfos = unLockManager.getAuthorInfos();
                    updateAuthorInfos();
                    adapter.setData(authorInfos);
                }else if(result == 0){
                	// Result 0 clears the header title and shows the not-authorized toast; the
                	// rows already shown stay.
                	viewHolder.unlockAddselfTitle.setText("");
                	showToast(R.string.account_unlock_authorize_refresh_not_auth);
                }else if (result == 2001){//失败
                	showToast(R.string.account_unlock_authorize_refresh_sign_failed);
                }else {
                	showToast(R.string.account_unlock_authorize_refresh_failed);
                }
                // Runs for every result, so the refresh animation never stays on after a callback.
                pullRefreshView.stopPullRefresh();
            }
        });
        
    }
    
    /**
     * 移除过期的鉴权信息并保存到本地
     */

    protected void updateAuthorInfos() {
        // lostTime is in seconds, and multiplying by 1000L gives milliseconds as a long. For
        // example, lostTime 100 becomes 100000 ms, and the key is removed once the clock passes
        // that.
        long sys_time = System.currentTimeMillis();
        for (int i = 0; i < authorInfos.size(); i++) {
            if (authorInfos.get(i).getLostTime() * 1000L < sys_time) {
                authorInfos.remove(i);
                // Steps back after a removal so the entry shifted into slot i is checked as well.
                // For [expired, expired, valid], without this the second expired key would be
                // skipped.
                i--;
            }
        }

        // The pruned list is saved, so expired keys also leave local storage.
        writeLockManager.putAuthData(AuthorInfo.toJSONArray(authorInfos));
    }

    /**
     * An exact, case-sensitive comparison against scan results with their quotes stripped; the
     * first match wins. It returns false when there are no scan results.
     */
    protected Boolean ConnectSsid(String ssid) {
        List<ScanResult> scanResults = unLockManager.getScanResults();
        int count = scanResults.size();
        for (int i = 0; i < count; i++) {
            if (ssid.equals(replaceSSID(scanResults.get(i).SSID))) {
                getMyApplication().putSetting("key_ssid", ssid);
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the manager's list again and returns the first case-insensitive SSID match, or null
     * when nothing matches.
     */
    protected AuthorInfo getAuthorInfo(String ssid) {
        List<AuthorInfo> authorInfos = unLockManager.getAuthorInfos();
        AuthorInfo authorInfo = null;
        int count = authorInfos.size();
        for (int i = 0; i < count; i++) {
            // Both sides are lower-cased with the default locale, so an entry with a null SSID
            // would throw here. 没有SSID的钥匙按默认锁名匹配
            String ssid_ = authorInfos.get(i).getSsid().isEmpty() ? Config.DEFAULT_WIFI_NAME : authorInfos.get(i).getSsid();
            if (ssid.toLowerCase(Locale.getDefault()).equals(ssid_.toLowerCase(Locale.getDefault()))) {
                authorInfo = authorInfos.get(i);
                break;
            }
        }
        return authorInfo;
    }

    public static String replaceSSID(String SSID) {
        // Strips one pair of surrounding double quotes, so "\"Home\"" becomes Home. A lone quote
        // has length 1 and is returned unchanged. The input must not be null.
        return (SSID.startsWith("\"") && SSID.endsWith("\"") && SSID.length() >= 2) ? SSID.substring(1, SSID.length() - 1) : SSID;
    }

    /**
     * Opens the help page in WebViewActivity with the help menu title.
     */
    public void onHelpClick(View view) {
        WebViewActivity.startThisActivity(getActivity(), "http://help.example/Appview/help", getString(R.string.main_menu_helper));
    }

    /**
     * Result 1 means the connect step succeeded; the write goes ahead only once the gateway check
     * passes, otherwise the connect is retried once.
     */
    private void netWorkResult(int result, final AuthorInfo authorInfo, boolean secondConnect) {

        if (result == 1) {
            if (JudgeConnect()) {
                WifiConnectSuccest(authorInfo, false);
            } else if (!secondConnect) {
                // One retry after 2 seconds; if the gateway still does not match, the match fails.
                SecondConnect(authorInfo);
            } else {
                dismissLoadingDialog();
                showToast(R.string.account_unlock_authorize_maching_failed);
            }

        } else {
            // Any connect result other than 1 ends the match at once, with no retry.
            dismissLoadingDialog();
            showToast(R.string.account_unlock_authorize_maching_failed);
        }

    }

    /**
     * 二次连接
     * 
     * @param authorInfo
     */
    private void SecondConnect(final AuthorInfo authorInfo) {
        // 没有SSID的钥匙连默认锁名，和第一次一样
        final String ssid = authorInfo.getSsid().isEmpty() ? Config.DEFAULT_WIFI_NAME : authorInfo.getSsid();
        // Waits on a background thread so the UI thread is not blocked during the two seconds. If
        // the sleep is interrupted, no second connect is made.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    // 回到主线程再连，结果和提示都在主线程
                    getMyApplication().runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            unLockManager.connectedNetWork(new OnResultListener() {

                                @Override
                                public void onResult(int result) {

                                    netWorkResult(result, authorInfo, true);
                                }
                            }, ssid);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * secondWrite is false on the first write and true on the delayed repeat; only the first write
     * can lead to a retry.
     */
    private void WifiConnectSuccest(final AuthorInfo authorInfo, final boolean secondWrite) {
        unLockManager.requestMarchAndWriteLock(authorInfo, new OnResultListener() {

            @Override
            public void onResult(int result) {
                // -100 marks a failed first write, which is tried once more; a second -100 is
                // reported as a failed match.
                if (result == -100 && !secondWrite) {
                    // 第一次写锁失败的情况，再连接一次
                    SecondWriteLock(authorInfo);
                } else {
                    writeLockResult(result);
                }
            }
        });

    }

    private void writeLockResult(int result) {
        // The dialog is dismissed first, whatever the result.
        dismissLoadingDialog();
        switch (result) {
        // 2 is the only success result: the keys are reloaded, pruned, saved and shown again, with
        // no toast.
        case 2:
            authorInfos = unLockManager.getAuthorInfos();
            updateAuthorInfos();
            adapter.setData(authorInfos);
            break;
        // 32 has its own not-matching message; -111, 16, -100 and 64 share the failed-match toast;
        // any other value shows the unknown-failure toast.
        case 32:
            showToast(R.string.main_unlock_not_matching);
            break;
        case -111:
        case 16:
        case -100:
        case 64:
            showToast(R.string.account_unlock_authorize_maching_failed);
            break;
        default:
            showToast(R.string.account_unlock_authorize_maching_unkonwn_failed);
            break;
        }
    }

    /**
     * 第二次写锁
     * 
     * @param authorInfo
     */
    protected void SecondWriteLock(final AuthorInfo authorInfo) {
        // Works like SecondConnect but repeats only the write, with secondWrite true, so a further
        // -100 goes straight to writeLockResult.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    // 回到主线程再写，结果和提示都在主线程
                    getMyApplication().runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            WifiConnectSuccest(authorInfo, true);
                        }
                    });
                  
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }

            }
        }).start();

    }

    private boolean JudgeConnect() {

        // The DHCP gateway is turned into text by long2ip and must equal this fixed address
        // exactly; any other gateway counts as not connected to the lock.
        DhcpInfo lockInfo = wifiManager.getDhcpInfo();
        return unLockManager.long2ip(lockInfo.gateway).equals("10.10.10.254");

    }

    private boolean isNetworkAvailable() {
        // True only when there is an active network and it reports itself as connected.
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager)getMyApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                connected = true;
            }
        }

        return connected;
    }

    private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
        
        @Override
        public void onLoadMore(PullRefreshView pullToRefreshView) {
          
           
        }
    };
    
    /**
     * Pulling down runs the bind-or-refresh path again.
     */
    private OnPullRefreshListener onPullRefreshListener = new OnPullRefreshListener() {
        
        @Override
        public void onPullDownRefresh(PullRefreshView pullToRefreshView) {
        	getUnluckData();
        }
    }; 
    
    /**
     * Views of the list header, filled by AnnotationHelper.findView in initListView.
     */
    private class ViewHolder {

        @FindViewById(R.id.unlock_authorize_add_friends_unluck)
        TextView addOrtherUnluckFriends;
        @FindViewById(R.id.unlock_authorize_already_unluck)
        TextView alreadyUnluck;
        @FindViewById(R.id.unlock_authorize_help)
        TextView unlockAuthorizeHelp;
        @FindViewById(R.id.unlock_authorize_title)
        TextView unlockAddselfTitle;
        @FindViewById(R.id.unlock_authorize_addself_unlock)
        TextView unlockAddselfUnlock;

    }

}
