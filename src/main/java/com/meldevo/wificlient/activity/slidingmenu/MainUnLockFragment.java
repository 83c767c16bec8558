/*
 * Runs the main unlock screen. The unlock button checks login and stored keys, reads the Wi-Fi
 * scan, and either connects straight to a single matching lock network or lets the user pick one
 * from a dialog. When a connect returns 1 and the gateway check passes, the lock is either opened
 * directly or written first and then opened. A wrong gateway gets one delayed reconnect, and a
 * write result of -100 gets one delayed rewrite. A successful open plays a sound, disables the
 * button for a second, prunes expired non-managed keys and writes a diary record, while listeners
 * paired between onCreateView and onDestroyView keep the background and unread marker current.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.LoginActivity;
import com.meldevo.wificlient.activity.account.UnLockAuthorizeActivity_;
import com.meldevo.wificlient.activity.peripheral.PeripheralActivity;
import com.meldevo.wificlient.activity.property.PropertyServicesActivity;
import com.meldevo.wificlient.activity.traffic.TrafficActivity;
import com.meldevo.wificlient.app.BaseFragment;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.database.OpenUnluckData;
import com.meldevo.wificlient.app.core.property.CommunityNotificationManager;
import com.meldevo.wificlient.app.core.property.OnCommunityNotificationListener;
import com.meldevo.wificlient.app.core.unlock.UnLockManager;
import com.meldevo.wificlient.app.core.unlock.WriteLockManager;
import com.meldevo.wificlient.app.core.user.OnUserStateChangeListener;
import com.meldevo.wificlient.app.core.user.SimpleOnUserStateChangeListener;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.AuthorInfo;
import com.meldevo.wificlient.entity.CommunityInfo;
import com.meldevo.wificlient.entity.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fields marked FindViewById are bound by AnnotationHelper.findView in initView. They are null
 * before onCreateView and are set back to null in onDestroyView, so code reached from callbacks
 * checks them before use.
 */
@SuppressLint("InflateParams")
public class MainUnLockFragment extends BaseFragment {

	/**
	 * Request code used when the unlock button opens the login screen for a result.
	 */
	public static final int REQUESTCODE_LOGIN = 12;
	
	
	@FindViewById(R.id.main_unlock_btn)
	private Button unlockButton;

	@FindViewById(R.id.main_community_background)
	private ImageView communityBackground;

	/**
	 * Unread marker on the property services entry, shown or hidden by initRedPoint.
	 */
	@FindViewById(R.id.main_property_services_new)
	private ImageView propertyRedPoint;

	private CommunityManager communityManager;

	/**
	 * Supplies unread counts per community id and notifies onCommunityNotificationListener of
	 * changes.
	 */
	private CommunityNotificationManager communityNotificationManager;



	Cursor cursor;

	/**
	 * Supplies the stored keys, splits scan results into the two SSID lists, performs the network
	 * connects and the open call.
	 */
	UnLockManager unLockManager;

	/**
	 * In this class it is used only to store the pruned key list as JSON after a successful open.
	 */
	private WriteLockManager writeLockManager;

	/**
	 * Diary store opened in onCreate and closed in onDestroy. onUnlockResult adds one record per
	 * successful open.
	 */
	OpenUnluckData openUnluckData;

	/**
	 * Current user, refreshed by the login and logout callbacks. Its uid goes into each diary
	 * record.
	 */
	UserInfo userInfo;

	private WifiManager wifiManager;

	/**
	 * Created in initSoundPool on every onCreateView and released in onDestroyView, so it lives
	 * exactly as long as the view.
	 */
	private SoundPool sp;

	public static final int PLAY_NUMBER = 1;
	/**
	 * Maps PLAY_NUMBER to the sample id that SoundPool.load returned.
	 */
	private Map<Integer, Integer> mapSRC;

	/**
	 * Passed to netWorkResult to choose between opening directly and writing the lock first.
	 */
	String Type_Open = "OPEN_LOCK";

	String Type_Write = "WRITE_LOCK";

	/**
	 * Handles taps on the four views wired in initView. Unlock turns Wi-Fi on first so scan
	 * results can exist. A logged-in user with at least one stored key goes to onUnlockClick, one
	 * with no keys goes to the authorize screen, and a logged-out user is sent to login for a
	 * result. The other three entries require login, and property services also requires a default
	 * community.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_unlock_btn:
				wifiManager.setWifiEnabled(true);
				if (getMyApplication().getUserManager().isLogin()) {
					List<AuthorInfo> list = unLockManager.getAuthorInfos();
					if (list.size() > 0) {
						onUnlockClick();
					} else {
						startActivity(new Intent(
								getActivity(),
								UnLockAuthorizeActivity_.class));
					}
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, REQUESTCODE_LOGIN);
				}
				break;
			case R.id.main_news:
				if (!getMyApplication().getUserManager().isLogin()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					return;
				}
				startActivity(new Intent(getActivity(), TrafficActivity.class));
				break;
			case R.id.main_property_services:

				if (!getMyApplication().getUserManager().isLogin()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					return;
				}
				if (getMyApplication().getManager(CommunityManager.class)
						.getDefautCommunity() == null) {
					showToast(R.string.please_select_community);
					return;
				}
				startActivity(new Intent(getActivity(),
						PropertyServicesActivity.class));
				break;
			case R.id.main_peripheral:
				if (!getMyApplication().getUserManager().isLogin()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					return;
				}
				startActivity(new Intent(getActivity(),
						PeripheralActivity.class));
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Any unread change, for any community id, re-evaluates the marker, which only reflects the
	 * default community.
	 */
	private OnCommunityNotificationListener onCommunityNotificationListener = new OnCommunityNotificationListener.SimpleOnCommunityNotificationListener() {
		
		@Override
		public void onUnreadChange(String communityID, int count) {
			initRedPoint();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}
	
	/**
	 * Managers, the diary store and userInfo are set up here, before onCreateView, because the
	 * listeners registered there and the auto unlock below depend on them. Wi-Fi is switched on so
	 * a scan can be available for that unlock.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		writeLockManager = getMyApplication().getManager(WriteLockManager.class);
		openUnluckData = new OpenUnluckData(getActivity());
		openUnluckData.open();
		userInfo = getMyApplication().getUserManager().getUserInfo();
		unLockManager = getMyApplication().getManager(UnLockManager.class);
		communityManager = getMyApplication().getManager(
				CommunityManager.class);
		wifiManager = (WifiManager) getMyApplication().getSystemService(
				Context.WIFI_SERVICE);
		communityNotificationManager = getMyApplication().getManager(
				CommunityNotificationManager.class);
		wifiManager.setWifiEnabled(true);
		checkAutoUnlock();
	}

	/**
	 * The setting is stored as a string: only the exact value "true" enables it, and a missing
	 * setting reads as "false". The unlock is handed to runOnUIThread rather than run inline, and
	 * takes the same path as a tap.
	 */
	public void checkAutoUnlock() {
		boolean enable_auto_unlock = getMyApplication().getSetting(
				"key_settings_auto_unlock", "false").equals("true");
		if (enable_auto_unlock) {
			getMyApplication().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					onUnlockClick();
				}
			}, 200);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initRedPoint();
	}

	/**
	 * Shows the marker only when a default community exists and its unread count is above zero. No
	 * community, or a count of zero, hides it. The null check skips all work while no view is
	 * bound, for example for a notification that arrives after onDestroyView.
	 */
	public void initRedPoint() {
		if (propertyRedPoint != null) {
			CommunityInfo defaultCommunityInfo = communityManager
					.getDefautCommunity();
			if (defaultCommunityInfo != null) {
				int count = communityNotificationManager
						.getUnreadCount(defaultCommunityInfo.getId());
				if (count > 0) {
					propertyRedPoint.setVisibility(View.VISIBLE);
				} else {
					propertyRedPoint.setVisibility(View.GONE);
				}
			} else {
				propertyRedPoint.setVisibility(View.GONE);
			}
		}
	}

	private CommunityManager.OnDefautCommunityChangeListener onDefautCommunityChangeListener = new CommunityManager.OnDefautCommunityChangeListener() {
		@Override
		public void onDefautCommunityChange(CommunityInfo newCommunityInfo) {
			showCommunityBackground();
		}
	};

	/**
	 * Both login and logout refresh userInfo and reload the background. On logout, userInfo is
	 * reread from the user manager rather than set to null.
	 */
	private OnUserStateChangeListener onUserStateChangeListener = new SimpleOnUserStateChangeListener() {
		@Override
		public void onUserLogout() {
			userInfo = getMyApplication().getUserManager().getUserInfo();
			showCommunityBackground();
		}

		@Override
		public void onUserLogin(UserInfo userInfo) {
			MainUnLockFragment.this.userInfo = userInfo;
			showCommunityBackground();
		}
	};

	/**
	 * The sound pool and all three listener registrations are made per view and undone in
	 * onDestroyView, so each registration is paired with one removal. initView must run last so
	 * the bound views exist when showCommunityBackground reads them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_unlock,
				container, false);
		initSoundPool();
		communityManager.registerOnDefautCommunityChangeListener(onDefautCommunityChangeListener);
		communityNotificationManager.registerOnCommunityNotificationListener(onCommunityNotificationListener);
		getMyApplication().getUserManager().registOnUserStateChangeListener(onUserStateChangeListener);
		initView(rootView);
		return rootView;
	}

	/**
	 * Nulling the bound views makes later callbacks (notifications, the button-restore message, a
	 * background reload) see null and skip their UI work.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getMyApplication().getUserManager().unregistOnUserStateChangeListener(onUserStateChangeListener);
		communityManager.unregisterOnDefautCommunityChangeListener(onDefautCommunityChangeListener);
		communityNotificationManager.unregisterOnCommunityNotificationListener(onCommunityNotificationListener);
		unlockButton=null;
		communityBackground=null;
		propertyRedPoint=null;
		// onCreateView builds a new sound pool each time
		sp.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 开锁记录只在界面可见时写入，onCreate打开的记录库在此释放
		openUnluckData.close();
	}

	/**
	 * Needs the unlock manager and a non-empty scan list, and shows a different toast when either
	 * is missing. If either derived SSID list has entries, the choice goes to onChoiceLock. If
	 * both are empty, a dialog offers the authorize screen, and it is built only while getActivity
	 * is non-null.
	 */
	private void onUnlockClick() {
		if (unLockManager != null) {
			List<ScanResult> ScanResult_list = wifiManager.getScanResults();
			if (ScanResult_list != null && !ScanResult_list.isEmpty()) {
				List<String> Available_ssid = unLockManager
						.getAvailableSsid(ScanResult_list);
				List<String> NotConnect_ssid = unLockManager
						.getNotConnectSsid(ScanResult_list);
				if (Available_ssid.size() > 0 || NotConnect_ssid.size() > 0) {
					onChoiceLock(Available_ssid, NotConnect_ssid);
				} else {
					if (getActivity() != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						View noDataView = LayoutInflater.from(getActivity())
								.inflate(R.layout.fragment_unlock_no_data, null);
						builder.setView(noDataView);
						builder.setPositiveButton(
								R.string.main_unlock_not_dialog_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										startActivity(new Intent(
												getActivity(),
												UnLockAuthorizeActivity_.class));
									}
								});
						builder.setNegativeButton(
								R.string.main_unlock_not_dialog_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								});
						builder.create().show();
					}
				}
			} else {
				showToast(R.string.main_unlock_not_no_wifi);
			}
		} else {
			showToast(R.string.main_unlock_not_network);
		}
	}

	/**
	 * Picks the flow by the two list sizes. Exactly one available SSID and no not-connected one
	 * connects at once with the open type. Zero available and exactly one not-connected connects
	 * at once with the write type. Any other mix, such as 2 and 0, 1 and 1, or 0 and 3, shows a
	 * picker that hides an empty list (and the second list's label). Each path resolves the key
	 * with getAuthorInfo before connecting.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	public void onChoiceLock(List<String> Available_ssid,
			List<String> NotConnect_ssid) {
		if (Available_ssid.size() == 1 && NotConnect_ssid.size() == 0) {
			getBaseActivity().showLoadingDialog(R.string.main_unlock_ing);
			final AuthorInfo authorInfo = getAuthorInfo(Available_ssid.get(0));
			unLockManager.connectedNetWork(new OnResultListener() {
				public void onResult(int result) {
					netWorkResult(Type_Open, result, authorInfo, false);
				}
			}, Available_ssid.get(0));

		} else if (Available_ssid.size() == 0 && NotConnect_ssid.size() == 1) {
			getBaseActivity().showLoadingDialog(R.string.account_unlock_authorize_maching);
			final AuthorInfo authorInfo = getAuthorInfo(NotConnect_ssid.get(0));
			unLockManager.connectedNetWork(new OnResultListener() {
				public void onResult(int result) {
					netWorkResult(Type_Write, result, authorInfo, false);
				}
			}, NotConnect_ssid.get(0));
		} else {
			View layoutView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_lock_wifi_list, null);
			ListView lockWifiListview = (ListView) layoutView
					.findViewById(R.id.lockwifi_list);
			lockWifiListview.setDividerHeight(0);
			if ((Available_ssid.size() == 0)) {
				lockWifiListview.setVisibility(View.GONE);
			}
			ListView NotConnectedLockWifiListview = (ListView) layoutView
					.findViewById(R.id.not_connected_lockwifi_list);
			TextView textview = (TextView) layoutView
					.findViewById(R.id.textview);
			NotConnectedLockWifiListview.setDividerHeight(0);
			if ((NotConnect_ssid.size() == 0)) {
				textview.setVisibility(View.GONE);
				NotConnectedLockWifiListview.setVisibility(View.GONE);
			}
			WifiListAdapter wifiAdapter = new WifiListAdapter(getActivity(),
					Available_ssid);
			NotConnectedWifiListAdapter NotConnectedAdapter = new NotConnectedWifiListAdapter(
					getActivity(), NotConnect_ssid);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The dialog is shown before the adapters are attached. The final reference lets a row
			// tap dismiss it before the loading dialog and connect start.
			final android.app.AlertDialog alert = builder
					.setView(layoutView)
					.setPositiveButton(R.string.revisepw_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			NotConnectedLockWifiListview.setAdapter(NotConnectedAdapter);
			NotConnectedLockWifiListview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							alert.dismiss();
							getBaseActivity().showLoadingDialog(R.string.main_unlock_switching);
							final AuthorInfo authorInfo = getAuthorInfo(NotConnect_ssid
									.get(position));
							unLockManager
									.connectedNetWork(
											new OnResultListener() {
												public void onResult(int result) {
													netWorkResult(Type_Write,
															result, authorInfo, false);
												}
											},
											NotConnect_ssid.get(position));
						}
					});
			lockWifiListview.setAdapter(wifiAdapter);
			lockWifiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					alert.dismiss();
					getBaseActivity().showLoadingDialog(R.string.main_unlock_switching);
					final AuthorInfo authorInfo = getAuthorInfo(Available_ssid
							.get(position));
					unLockManager.connectedNetWork(new OnResultListener() {
						public void onResult(int result) {
							netWorkResult(Type_Open, result, authorInfo, false);
						}
					}, Available_ssid.get(position));
				}
			});
		}
	}

	/**
	 * Only a result of 1 counts as connected, and then the gateway check decides what follows. For
	 * example, a first connect returns 1 but lands on another gateway, so SecondConnect retries
	 * with secondConnect set to true. If that retry also fails the gateway check, or any connect
	 * returns a value other than 1, the loading dialog closes with the match-failed toast.
	 * lockType is compared to the literal "OPEN_LOCK", so any other value takes the write path.
	 */
	private void netWorkResult(String lockType, int result,
			final AuthorInfo authorInfo, boolean secondConnect) {
		if (result == 1) {
			if (JudgeConnect()) {
				if (lockType.equals("OPEN_LOCK")) {
					openLock(authorInfo);
				} else {
					writeLock(authorInfo, false);
				}
			} else if (!secondConnect) {
				// A successful connect to the wrong gateway is retried once after 2 seconds; if the
				// gateway check fails again, the match fails.
				SecondConnect(authorInfo, lockType);
			} else {
				getBaseActivity().dismissLoadingDialog();
				showToast(R.string.account_unlock_authorize_maching_failed);
			}
		} else {
			getBaseActivity().dismissLoadingDialog();
			showToast(R.string.account_unlock_authorize_maching_failed);
		}
	}

	/**
	 * secondWrite marks the retried call, so a -100 result is retried at most once. Each call, the
	 * retry included, stores the SSID again before writing.
	 */
	private void writeLock(final AuthorInfo authorInfo, final boolean secondWrite) {
		// 记下所写的锁，WriteLockManager.isConnectLock按它核对所连的网络
		getMyApplication().putSetting("key_ssid", authorInfo.getSsid());
		unLockManager.requestMarchAndWriteLock(authorInfo,
				new OnResultListener() {
					@Override
					public void onResult(int result) {
						// A first -100 is written once more after 2 seconds; a second -100 goes
						// on to onWriteUnlockResult.
						if (result == -100 && !secondWrite) {
							SecondWriteLock(authorInfo);
						} else {
							onWriteUnlockResult(result, authorInfo);
						}
					}

				});
	}

	/**
	 * 第二次写锁
	 * 
	 * @param authorInfo
	 */
	protected void SecondWriteLock(final AuthorInfo authorInfo) {
		// Sleeping here keeps the 2 second delay off the UI thread; the retried writeLock and its
		// callbacks then run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An interrupted sleep only prints the stack trace, and no retry follows.
				try {
					Thread.sleep(2000);
					MyApplication.getInstance().runOnUIThread(new Runnable() {
						@Override
						public void run() {
							writeLock(authorInfo, true);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 开锁
	 */
	private void openLock(final AuthorInfo authorInfo) {
		// time marks the start so that onUnlockResult can compute the elapsed milliseconds for the
		// diary. The result is handled only while the fragment is visible. Otherwise no toast,
		// sound or diary record follows.
		final long time = System.currentTimeMillis();
		unLockManager.startAutoUnLock(new OnResultListener() {
			@Override
			public void onResult(int result) {
				if (isVisible()) {
					onUnlockResult(result, authorInfo, time);
				}
			}
		}, true);
	}

	/**
	 * 开锁两次尝试
	 */
	private void SecondConnect(final AuthorInfo authorInfo,
			final String lockType) {
		// 没有SSID的钥匙连默认锁名，和第一次一样
		final String ssid = authorInfo.getSsid().isEmpty() ? Config.DEFAULT_WIFI_NAME : authorInfo.getSsid();
		// Uses the same delay pattern as SecondWriteLock. The retry passes secondConnect as true,
		// so netWorkResult stops after this attempt.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					MyApplication.getInstance().runOnUIThread(new Runnable() {
						@Override
						public void run() {
							unLockManager.connectedNetWork(new OnResultListener() {
								@Override
								public void onResult(int result) {
									netWorkResult(lockType, result, authorInfo, true);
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
	 * Callers pass SSIDs taken from the scan-derived lists. The returned key is captured by the
	 * connect callbacks for the open or write that follows.
	 */
	protected AuthorInfo getAuthorInfo(String ssid) {
		List<AuthorInfo> authorInfos = unLockManager.getAuthorInfos();
		int size = authorInfos.size();
		AuthorInfo authorInfo = null;
		for (int i = 0; i < size; i++) {
			// Matching ignores case with the default locale; the first match wins, and null is
			// returned when no entry matches. 没有SSID的钥匙按默认锁名匹配
			String ssid_ = authorInfos.get(i).getSsid().isEmpty() ? Config.DEFAULT_WIFI_NAME : authorInfos.get(i).getSsid();
			if (ssid.toLowerCase(Locale.getDefault()).equals(ssid_.toLowerCase(Locale.getDefault()))) {
				authorInfo = authorInfos.get(i);
				break;
			}
		}
		return authorInfo;
	}

	/**
	 * 写锁结果
	 * 
	 * @param result
	 * @param authorInfo
	 */
	private void onWriteUnlockResult(int result, AuthorInfo authorInfo) {
		logI("写锁返回结果：%d", result);
		// 写成功接着开锁，对话框留着；其余结果都到此为止
		if (result != 2) {
			getBaseActivity().dismissLoadingDialog();
		}
		// Result 2 hands over to openLock with the loading dialog still showing. -111 and 16
		// report the lock as not connected, 64 and -100 report a failed match, 32 reports no
		// match, and any other value reports an unknown failure. A -100 only arrives here on the
		// second write.
		switch (result) {
		case -111:
		case 16:
			showToast(getString(R.string.main_unlock_lock_not_Connect));
			break;
		case 64:
		case -100:
			showToast(R.string.account_unlock_authorize_maching_failed);
			break;
		case 2:
			openLock(authorInfo);
			break;
		case 32:
			showToast(R.string.main_unlock_not_matching);
			break;
		default:
			showToast(R.string.account_unlock_authorize_maching_unkonwn_failed);
			break;
		}
	}

	/**
	 * Restores the unlock button after the one-second delay sent by onUnlockResult. The null check
	 * covers a view destroyed in the meantime.
	 */
	private Handler handler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (unlockButton != null) {
				unlockButton.setEnabled(true);
				unlockButton
						.setBackgroundResource(R.drawable.selecter_main_unlock);
			}
			return true;
		}
	});

	/**
	 * 显示结果
	 * 
	 * @param result
	 * @param authorInfo
	 * @param time
	 */
	private void onUnlockResult(int result, AuthorInfo authorInfo, long time) {
		// The loading dialog closes for every result, and the result is logged for every value.
		getBaseActivity().dismissLoadingDialog();
		float elapsed = System.currentTimeMillis() - time;
		// Only results 4 and 8 count as an open. Any other result gets no sound, pruning or diary
		// record.
		if (result == 4
				|| result == 8) {
			int open_unluck  = 1; 
			List<AuthorInfo> authorInfos = unLockManager.getAuthorInfos();
			long sys_time = System.currentTimeMillis();
			// getLostTime is scaled from seconds to milliseconds to compare with the clock. For
			// example, a lost time of 5 becomes 5000, which the current time already exceeds.
			long lostTimeMillis = authorInfo.getLostTime() * 1000L;
			// Pruning applies only when the opened key is non-managed (is_manage is "0") and
			// expired. Every stored entry with the same SSID is then removed, and the remaining
			// list is saved as JSON after each removal. j-- keeps the index on the element that
			// shifted into the removed slot.
			for (int j = 0; j < authorInfos.size(); j++) {
				if (authorInfo.getIs_manage().equals("0")
						&& authorInfos.get(j).getSsid()
								.equals(authorInfo.getSsid())) {
					if (sys_time > lostTimeMillis) {
						authorInfos.remove(j);
						j--;
						String authData = AuthorInfo.toJSONArray(authorInfos);
						writeLockManager.putAuthData(authData);
					}
				}
			}
			// Sound and button feedback happen only when the view still exists. The delayed
			// message is sent either way.
			if (unlockButton != null) {
				onPlayOvice(PLAY_NUMBER, 0);
				unlockButton
						.setBackgroundResource(R.drawable.main_unlock_opend);
				unlockButton.setEnabled(false);
			}
			handler.sendEmptyMessageDelayed(0, 1000);
			// Records the key id, the user's uid, an open flag of 1 and the elapsed milliseconds
			// since openLock started.
			openUnluckData.createDiary(authorInfo.getId(), userInfo.getUid(),open_unluck, elapsed, 0);
		}
		logI("解锁返回值：%d",result);
	}

	/**
	 * Plays the sample at full volume on both channels, with priority 0 and normal rate. A loop of
	 * 0 plays it once. number must be a key that initSoundPool stored in mapSRC.
	 */
	private void onPlayOvice(int number, int loop) {
		sp.play(mapSRC.get(number).intValue(), 1.0f, 1.0f, 0, loop, 1.0f);
	}

	/**
	 * One stream on the music channel. load returns the sample id at once, while the decoding
	 * finishes asynchronously.
	 */
	private void initSoundPool() {
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mapSRC = new HashMap<Integer, Integer>();
		mapSRC.put(PLAY_NUMBER, sp.load(getActivity(), R.raw.paly_open_unlock, 0));
	}

	/**
	 * With no default community, any pending image load on the view is cancelled before the
	 * default drawable is set, so a late download cannot replace it. Otherwise the URL is built
	 * from the community's background name and loaded with options built around the default
	 * drawable.
	 */
	private void showCommunityBackground() {
		if (communityBackground != null) {
			CommunityInfo communityInfo = communityManager
					.getDefautCommunity();
			if (communityInfo == null) {
				ImageLoader.getInstance().cancelDisplayTask(communityBackground);
				communityBackground
						.setImageResource(R.drawable.main_unlock_defaule_background);
			} else {
				String url = Config.getImageURL(communityInfo
						.getBackgroundName());
				DisplayImageOptions options = DisplayImageOptionsFactroy
						.createDisplayImageOptions(R.drawable.main_unlock_defaule_background);
				ImageLoader.getInstance().displayImage(url, communityBackground, options);
			}
		}
	}

	/**
	 * AnnotationHelper.findView must run before unlockButton is touched, because it binds the
	 * FindViewById fields from rootView.
	 */
	public void initView(View rootView) {
		rootView.findViewById(R.id.main_news).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.main_property_services).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.main_peripheral).setOnClickListener(
				onClickListener);
		AnnotationHelper.findView(this, rootView);
		unlockButton.setOnClickListener(onClickListener);
		showCommunityBackground();
	}

	/**
	 * Converts the DHCP gateway integer with long2ip and returns true only for one fixed address.
	 * netWorkResult treats any other gateway as the wrong network and retries the connect once.
	 */
	private boolean JudgeConnect() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		boolean onLockGateway = true;
		String unLockAdress = unLockManager.long2ip(dhcpInfo.gateway);
		if (!unLockAdress.equals("10.10.10.254")) {
			onLockGateway = false;
		}
		return onLockGateway;
	}
}
