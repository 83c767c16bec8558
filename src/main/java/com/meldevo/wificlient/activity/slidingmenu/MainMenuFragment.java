/*
 * Shows a sliding-menu panel with the current user's avatar, name and uid, and sends taps on four
 * entries to other screens. A user-state listener is registered in onCreate and removed in
 * onDestroy; it refreshes the header through initUserInfo on login, logout and info change.
 * onCreateView binds the annotated view fields, fills the header once, and gives all four entries
 * one click listener that switches on view id. onDestroyView nulls the view fields, and
 * initUserInfo checks for that so late callbacks do nothing.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.activity.account.LoginActivity;
import com.meldevo.wificlient.activity.settings.SettingsActivity;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.app.core.user.OnUserStateChangeListener;
import com.meldevo.wificlient.app.core.user.SimpleOnUserStateChangeListener;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.UserInfo;

public class MainMenuFragment extends SlidingMenuFragment {
	
	@FindViewById(R.id.main_meun_avatar)
	ImageView avatarView;
	@FindViewById(R.id.main_meun_name)
	TextView nameView;
	@FindViewById(R.id.main_meun_id)
	TextView uidView;
	@FindViewById(R.id.main_meun_download)
	View downloadView;
	@FindViewById(R.id.main_meun_settings)
	View settingsView;
	@FindViewById(R.id.main_meun_helper)
	View helperView;
	@FindViewById(R.id.main_meun_feedback)
	View feedbackView;
	
	private DisplayImageOptions displayImageOptions;
	private ImageLoader imgImageLoader = ImageLoader.getInstance();
	
	/**
	 * Each callback ignores the passed UserInfo and calls initUserInfo, which re-reads the
	 * UserManager, so the header follows the manager's current state.
	 */
	private OnUserStateChangeListener onUserStateChangeListener= new SimpleOnUserStateChangeListener() {
		
		@Override
		public void onUserLogout() {
			initUserInfo();
		}
		
		@Override
		public void onUserLogin(UserInfo userInfo) {
			initUserInfo();
		}
		
		@Override
		public void onUserInfoChange(UserInfo userInfo) {
			initUserInfo();
		}
	};
	
	/**
	 * 初始化，判断用户是否登录，已经登录显示用户信息
	 */
	private void initUserInfo() {
		// Listener callbacks can arrive after the fragment is detached, or while its view is
		// destroyed and the view fields are null.
		if(isDetached() || nameView == null){
			return;
		}
		if (getMyApplication().getUserManager().isLogin()) {
			UserInfo userInfo = getMyApplication().getUserManager().getUserInfo();
			nameView.setText(userInfo.getUserName());
			uidView.setText(getString(R.string.main_menu_uid, userInfo.getUid()));
			// The avatar value goes through Config.getImageURL before loading, using the options
			// built in onCreate.
			String uri = Config.getImageURL(userInfo.getAvatar());
			imgImageLoader.displayImage(uri, avatarView, displayImageOptions);
		} else {
			// Cancelling any pending load stops a late avatar download from replacing the default
			// image after logout.
			ImageLoader.getInstance().cancelDisplayTask(avatarView);
			avatarView.setImageResource(R.drawable.user_defaule_avatar);
			nameView.setText(R.string.main_menu_username);
			uidView.setText(R.string.main_menu_uid_hint);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options must exist before onCreateView calls initUserInfo, because the logged-in
		// path passes them to the loader.
		displayImageOptions = DisplayImageOptionsFactroy.createAvatarDisplayImageOptions();
		// Registration covers the fragment's lifetime rather than the view's, so callbacks can
		// arrive while no view exists.
		getMyApplication().getUserManager().registOnUserStateChangeListener(onUserStateChangeListener);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getMyApplication().getUserManager().unregistOnUserStateChangeListener(onUserStateChangeListener);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragent_main_menu, container, false);
		// This must run before initUserInfo and the setOnClickListener calls, because both
		// dereference the annotated fields.
		AnnotationHelper.findView(this, view);
		initUserInfo();
		downloadView.setOnClickListener(onClickListener);
		settingsView.setOnClickListener(onClickListener);
		helperView.setOnClickListener(onClickListener);
		feedbackView.setOnClickListener(onClickListener);
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the fields releases the destroyed views, and a null nameView makes initUserInfo
		// return early until the next onCreateView.
		avatarView = null;
		nameView = null;
		uidView = null;
		downloadView = null;
		settingsView = null;
		helperView = null;
		feedbackView = null;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_meun_download:
				//下载联系
				startActivity(new Intent(getActivity(), ContactAndDownloadActivity.class));
				break;
			case R.id.main_meun_settings:
				//设置中心
				if(getMyApplication().getUserManager().isLogin()){
					Intent intent = new Intent(getActivity(), SettingsActivity.class);
					startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.main_meun_helper:
				//客户帮助
				WebViewActivity.startThisActivity(getActivity(),"http://www.wifi-portal.example/Appview/help",getString(R.string.main_menu_helper));
				break;
			case R.id.main_meun_feedback:
				//意见反馈
				Intent intent = new Intent(getActivity(), MainFeedbackActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
