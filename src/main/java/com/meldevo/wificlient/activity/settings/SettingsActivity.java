/*
 * Settings hub screen. On creation it labels the chosen home page style and shows the download and
 * grant counts cached for the default community. It then asks the server ("communityUser") for
 * fresh counts and writes them back to the cache. Picking a style in the dialog stores it in the
 * app settings and raises showTypeChanged, which makes both back paths return result code 1 to the
 * caller. The other handlers open sub-screens or the password screen, or confirm a logout that
 * clears the user's saved password and both ShareSDK platform sign-ins.
 */
package com.meldevo.wificlient.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.RevisePwActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.CommunityInfo;

import java.util.Map;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {
	
	@FindViewById(R.id.settings_download_count_text)
	private TextView downloadCount;
	
	@FindViewById(R.id.settings_grant_count_text)
	private TextView grantCount;
	
	@FindViewById(R.id.back_btn)
	private ImageButton backButton;
	
	@FindViewById(R.id.index_style_text)
	private TextView indexStyleView;

	
	/**状态返回值*/
	Boolean showTypeChanged = false;

	/**sp*/
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor mEditor;
	
	/**
	 * Shared between initDownloadCount, which reads the cached counts, and the response handler in
	 * getDownloadCount, which overwrites them.
	 */
	private CacheManager cacheManager;
	
	/**
	 * Empty string when there is no default community, so the cache keys become
	 * "key_download_count_" and "key_download_count_grant_". With id "7" they are
	 * "key_download_count_7" and "key_download_count_grant_7".
	 */
	private String defaultCommunityId;
	/**
	 * The grant count's own cache key suffix, one per community.
	 */
	private String defaultGrantId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		GetSettCacheData();
		initDownloadCount();
	}
	
	
	/**
	 * Maps the stored style to a label. "Community" and "Unlock" are the values showTacitDialog
	 * writes, and the empty default before any choice falls through to the generic label.
	 */
	private void GetSettCacheData() {
		String sett = getMyApplication().getSetting("key_sett_show_type", "");
		if(sett.equals("Community")){
			indexStyleView.setText("主页界面:栏目界面");
		} else if (sett.equals("Unlock")) {
			indexStyleView.setText("主页界面:开锁界面");
		} else {
			indexStyleView.setText("主页设置");
		}
		
	}
	

	public void initDownloadCount() {
		// Must be assigned before getDownloadCount runs, because its response handler calls put on
		// it.
		cacheManager = getManager(CacheManager.class);
		
		CommunityManager communityManager = getManager(CommunityManager.class);
		
		CommunityInfo defaultCommunity = communityManager.getDefautCommunity();
		
		defaultCommunityId = (defaultCommunity == null ? "" : defaultCommunity.getId());
		defaultGrantId = "grant_" + defaultCommunityId;
		
		String count_download = cacheManager.get("key_download_count_"+defaultCommunityId, "");
		// Both counts use the "key_download_count_" prefix. The "grant_" part of defaultGrantId
		// keeps the grant entry apart from the same community's download entry.
		String count_grant   = cacheManager.get("key_download_count_" + defaultGrantId, "");
		
		// 先显示缓存数据，再从服务器刷新
		downloadCount.setText(count_download);
		grantCount.setText(count_grant);
		getDownloadCount();
	}
	
	private void getDownloadCount() {
		MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(false) {
			
			@Override
			public void onHandlerResult(JSONObject result) throws Exception {
				// Only state 1 updates the views and the cache, and any other state leaves the
				// cached values on screen. If "num" or "vnum" is missing, getString throws before
				// either view is changed.
				if (result.getInt("state") == 1) {
					String num = result.getString("num");
					String vnum = result.getString("vnum");
					
					downloadCount.setText(num);
					grantCount.setText(vnum);
					
					cacheManager.put("key_download_count_" + defaultCommunityId, num);
					cacheManager.put("key_download_count_" + defaultGrantId, vnum);
				}
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				return params;
			}
			
			@Override
			public String getMethod() {
				return "communityUser";
			}
			
		};
		meldevoHttpAsyncRequest.execute();
	}

	public void onPersonalDataClick(View v) {
		// 个人资料
		startActivity(SettingsUserInfoActivity.class);
	}
	
	public void onUnlockingClick(View v) {
		// 开锁设置
		startActivity(SettingsLockActivity.class);
	}
	
	public void onOtherClick(View v) {
		// 其它设置
		startActivity(SettingsOtherActivity.class);
	}
	
	public void onVersionClick(View v) {
		// 版本界面
		startActivity(VersionActivity.class);
	}
	
	/*进入修改密码界面*/
	public void onRevisionClick(View v) {
		SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, RevisePwActivity.class));
		// Finishing here means leaving the password screen does not return to this settings
		// screen.
		finish();
	}	
	
	public void onSettingClick(View v) {
		showTacitDialog();
	}
	
	/**
	 * 返回按钮
	 */
	public void onBackBtn (View v) {
		// Result code 1 with an empty intent is set only after a style was picked. Otherwise the
		// activity finishes without setting a result, and the caller gets the default canceled
		// result.
		if(showTypeChanged){
			Intent intent = new Intent();  
			setResult(1, intent);  
			finish();
		}else{
			finish();
		}
	}
	
	/** 按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats onBackBtn's logic. super.onKeyDown is still called for every key,
		// including back after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(showTypeChanged){  
	            Intent intent = new Intent();  
	            setResult(1, intent);  
	            finish();
	        }else{
	        	finish();
	        }
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/** 切换开锁界面和栏目界面 */	
	private void showTacitDialog() {
		AlertDialog.Builder showTypeDialog = new AlertDialog.Builder(SettingsActivity.this);
		// The item order fixes the switch below: index 0 stores "Unlock" and index 1 stores
		// "Community".
		String[] items = { getString(R.string.settings_show_unlock),
								getString(R.string.settings_show_column) };
		
		showTypeDialog.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					getMyApplication().putSetting("key_sett_show_type", "Unlock");
					// Set even when the already stored style is picked again, so the caller is
					// told of a change whenever any item is chosen.
					showTypeChanged = true;
					indexStyleView.setText("主页界面:开锁界面");
					break;
				case 1:
					getMyApplication().putSetting("key_sett_show_type", "Community");
					showTypeChanged = true;
					indexStyleView.setText("主页界面:栏目界面");
					break;
				default:
				}

			}
		});
		showTypeDialog.show();
	}

	
	/**
	 * 退出登录
	 * @param v
	 */
	public void onExitClick(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.account_usser_center_exit);
		
		builder.setPositiveButton(R.string.account_usser_center_exit_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 回调时配置已切换到未登录用户，密码要清在该用户自己的配置里
				final String uid = getUserInfo().getUid();
				showLoadingDialog(R.string.account_usser_center_exit_ing);
				getMyApplication().getUserManager().logout(new OnResultListener() {
					
					@Override
					public void onResult(int resultCode) {
						// Dismissed before branching, so the loading dialog closes on success and
						// on failure alike.
						dismissLoadingDialog();
						// Codes 1 and 2001 are handled identically: clear the password, remove
						// both ShareSDK platform accounts and cookies, and close. Any other code
						// keeps the user here with a failure toast.
						if (resultCode == 1) {
							// commit writes synchronously, so the empty password is stored before
							// the screen closes.
							getSharedPreferences("settings_" + uid, MODE_PRIVATE).edit().putString("key_password", "").commit();
							
							Platform qq = cn.sharesdk.framework.ShareSDK.getPlatform(QQ.NAME);
							qq.removeAccount();
		
							Platform wx = cn.sharesdk.framework.ShareSDK.getPlatform(Wechat.NAME);
							wx.removeAccount();
							
							ShareSDK.removeCookieOnAuthorize(true);					
							finish();
						} else if (resultCode == 2001) {
							getSharedPreferences("settings_" + uid, MODE_PRIVATE).edit().putString("key_password", "").commit();
							
							Platform qq = cn.sharesdk.framework.ShareSDK.getPlatform(QQ.NAME);
							qq.removeAccount();
		
							Platform wx = cn.sharesdk.framework.ShareSDK.getPlatform(Wechat.NAME);
							wx.removeAccount();
							
							ShareSDK.removeCookieOnAuthorize(true);					
							finish();
						} else {
							showToast(R.string.account_usser_center_exit_failed);
						}
					}
				});
			}
		});
		
		// With a null listener, the cancel button only dismisses the dialog.
		builder.setNegativeButton(R.string.account_usser_center_exit_cancle, null);
		builder.show();
	}
}
