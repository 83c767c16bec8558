/*
 * Shared base for the app's fragments, giving them the same Toast, Logger and MyApplication
 * helpers as BaseActivity.
 */
package com.meldevo.wificlient.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.wificlient.common.util.Logger;

/**
 * 基类Fragment
 */
public class BaseFragment extends Fragment {
	public static final boolean DEBUG = false;
	/**
	 * Built from the runtime class, so log output is tied to the concrete subclass.
	 */
	private Logger logger = new Logger(this.getClass());

	/**
	 * 显示Toast
	 */
	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The default view only shows the fragment's simple class name; subclasses override
		// onCreateView to supply real content.
		TextView textView = new TextView(getActivity());
		textView.setText(this.getClass().getSimpleName());
		return textView;
	}

	/** 显示Toast */
	public void showToast(int msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取Application
	 * 
	 * @return
	 */
	public MyApplication getMyApplication() {
		// This dereferences getActivity(), so it is valid only while the fragment is attached.
		return (MyApplication) getActivity().getApplication();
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

	public BaseActivity getBaseActivity() {
		// Throws ClassCastException if the host activity does not extend BaseActivity.
		return (BaseActivity) getActivity();
	}

}
