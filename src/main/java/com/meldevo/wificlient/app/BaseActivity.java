/*
 * Shared base for the app's activities. On create it initializes ShareSDK and registers itself
 * with ExitAppUtil; it pairs MobclickAgent calls with resume and pause, and it dismisses its
 * loading dialog on destroy. Every setContentView overload binds fields after the layout is set.
 * It does this by reflecting over the declared fields of each class from the runtime subclass up
 * to BaseActivity and handing each field to AnnotationHelper with one shared ViewFinder. The other
 * members forward to MyApplication for managers, login state and storage paths, or wrap Toast,
 * Logger and a reusable progress dialog.
 */
package com.meldevo.wificlient.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.ViewFinder;
import com.meldevo.wificlient.common.util.ExitAppUtil;
import com.meldevo.wificlient.common.util.Logger;
import com.meldevo.wificlient.entity.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 基类Activity
 */
public class BaseActivity extends FragmentActivity {

	public final boolean DEBUG = false;
	private ProgressDialog loadingDialog;
	/**
	 * Built from getClass() on the instance, so log output is tied to the concrete subclass rather
	 * than BaseActivity.
	 */
	private Logger logger = new Logger(this.getClass());
	/**
	 * Reset to false in onCreate and set true only after super.onDestroy returns, so callbacks
	 * that finish after destruction can check it before touching the UI.
	 */
	protected boolean isDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		isDestroyed = false;
		ExitAppUtil.getInstance().addActivity(this);
	}

	/**
	 * Starts the given activity class with a plain Intent carrying no extras.
	 */
	protected <V extends BaseActivity> void startActivity(Class<V> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 页面被销毁时关闭进度条
	 */
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is not left attached to a window that is
		// being torn down.
		dismissLoadingDialog();
		super.onDestroy();
		isDestroyed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the MobclickAgent.onResume call in onResume for session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 临时文件存放的文件夹
	 * 
	 * @return
	 */
	public File getTempDir() {
		// The folder is not created here, so callers must create it before writing; it sits under
		// the external-storage root returned by MyApplication.
		return new File(getMyApplication().getApplicationFileSystemDir(), "temp");
	}

	/**
	 * 判断是否登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		return getMyApplication().getUserManager().isLogin();
	}

	public UserInfo getUserInfo() {
		return getMyApplication().getUserManager().getUserInfo();
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取Manager
	 * 
	 * @param cls
	 * @return
	 */
	public <V> V getManager(Class<V> cls) {
		// Looks the manager up by exact class name, so it returns null for any class not
		// registered under that name.
		return getMyApplication().getManager(cls);
	}

	/**
	 * dp 转 px
	 * 
	 * @param dp
	 * @return
	 */
	public int dipToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: density
		// 1.5 and 3 dp give 4.5 + 0.5 = 5.0, so 5; density 2.0 and 1.3 dp give 2.6 + 0.5 = 3.1, so
		// 3.
		return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	/**
	 * dp 转 px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dipToPx(Context context, float dp) {
		// Static form for callers without an activity; it uses the same rounding as the instance
		// method.
		return (int) (context.getResources().getDisplayMetrics().density * dp
				+ 0.5f);
	}

	public Activity getActivity() {
		return this;
	}

	/** 显示Toast */
	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/** 显示Toast */
	public void showToast(int msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shortcut method for findViewById()
	 * 
	 * @param viewId
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V findView(int viewId) {
		// The cast is unchecked, so a V that does not match the view's real type fails with
		// ClassCastException where the result is assigned; an id missing from the layout gives
		// null.
		return (V) findViewById(viewId);
	}

	/**
	 * 获取Application
	 * 
	 * @return
	 */
	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Binding runs only after the layout is in place, so the views the fields refer to exist;
		// calling setContentView again re-runs the binding.
		initAnnotation();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initAnnotation();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initAnnotation();
	}

	private void initAnnotation() {
		ViewFinder viewFinder = ViewFinder.create(this);
		Class<?> clazz = getClass();
		// The do-while climbs from the runtime subclass and stops before BaseActivity, so fields
		// declared in BaseActivity and its ancestors are never scanned.
		do {
			findView(clazz, viewFinder);
			clazz = clazz.getSuperclass();
		} while (clazz != BaseActivity.class);
	}

	private void findView(Class<?> clazz, ViewFinder viewFinder) {
		Field[] fields = clazz.getDeclaredFields();
		if (fields == null || fields.length <= 0) {
			return;
		}
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// Every declared field is passed on, annotated or not; AnnotationHelper decides what
			// to do with each one.
			AnnotationHelper.findView(this, field, viewFinder);
		}
	}

	/**
	 * 显示加载进度对话框
	 * 
	 * @param msgId
	 */
	public void showLoadingDialog(int msgId) {
		showLoadingDialog(getString(msgId));
	}

	/**
	 * 显示加载进度对话框
	 * 
	 * @param msg
	 */
	public void showLoadingDialog(String msg) {
		// The dialog is created once and reused, and only the message changes between calls. Back
		// and outside touches cannot cancel it, so every show needs a matching
		// dismissLoadingDialog.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(msg);
		loadingDialog.show();
	}

	/**
	 * 隐藏加载进度对话框
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulling the field forces the next show to build a fresh dialog and makes repeated
			// dismiss calls no-ops.
			loadingDialog = null;
		}
	}

	/** 打印日志类 */
	public void log(String format, Object... args) {
		logger.d(format, args);
	}

	/** 打印错误日志 */
	public void logE(String format, Object... args) {
		logger.e(format, args);
	}

	/** 打印错误日志 */
	public void logE(Throwable throwable, String format, Object... args) {
		logger.e(throwable, format, args);
	}

	/** 打印信息日志 */
	public void logI(String format, Object... args) {
		logger.i(format, args);
	}

	/** 打印警告日志 */
	public void logW(String format, Object... args) {
		logger.w(format, args);
	}

	public void onBackClick(View v) {
		// The signature matches what android:onClick in layout XML requires; clicking simply
		// finishes this activity.
		finish();
	}

}
