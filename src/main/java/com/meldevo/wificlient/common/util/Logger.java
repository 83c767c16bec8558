package com.meldevo.wificlient.common.util;

import android.util.Log;

import java.util.Locale;

/**
 * 日志打印类，tag为所属类的类名
 */
public class Logger {

	private final String tag;

	public Logger(Class<?> cls) {
		String name = cls.getSimpleName();
		// 匿名类没有简单类名，使用完整类名
		tag = name.length() > 0 ? name : cls.getName();
	}

	public Logger(Object owner) {
		this(owner.getClass());
	}

	private static String format(String fmt, Object... args) {
		if (args == null || args.length == 0) {
			return fmt;
		}
		try {
			return String.format(Locale.getDefault(), fmt, args);
		} catch (Exception e) {
			// 格式错误时打印原文
			return String.valueOf(fmt);
		}
	}

	public void d(String fmt, Object... args) {
		Log.d(tag, format(fmt, args));
	}

	public void i(String fmt, Object... args) {
		Log.i(tag, format(fmt, args));
	}

	public void w(String fmt, Object... args) {
		Log.w(tag, format(fmt, args));
	}

	public void e(String fmt, Object... args) {
		Log.e(tag, format(fmt, args));
	}

	public void e(Throwable t, String fmt, Object... args) {
		Log.e(tag, format(fmt, args), t);
	}
}
