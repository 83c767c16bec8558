/*
 * Shows whether this phone's MAC is bound for unlocking and lists the authorized locks as card
 * rows. Binding and refreshing keys go through WriteLockManager, and the list comes from
 * UnLockManager.getAuthorInfos. Tapping an unmatched row starts a chain of steps. The lock's SSID
 * must appear in the scan results, the network is joined, and the DHCP gateway is checked. Then
 * requestMarchAndWriteLock runs. The connect step and the write step are each retried once after a
 * 2-second background sleep that returns to the UI thread. A write result of 2 reloads the list.
 */
package com.meldevo.wificlient.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.unlock.UnLockManager;
import com.meldevo.wificlient.app.core.unlock.WriteLockManager;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.util.List;
import java.util.Locale;

/**
 * 开锁授权
 */
public class UnLockAuthorizeActivity extends BaseActivity {

	public static final boolean DEBUG = false;

	@FindViewById(value = R.id.unlock_authorize_bind_mac_icon)
	ImageView bindMcIcon;
	@FindViewById(value = R.id.unlock_authorize_bind_mac_state)
	ImageView bindMcState;
	@FindViewById(value = R.id.unlock_authorize_bind_mac_tips)
	TextView bindMcTips;

	@FindViewById(value = R.id.unlock_authorize_refresh)
	View refreshView;
	@FindViewById(value = R.id.unlock_authorize_refresh_tips)
	TextView refreshTipsView;

	@FindViewById(value = R.id.unlock_authorize_list_container)
	LinearLayout listContainer;

	private UnLockManager unLockManager;
	private WriteLockManager writeLockManager;
	private WifiManager wifiManager;
	/**
	 * Holds the list drawn by the last initAuthData call; each reload replaces it.
	 */
	private List<AuthorInfo> authorInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unlock_authorize);

		wifiManager = (WifiManager) getMyApplication().getSystemService(
				WIFI_SERVICE);

		unLockManager = getManager(UnLockManager.class);
		writeLockManager = getManager(WriteLockManager.class);

		initMacState();

	}

	public void onHelpClick(View v) {
		WebViewActivity.startThisActivity(getActivity(),
				"http://www.app.example/Appview/help",
				getString(R.string.main_menu_helper));
	}

	private void initMacState() {
		// When bound, the refresh control is enabled and the list is loaded. When unbound, refresh
		// is disabled and the list container is left as it is.
		if (writeLockManager.isBindMac()) {
			bindMcIcon.setImageResource(R.drawable.unlock_authorize_phone_on);
			bindMcTips.setText(R.string.account_unlock_authorize_bind_phone_on);
			bindMcTips.setTextColor(getResources().getColor(
					R.color.unlock_authorize_item_not_maching));
			bindMcState.setImageResource(R.drawable.unlock_authorize_on);

			refreshView.setEnabled(true);

			refreshTipsView.setTextColor(Color.parseColor("#444444"));
			initAuthData();
		} else {
			bindMcIcon.setImageResource(R.drawable.unlock_authorize_phone_off);
			bindMcTips
					.setText(R.string.account_unlock_authorize_bind_phone_off);
			bindMcTips.setTextColor(getResources().getColor(
					R.color.unlock_authorize_item_normal));
			bindMcState.setImageResource(R.drawable.unlock_authorize_off);

			refreshView.setEnabled(false);
			refreshTipsView.setTextColor(getResources().getColor(
					R.color.unlock_authorize_item_normal));
		}
	}

	public void onBindMacCLick(View v) {
		// Nothing happens if the MAC is already bound. Results 1 and 0 both re-run initMacState,
		// which reads the binding state again.
		if (!writeLockManager.isBindMac()) {
			showLoadingDialog(R.string.account_unlock_authorize_bind_mac_ing);
			writeLockManager.bindMac(new OnResultListener() {

				@Override
				public void onResult(int result) {
					dismissLoadingDialog();
					switch (result) {
					case 1:
					case 0:
						initMacState();
						break;

					default:
						showToast(R.string.account_unlock_authorize_bind_mac_failed);
						break;
					}
				}
			});
		}
	}

	public void onRefreshCLick(View v) {
		showLoadingDialog(R.string.account_unlock_authorize_refresh_ing);
		writeLockManager.refreshAuthKey(new OnResultListener() {

			@Override
			public void onResult(int result) {
				dismissLoadingDialog();
				// Only result 1 reloads the list; 0 and 2001 get their own toasts, and every other
				// code gets the generic refresh failure.
				if (result == 1) {
					initAuthData();
				} else if (result == 0) {
					showToast(R.string.account_unlock_authorize_refresh_not_auth);
				} else if (result == 2001) {
					showToast(R.string.account_unlock_authorize_refresh_sign_failed);
				} else {
					showToast(R.string.account_unlock_authorize_refresh_failed);
				}

			}
		});
	}

	public void initAuthData() {
		authorInfos = unLockManager.getAuthorInfos();
		// Old rows are removed first so repeated reloads don't stack duplicates. Each row receives
		// its index and the total count for its card background and divider.
		listContainer.removeAllViews();
		int size = authorInfos.size();
		for (int i = 0; i < size; i++) {
			View view = getItem(authorInfos.get(i), i, size);
			listContainer.addView(view);
		}
	}

	public int getBackgroundResource(int position, int size) {
		// Chooses the card shape by position. For size 1 the row is single. For size 3, position 0
		// is top, 1 is mid and 2 is bottom.
		return size == 1 ? R.drawable.selecter_common_card_single
				: position == 0 ? R.drawable.selecter_common_card_top : position == size - 1 ? 
						R.drawable.selecter_common_card_bottom : R.drawable.selecter_common_card_mid;
	}

	public View getItem(final AuthorInfo authorInfo, int position, int size) {
		View view = getLayoutInflater().inflate(
				R.layout.item_unlock_authorize, listContainer, false);
		ViewHolder viewHolder = new ViewHolder();
		AnnotationHelper.findView(viewHolder, view);
		viewHolder.itemNickNameView.setText(authorInfo.getNickName());
		viewHolder.itemDoorNameView.setText(authorInfo.getDoorName());
		// Matched rows are drawn as on and get no click listener; only unmatched rows can start
		// matching.
		if (authorInfo.getState() == AuthorInfo.STATE_HAVE_MATCHING) {
			viewHolder.itemIconView
					.setImageResource(R.drawable.unlock_authorize_matching_on);
			viewHolder.itemNickNameView.setTextColor(getResources().getColor(
					R.color.unlock_authorize_item_normal));
			viewHolder.itemDoorNameView.setTextColor(getResources().getColor(
					R.color.unlock_authorize_item_normal));
			viewHolder.itemStateView
					.setImageResource(R.drawable.unlock_authorize_on);

		} else {
			viewHolder.itemIconView
					.setImageResource(R.drawable.unlock_authorize_matching_off);
			viewHolder.itemNickNameView.setTextColor(getResources().getColor(
					R.color.unlock_authorize_item_not_maching));
			viewHolder.itemDoorNameView.setTextColor(getResources().getColor(
					R.color.unlock_authorize_item_not_maching));
			viewHolder.itemStateView
					.setImageResource(R.drawable.unlock_authorize_off);
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This checks for any connected network, not specifically Wi-Fi.
					if (!isNetworkAvailable()) {
						showToast(R.string.main_unlock_not_no_wifi);
					} else {
						showLoadingDialog(R.string.account_unlock_authorize_maching);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();

						if (wifiInfo == null) {
							dismissLoadingDialog();
						} else {

							String ssid_ = authorInfo
									.getSsid();
							final String ssid;
							// A null or empty SSID on the key falls back to
							// Config.DEFAULT_WIFI_NAME, the same fallback getAuthorInfo uses, so
							// the lookup below can find the entry.
							if (ssid_ == null || ssid_.isEmpty()) {
								ssid = Config.DEFAULT_WIFI_NAME;
							} else {
								ssid = ssid_;
							}
							// Matching only goes ahead when the SSID is in the current scan
							// results; otherwise the user is told the lock isn't nearby.
							if (ConnectSsid(ssid)) {
								// The entry is looked up again in a fresh list from the manager
								// rather than reusing the captured one.
								final AuthorInfo matchedAuthorInfo = getAuthorInfo(ssid);
								// 刷新后钥匙已不在授权列表里
								if (matchedAuthorInfo == null) {
									dismissLoadingDialog();
									showToast(R.string.account_unlock_authorize_maching_failed);
									return;
								}
								unLockManager.connectedNetWork(
										new OnResultListener() {

											@Override
											public void onResult(int result) {
												netWorkResult(result,
														matchedAuthorInfo, false);

											}
										}, ssid);
							} else {
								dismissLoadingDialog();
								showToast(getString(
										R.string.main_unlock_lock_not_matching,
										authorInfo.getDoorName()));
							}
						}

					}
				}
			};
				viewHolder.containerView
						.setOnClickListener(onClickListener);
			}
		viewHolder.containerView.setBackgroundResource(getBackgroundResource(position, size));
		// The last row, or a lone row, hides its divider; all other rows show it.
		if(size==1 || position == size-1){
			viewHolder.lineView.setVisibility(View.GONE);
		}else{
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private class ViewHolder {
		@FindViewById(value = R.id.item_unlock_authorize_container)
		View containerView;

		@FindViewById(value = R.id.item_unlock_authorize_icon)
		ImageView itemIconView;

		@FindViewById(value = R.id.item_unlock_authorize_nick_name)
		TextView itemNickNameView;

		@FindViewById(value = R.id.item_unlock_authorize_door_name)
		TextView itemDoorNameView;
		@FindViewById(value = R.id.item_unlock_authorize_state)
		ImageView itemStateView;
		@FindViewById(value = R.id.item_unlock_authorize_line)
		View lineView;
	}

	protected AuthorInfo getAuthorInfo(String ssid) {
		List<AuthorInfo> authorInfos = unLockManager.getAuthorInfos();
		int count = authorInfos.size();
		AuthorInfo oneAuthor = null;
		// Returns the first entry whose effective SSID equals the argument ignoring case, using
		// the default locale, or null if none matches.
		for (int i = 0; i < count; i++) {
			// 授权项的 ssid 可能为空：按默认锁名匹配
			String ssid_ = authorInfos.get(i).getSsid() == null || authorInfos.get(i).getSsid().isEmpty()
					? Config.DEFAULT_WIFI_NAME : authorInfos.get(i).getSsid();
			if (ssid.toLowerCase(Locale.getDefault()).equals(
					ssid_.toLowerCase(Locale.getDefault()))) {
				oneAuthor = authorInfos.get(i);
				break;
			}
		}
		return oneAuthor;
	}

	private void writeLockResult(int result) {
		dismissLoadingDialog();
		// Only 2 counts as success and refreshes the list. -100, 64, -111 and 16 show the
		// matching-failed toast, 32 shows the not-matching toast, and other codes show the
		// unknown-failure toast.
		switch (result) {
		case 2:
			initAuthData();
			break;
		case -100:
		case 64:
			showToast(R.string.account_unlock_authorize_maching_failed);
			break;
		case 32:
			showToast(R.string.main_unlock_not_matching);
			break;
		case -111:
		case 16:
			showToast(R.string.account_unlock_authorize_maching_failed);
			break;
		default:
			showToast(R.string.account_unlock_authorize_maching_unkonwn_failed);// unknown
		}
	}

	private void netWorkResult(int result, final AuthorInfo authorInfo, boolean secondConnect) {
		// After a successful connect, the gateway check decides the next step. If it passes, the
		// lock write starts. If it fails on the first attempt, the connect is retried once. If it
		// fails on the retry, the attempt ends with a failure toast.
		if (result == 1) {
			// 成功
			if (JudgeConnect()) {
				WifiConnectSuccest(authorInfo, false);
			} else if (!secondConnect) {
				// 网关不对，2秒后再连一次
				SecondConnect(authorInfo);
			} else {
				dismissLoadingDialog();
				showToast(R.string.account_unlock_authorize_maching_failed);
			}
		} else {
			dismissLoadingDialog();
			showToast(R.string.account_unlock_authorize_maching_failed);
		}
	}

	private void WifiConnectSuccest(final AuthorInfo authorInfo, final boolean secondWrite) {
		// The secondWrite flag limits the -100 retry to a single extra attempt, which stops the
		// write from looping.
		unLockManager.requestMarchAndWriteLock(authorInfo,
				new OnResultListener() {

					@Override
					public void onResult(int result) {
						// 第一次写锁失败再写一次，第二次失败即报失败
						if (result == -100 && !secondWrite) {
							SecondWriteLock(authorInfo);
						} else {
							writeLockResult(result);
						}
					}
				});
	}

	protected void SecondWriteLock(final AuthorInfo authorInfo) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The sleep runs on a new thread so the UI isn't blocked, and the retry is
					// posted back to the UI thread. If the sleep is interrupted, the stack trace
					// is printed and the retry doesn't run.
					Thread.sleep(2000);
					// 回到主线程再写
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

	private void SecondConnect(final AuthorInfo authorInfo) {
		// 没有SSID的钥匙连默认锁名，和第一次一样
		final String ssid = authorInfo.getSsid().isEmpty() ? Config.DEFAULT_WIFI_NAME : authorInfo.getSsid();
		// The retry passes secondConnect=true, so a second gateway mismatch ends with a failure
		// toast instead of another retry.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					// 回到主线程再连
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

	private boolean JudgeConnect() {
		DhcpInfo lockInfo = wifiManager.getDhcpInfo();
		// The connection is accepted only when the DHCP gateway, converted by long2ip, equals one
		// fixed address string.
		return unLockManager.long2ip(lockInfo.gateway).equals("10.10.10.254");
	}

	protected Boolean ConnectSsid(String ssid) {
		List<ScanResult> scanResults = unLockManager.getScanResults();
		int count = scanResults.size();
		Boolean found = false;
		for (int i = 0; i < count; i++) {
			// Scan SSIDs are unquoted before comparison. The comparison is case-sensitive, unlike
			// getAuthorInfo, and on a match the SSID is saved under "key_ssid".
			String scannedSsid = replaceSSID(scanResults.get(i).SSID);
			if (ssid.equals(scannedSsid)) {
				getMyApplication()
						.putSetting("key_ssid", ssid);
				found = true;
				break;
			}
		}
		return found;

	}

	public static String replaceSSID(String SSID) {
		// Strips one pair of surrounding double quotes, so "\"Lock\"" becomes "Lock". The length
		// test keeps a lone quote character unchanged, since it both starts and ends with a quote.
		if (SSID.startsWith("\"") && SSID.endsWith("\"") && SSID.length() >= 2) {
			return SSID.substring(1, SSID.length() - 1);
		} else {
			return SSID;
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getMyApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		if (cm != null) {
			// A null active network and a present but disconnected one both count as unavailable.
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			if (netinfo != null && netinfo.isConnected()) {
				// 判断当前网络是否已经连接
				return true;
			}
		}
		return false;
	}

}
