/*
 * Wraps either an Activity or a View so callers look up views the same way; the private
 * constructor and the two factories leave one of the two fields null.
 */
package com.meldevo.wificlient.common.annotation;

import android.app.Activity;
import android.view.View;

/**
 * 从Activity或View中查找控件
 */
public class ViewFinder {

	private final Activity activity;
	private final View view;

	private ViewFinder(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public static ViewFinder create(Activity activity) {
		return new ViewFinder(activity, null);
	}

	public static ViewFinder create(View view) {
		return new ViewFinder(null, view);
	}

	public View findViewById(int id) {
		return activity != null ? activity.findViewById(id) : view.findViewById(id);
	}
}
