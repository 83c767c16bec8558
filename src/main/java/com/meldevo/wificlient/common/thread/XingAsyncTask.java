/*
 * Runs a task in two phases: runOnBackground on a worker thread, then runOnUiThread on the main
 * thread with that result. The same Runnable carries both phases; run checks which thread it is
 * on, and after the background phase it posts itself to a main-looper Handler, delayed by
 * delayMillis. Unless an executor is passed, all tasks share one static SingleThreadPool, so they
 * run one after another. Each instance can be executed only once.
 */
package com.meldevo.wificlient.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 线程处理类<br>
 * 用于后台线程计算处理完毕后，直接交由UI线程处理，注意提供的execute方法不是在Main线程执行的，所以执行完后会调用runOnUiThread交由UI线程处理。<br>
 * UI线程处理：当线程执行完毕，自动将其交由Main线程处理
 * 
 */
public abstract class XingAsyncTask<D> implements Runnable {
	private static SingleThreadPool singleThreadPool = new SingleThreadPool();
	private static Handler handler = new Handler(Looper.getMainLooper());
	private AsyncResult<D> mResult;

	private long startTime;
	private boolean isExecuted = false;
	private long delayMillis = 0;

	public long getDelayMillis() {
		return delayMillis;
	}

	public void setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	public void execute() {
		execute(singleThreadPool);
	}

	public long getStartTime() {
		return startTime;
	}

	// 是否在主线程
	public boolean isUIThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	/**
	 * A second call throws. startTime is the moment the task was queued, not the moment it started
	 * running.
	 */
	public void execute(Executor executor) {
		if (isExecuted) {
			throw new RuntimeException("该线程已经被执行，不能再调用execute()方法");
		}
		executor.execute(this);
		isExecuted = true;
		startTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		// If the executor runs this on the main thread, the background phase is skipped and
		// runOnUiThread receives null.
		if (!isUIThread()) {
			mResult = runOnBackground(new AsyncResult<D>());
			// Reposting this same object makes the next run happen on the main thread, where it
			// takes the else branch.
			handler.postDelayed(this, delayMillis);
		} else {
			runOnUiThread(mResult);
		}
	}

	/**
	 * By default the empty result comes back unchanged; override this to do the work and fill in
	 * the result.
	 */
	protected AsyncResult<D> runOnBackground(AsyncResult<D> result) {
		return result;
	};

	protected void runOnUiThread(AsyncResult<D> result) {
	};

}
