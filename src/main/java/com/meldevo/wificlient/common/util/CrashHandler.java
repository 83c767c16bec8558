package com.meldevo.wificlient.common.util;

import android.content.Context;
import android.os.Build;

import com.meldevo.wificlient.app.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理：把异常信息写入文件后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			File dir = new File(((MyApplication) context).getApplicationFileSystemDir(), "crash");
			if (!dir.isDirectory() && !dir.mkdirs() || !dir.canWrite()) {
				dir = context.getFilesDir();
			}
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			writer.println("version: " + version);
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(writer);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
