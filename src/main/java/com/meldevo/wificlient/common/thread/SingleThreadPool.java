/*
 * Executor that runs submitted tasks one at a time, in submission order, on at most one worker
 * thread with the given name and priority. An unbounded queue holds waiting tasks. The worker is
 * created on demand and ends after staying idle for the keep-alive time.
 */
package com.meldevo.wificlient.common.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class SingleThreadPool implements Executor {
	private Executor mExecutor;

	public SingleThreadPool(int keepAliveTime, TimeUnit timeUnit,
			final String threadName, final int threadPriority) {
		ThreadFactory threadFactory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, threadName);
				thread.setPriority(threadPriority);
				return thread;
			}
		};
		// Core size 0 with a maximum of 1: the unbounded queue never fills, so the pool never adds
		// a second thread, and the single thread times out when idle.
		mExecutor = new ThreadPoolExecutor(0, 1, keepAliveTime, timeUnit,
				new LinkedBlockingQueue<Runnable>(), threadFactory);
	}

	public SingleThreadPool(int keepAliveTime, TimeUnit timeUnit) {
		// Defaults to a thread named SingleThreadPool running at priority 4.
		this(keepAliveTime, timeUnit, "SingleThreadPool", 4);
	}

	public SingleThreadPool() {
		// A 60-second idle keep-alive is used when no arguments are given.
		this(60, TimeUnit.SECONDS);
	}

	@Override
	public synchronized void execute(Runnable command) {
		mExecutor.execute(command);
	}

}
