/*
 * Adapts XingAsyncTask to database work. execute stores the database and then starts the task on
 * the given executor. The background step passes that database to runOnDBThread, and the UI step
 * hands the result to runOnUIThread.
 */
package com.meldevo.wificlient.app.core.database;

import com.meldevo.wificlient.common.thread.AsyncResult;
import com.meldevo.wificlient.common.thread.XingAsyncTask;

import java.util.concurrent.Executor;

/**
 * 数据库任务：runOnDBThread 在数据库线程执行，结果交给 UI 线程的 runOnUIThread
 * 由 DatabaseManager.submitDatabaseTask 提交
 */
public abstract class DatabaseTask<D> extends XingAsyncTask<D> {

	private MeldevoDatabase database;

	void execute(MeldevoDatabase database, Executor executor) {
		// Must be set before execute(executor), since the background step reads it.
		this.database = database;
		execute(executor);
	}

	@Override
	protected final AsyncResult<D> runOnBackground(AsyncResult<D> result) {
		return runOnDBThread(result, database);
	}

	@Override
	protected final void runOnUiThread(AsyncResult<D> result) {
		runOnUIThread(result);
	}

	public abstract AsyncResult<D> runOnDBThread(AsyncResult<D> asyncResult, MeldevoDatabase database);

	/**
	 * Does nothing by default, so a task that needs no UI step can leave it out.
	 */
	public void runOnUIThread(AsyncResult<D> asyncResult) {
	}

}
