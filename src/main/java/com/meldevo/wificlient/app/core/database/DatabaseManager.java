/*
 * Holds the shared MeldevoDatabase and a single background thread named DatabaseThread.
 * submitDatabaseTask hands both to a DatabaseTask, which then runs its work on that thread.
 */
package com.meldevo.wificlient.app.core.database;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.common.thread.SingleThreadPool;

import java.util.concurrent.TimeUnit;

/**
 * 数据库管理类，所有数据库任务按提交顺序在同一个数据库线程执行
 */
public class DatabaseManager extends BaseManager {

	private MeldevoDatabase meldevoDatabase;
	private SingleThreadPool dbThreadPool;

	public DatabaseManager(MyApplication myApplication) {
		super(myApplication);
		meldevoDatabase = MeldevoDatabase.getInstance(myApplication);
		dbThreadPool = new SingleThreadPool(60, TimeUnit.SECONDS, "DatabaseThread", Thread.NORM_PRIORITY);
	}

	public void submitDatabaseTask(DatabaseTask<?> databaseTask) {
		// Tasks get their database only through this call, because the package-private execute
		// sets it before the task starts.
		databaseTask.execute(meldevoDatabase, dbThreadPool);
	}

}
