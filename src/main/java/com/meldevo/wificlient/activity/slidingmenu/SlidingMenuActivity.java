/*
 * Main screen that hosts a sliding menu: its menu and content frames hold MainMenuFragment and
 * MainFragment, and both are given the same SlidingMenu. onCreate sets the application's main-on
 * flag, builds the menu, starts uploading rows from the OpenUnluckData table, builds the
 * fragments, may launch the guide and advertisement screens, and refreshes the cached
 * advertisement. The upload is a chain: SubmitOptenData sends one row, and after a successful send
 * SubmitOpenUnluckInfo deletes that row and passes 1 to onResultListener, which calls
 * SubmitOptenData again. The back key opens the menu first and asks to exit only once the menu is
 * showing.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.AdvertisementActivity;
import com.meldevo.wificlient.activity.GuidActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.database.OpenUnluckData;
import com.meldevo.wificlient.common.thread.AsyncResult;
import com.meldevo.wificlient.common.thread.XingAsyncTask;
import com.meldevo.wificlient.common.views.slidingmenu.SlidingMenu;
import com.meldevo.wificlient.entity.AdInfo;
import com.meldevo.wificlient.entity.OpenUnluckDataInfo;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SlidingMenuActivity extends BaseActivity {
	
	private MainMenuFragment mainMenuFragment;
	private MainFragment mainFragment;
	private SlidingMenu menu;
	private CacheManager cacheManager;
	OpenUnluckData openUnluckData;
	Cursor cursor; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_content_frame);
		getMyApplication().setMainOn(true);
		// initMenu must run before initFragment, which hands the menu to both fragments, and the
		// database must be open before SubmitOptenData reads its cursor.
		initMenu(savedInstanceState);
		cacheManager = getMyApplication().getManager(CacheManager.class);
		openUnluckData=new OpenUnluckData(getActivity());
		openUnluckData.open();
		SubmitOptenData();
		initFragment();
		UmengUpdateAgent.update(this);
		// An absent setting reads as "false", so the guide shows whenever the setting is missing
		// or still holds "false".
		if(getMyApplication().getApplicationSetting("key_is_show_guid", "false").equals("false")){
			startActivity(GuidActivity.class);//进入引导页面
		}
		// This check uses an advertisement cached by an earlier run; getAddData below only
		// refreshes the cache.
		String ad = cacheManager.get("F1", "");
		if(ad != null && ! ad.isEmpty()){
			startActivity(AdvertisementActivity.class);//进入启动页面
		}
		getAddData();
	}
	/**
	 * Requests advertisement "F1" with method "adGet"; only state 1 replaces the cached JSON,
	 * while other states and exceptions leave the old entry in place.
	 */
	private void getAddData() {
		MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(false){

			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				int state = jsonObject.getInt("state");
				if(state == 1){
					AdInfo adInfo = new AdInfo();
					adInfo.onCreate(jsonObject);					
					cacheManager.put("F1", adInfo.toJSON());
				}
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("ad", "F1");
				return params;
			}

			@Override
			public String getMethod() {
				return "adGet";
			}
			
		};
		meldevoHttpAsyncRequest.execute();
	}
	private void SubmitOptenData() {
		String d_id,u_id,el_time,is_success;		
		List<OpenUnluckDataInfo> list=new ArrayList<OpenUnluckDataInfo>();
		List<OpenUnluckDataInfo> list_=new ArrayList<OpenUnluckDataInfo>();
		cursor = openUnluckData.getAllDiary();
		while(cursor.moveToNext()){
			list=new ArrayList<OpenUnluckDataInfo>();
			OpenUnluckDataInfo openUnluckDataInfo =new OpenUnluckDataInfo();
			openUnluckDataInfo.setD_id(cursor.getString(cursor.getColumnIndex("D_ID")));
			openUnluckDataInfo.setU_id(cursor.getString(cursor.getColumnIndex("U_ID")));
			openUnluckDataInfo.setEl_time(cursor.getString(cursor.getColumnIndex("EL_TIME")));
			openUnluckDataInfo.setResult(cursor.getString(cursor.getColumnIndex("RES")));
			openUnluckDataInfo.setIs_success(cursor.getString(cursor.getColumnIndex("IS_SUCCESS")));
			list.add(openUnluckDataInfo);
			list_.addAll(list);
		}
		cursor.close();
		// list is replaced on every pass, so it holds at most the last row read, and that row is
		// the one submitted; when the table is empty the chain stops here.
		int i=list.size();
		if (i>0) {
			// only one record is submitted; the success callback submits the next one
			int j=0;
			if(j<i){
				  d_id=list.get(j).getD_id();
				  u_id=list.get(j).getU_id();
				  el_time=list.get(j).getEl_time();
				  is_success= list.get(j).getIs_success();
				  SubmitOpenUnluckInfo submitRequest=new SubmitOpenUnluckInfo(d_id, u_id, el_time, is_success, onResultListener, this);
				  submitRequest.setDelay(1000L);
				  submitRequest.execute();
			}
		}
	

	}
	 /**
	  * Only code 1 continues the upload; a -100 from SubmitOpenUnluckInfo ends the chain until the
	  * next onCreate.
	  */
	 private OnResultListener onResultListener=new OnResultListener() {
			
			@Override
			public void onResult(int code) {
				switch (code) {
				case 1:
					SubmitOptenData();//调用当前自身
					break;
				}
				
			}
		};
	@Override
	public void finish() {
		super.finish();
		getMyApplication().setMainOn(false);
	}
	private void initFragment() {

		logI("initFragment()");

		// replace swaps out whatever fragment each frame holds, which lets onActivityResult call
		// this again to rebuild both panels.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mainMenuFragment = new MainMenuFragment();
		mainMenuFragment.setSlidingMenu(menu);
		ft.replace(R.id.menu_frame, mainMenuFragment, "MainMenuFragment");
		mainFragment = new MainFragment();
		mainFragment.setSlidingMenu(menu);
		ft.replace(R.id.content_frame, mainFragment, "MainFragment");
		ft.commit();
	}

	private void initMenu(Bundle savedInstanceState) {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		int width = (int) getResources().getDimension(R.dimen.slidingmenu_width);
		// Worked example: on a 1080-pixel screen with an 810-pixel menu width, the behind offset
		// is 270.
		menu.setBehindOffset(getScreenWidth() - width);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, 1);
		menu.setMenu(R.layout.main_menu_frame);
		// Reopens a menu that was showing when onSaveInstanceState ran; showMenu(false) is called
		// from the task's runOnUiThread callback rather than directly inside onCreate.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isMenuShowing")) {
			XingAsyncTask<Void> xingAsyncTask = new XingAsyncTask<Void>() {

				@Override
				protected void runOnUiThread(AsyncResult<Void> asyncResult) {
					menu.showMenu(false);
				}
			};
			xingAsyncTask.execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isMenuShowing", menu.isMenuShowing());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 rebuilds both fragments from scratch.
		if (resultCode == 1) {
			initFragment();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is consumed in both branches, so it never finishes the activity directly;
		// exiting goes only through the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!menu.isMenuShowing()) {
				menu.showMenu();
			} else {
				showExitDialog();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.main_exit_msg);
		builder.setNegativeButton(R.string.main_exit_calcle, null);
		builder.setPositiveButton(R.string.main_exit_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

}
