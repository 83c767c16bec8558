/*
 * The home fragment inside the sliding menu. It routes title-bar and tile clicks to other
 * activities, and sends the user to login first for community selection, traffic and the user
 * centre. It also shows a two-page ViewPager whose page order depends on the stored show-type
 * setting. Listeners for login state, default-community changes and column pushes are registered
 * in onCreateView and removed in onDestroyView; they keep the title or the new-item marks current.
 * The marks are recomputed from application settings when the view is created, on each push
 * notification and on every resume.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.LoginActivity;
import com.meldevo.wificlient.activity.account.UserCenterActivity;
import com.meldevo.wificlient.activity.article.ArticleActivity;
import com.meldevo.wificlient.activity.dynamiclife.DynamicLifeActivity;
import com.meldevo.wificlient.activity.lohas.LohasActivity;
import com.meldevo.wificlient.activity.pinku.PinkuActivity;
import com.meldevo.wificlient.activity.staticlife.StaticlifeActivity;
import com.meldevo.wificlient.activity.traffic.TrafficActivity;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.property.ColumnPushManager;
import com.meldevo.wificlient.app.core.push.OnColumnListener;
import com.meldevo.wificlient.app.core.user.OnUserStateChangeListener;
import com.meldevo.wificlient.app.core.user.SimpleOnUserStateChangeListener;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.slidingmenu.SlidingMenu;
import com.meldevo.wificlient.entity.CommunityInfo;
import com.meldevo.wificlient.entity.UserInfo;

public class MainFragment extends SlidingMenuFragment {

	@FindViewById(R.id.main_title_bar_mid)
	private TextView titleView;
	@FindViewById(R.id.main_point)
	private View mainPointView;

	private CommunityManager communityManager;

	/**
	 * Both adapters are built once in onCreate, and initViewPager attaches only one of them.
	 */
	private MainPageAdapter_UnLuck mMainPageAdapter_UnLuck;
	private MainPageAdapter_Community mMainPageAdapter_Community;

	/**
	 * onActivityResult matches on this value, and the title-bar-right branch passes it as the
	 * request code.
	 */
	public static final int REQUESTCODE_LOGIN = 12;
	/**
	 * Read once in onCreate. Only the exact value "Community" gives the image-first page order;
	 * any other value gives the unlock-first order.
	 */
	String showType;
	
	/**
	 * These five marks sit over the home tiles and are shown or hidden only by setColumnMark.
	 */
	@FindViewById(R.id.lehuo_markView)
	private View lehuo_markView;
	@FindViewById(R.id.pinku_markView)
	private View pinku_markView;
	@FindViewById(R.id.caiwen_markView)
	private View caiwen_markView;
	@FindViewById(R.id.static_markView)
	private View static_markView;
	@FindViewById(R.id.dynamic_markView)
	private View dynamic_markView;
    private ColumnPushManager columnPushManager;

	/**
	 * One listener serves every view wired in initView and dispatches on view id. An id with no
	 * case reaches default and does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left:
				showMenu();
				break;
			case R.id.main_title_bar_mid:
				// When the user is not logged in, login opens with plain startActivity. Nothing
				// here resumes after that login, unlike the title-bar-right branch.
				if (getMyApplication().getUserManager().isLogin()) {
					startActivity(new Intent(getActivity(),
							SelectDefauleCommunityActivity.class));
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.main_btn_lehuo:
				startActivity(new Intent(getActivity(), LohasActivity.class));
				break;
			case R.id.main_btn_pinku:
				startActivity(new Intent(getActivity(), PinkuActivity.class));
				break;
			case R.id.main_btn_caiwen:
				startActivity(new Intent(getActivity(), ArticleActivity.class));
				break;
			case R.id.main_btn_traffic:
				// show traffic
				if (getMyApplication().getUserManager().isLogin()) {
					startActivity(new Intent(getActivity(),
							TrafficActivity.class));
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.main_title_bar_right:
				// Only this branch uses startActivityForResult. A successful login started from
				// the right button therefore continues to the user centre through
				// onActivityResult.
				if (getMyApplication().getUserManager().isLogin()) {
					Intent intent = new Intent(getActivity(),
							UserCenterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, REQUESTCODE_LOGIN);

				}
				break;
			case R.id.fragment_main_static_life:
	        	startActivity(new Intent(getActivity(),
						StaticlifeActivity.class));
	        	break;
			case R.id.fragment_main_dynamic_life:
	        	startActivity(new Intent(getActivity(),
						DynamicLifeActivity.class));
	        	break;
			case R.id.fragment_main_plus:
	        	startActivity(new Intent(getActivity(),
						MainPlusActivity.class));
	        	break;
			default:
				break;
			}
		}
	};

	/**
	 * Login and logout both re-run initTitle, so the title shows the current default community or
	 * falls back to the app name.
	 */
	private OnUserStateChangeListener onUserStateChangeListener = new SimpleOnUserStateChangeListener() {
		// 退出的时候重置标题
		@Override
		public void onUserLogout() {
			initTitle();
		}

		// 登陆该改变标题了
		@Override
		public void onUserLogin(UserInfo userInfo) {
			initTitle();
		}
	};

	private CommunityManager.OnDefautCommunityChangeListener onDefautCommunityChangeListener = new CommunityManager.OnDefautCommunityChangeListener() {

		@Override
		public void onDefautCommunityChange(CommunityInfo newCommunityInfo) {
			initTitle();
		}
	};
	
	/**
	 * Page 0 lets the menu be dragged open from anywhere and leaves the indicator unrotated. Page
	 * 1 limits menu dragging to the margin and flips the indicator 180 degrees. Both adapters
	 * report two pages, so no other position arrives.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				ViewHelper.setRotationY(mainPointView, 0);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			case 1:
				ViewHelper.setRotationY(mainPointView, 180);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK from the login started with REQUESTCODE_LOGIN, the user centre opens. Any
		// other result for that code does nothing, and every other request code goes to super.
		switch (requestCode) {
		case REQUESTCODE_LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				// 登陆Activity返回的结果
				Intent mIntent = new Intent(getActivity(),
						UserCenterActivity.class);
				startActivity(mIntent);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		communityManager = getMyApplication().getManager(CommunityManager.class);
        // The setting is read only at fragment creation, so a changed show type takes effect only
        // when the fragment is recreated.
        showType=getMyApplication().getSetting("key_sett_show_type", "");
		
        // Both adapters take the child fragment manager, so their pages live as child fragments of
        // this fragment.
        mMainPageAdapter_UnLuck=new MainPageAdapter_UnLuck();
        mMainPageAdapter_Community=new MainPageAdapter_Community();
    	communityManager = getMyApplication().getManager(CommunityManager.class);
    	columnPushManager = getMyApplication().getManager(ColumnPushManager.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Listeners are registered here and unregistered in onDestroyView.
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		communityManager
				.registerOnDefautCommunityChangeListener(onDefautCommunityChangeListener);
		columnPushManager.registeColumnListener(onColumnListener);
		getMyApplication().getUserManager().registOnUserStateChangeListener(
				onUserStateChangeListener);
		// initView fills the annotated fields, which setColumnMark needs because the mark views
		// stay null until then.
		initView(rootView);
		setColumnMark();
		return rootView;
	}

	/**
	 * A new-column push simply recomputes all five marks from the stored settings.
	 */
	private OnColumnListener onColumnListener=new OnColumnListener.SimpleColumnListener(){
		@Override
		public void onNewColumnNotifications(){
			setColumnMark();
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getMyApplication().getUserManager().unregistOnUserStateChangeListener(
				onUserStateChangeListener);
		communityManager
				.unregisterOnDefautCommunityChangeListener(onDefautCommunityChangeListener);
		columnPushManager.unregisteColumnListener(onColumnListener);
		// With titleView cleared, initTitle does nothing while no view exists.
		titleView = null;
		mainPointView = null;
	}

	/**
	 * The title becomes the default community's nickname, or the app name when there is no default
	 * community.
	 */
	private void initTitle() {
		if (titleView != null) {
			CommunityInfo communityInfo = communityManager
					.getDefautCommunity();
			if (communityInfo == null)
				titleView.setText(R.string.app_name);
			else
				titleView.setText(communityInfo.getNickName());
		}
	}

	public void initView(View rootView) {

		// 顶部的各个按钮
		rootView.findViewById(R.id.main_title_bar_left).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.main_title_bar_right).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.main_title_bar_mid).setOnClickListener(
				onClickListener);

		rootView.findViewById(R.id.main_btn_lehuo).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.main_btn_caiwen).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.main_btn_pinku).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.fragment_main_plus).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.main_btn_traffic).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.fragment_main_static_life).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.fragment_main_dynamic_life).setOnClickListener(
				onClickListener);

		// This must run after the click wiring and before initTitle, which reads titleView, and
		// before any page change, which rotates mainPointView.
		AnnotationHelper.findView(this, rootView);

		// 中间的Viewpager
		ViewPager viewPager = (ViewPager) rootView
				.findViewById(R.id.main_viewPager);
		initViewPager(viewPager);
		initTitle();

	}

	private void initViewPager(ViewPager viewPager) {
		if(showType.equals("Community"))
			viewPager.setAdapter(mMainPageAdapter_Community);
		else
			viewPager.setAdapter(mMainPageAdapter_UnLuck);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	/**
	 * Each mark is visible only when its setting equals one fixed string; any other value,
	 * including the empty default, hides it. For example, key_pingku holding "9" shows
	 * pinku_markView, while "8" hides it. The mark views must already be bound.
	 */
	public void setColumnMark(){
		String lehuo=MyApplication.getInstance().getApplicationSetting("key_lehuo", "");
		String pinku=MyApplication.getInstance().getApplicationSetting("key_pingku", "");
		String caiwen=MyApplication.getInstance().getApplicationSetting("key_caiwen", "");
		String activitylife=MyApplication.getInstance().getApplicationSetting("key_activitylife", "");
		String staticlife=MyApplication.getInstance().getApplicationSetting("key_staticlife", "");
		
		if(lehuo.equals("8")){
			lehuo_markView.setVisibility(View.VISIBLE);
		}else{
			lehuo_markView.setVisibility(View.GONE);
		}
		if(pinku.equals("9")){
			pinku_markView.setVisibility(View.VISIBLE);
		}else{
			pinku_markView.setVisibility(View.GONE);
		}
		if(caiwen.equals("10")){
			caiwen_markView.setVisibility(View.VISIBLE);
		}else{
			caiwen_markView.setVisibility(View.GONE);
		}
		if(staticlife.equals("11")){
			static_markView.setVisibility(View.VISIBLE);
		}else{
			static_markView.setVisibility(View.GONE);
		}
		if(activitylife.equals("12")){
			dynamic_markView.setVisibility(View.VISIBLE);
		}else{
			dynamic_markView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Recomputing here picks up settings that changed while another screen was in front.
	 */
	@Override
	public void onResume(){
		super.onResume();
		setColumnMark();
	}
	
	/**
	 * The unlock page is at position 0 and the image page at position 1.
	 */
	private class MainPageAdapter_UnLuck extends FragmentPagerAdapter {
		public MainPageAdapter_UnLuck() {
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment for a position yet,
			// so creating a new instance here is expected.
			return position == 0 ? new MainUnLockFragment()
					: new MainImageFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
	
	/**
	 * Holds the same two pages as the other adapter in reverse order: image first, unlock second.
	 */
	private class MainPageAdapter_Community extends FragmentPagerAdapter {
		public MainPageAdapter_Community() {
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new MainImageFragment()
					: new MainUnLockFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
