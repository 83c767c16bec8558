/*
 * SQLiteOpenHelper for meldevo.db that keeps one process-wide instance. Its onCreate builds both
 * tables, and SQLiteOpenHelper runs onCreate only when the file does not exist yet. A schema
 * change for existing installs therefore needs a higher DATABASE_VERSION and code in onUpgrade.
 */
package com.meldevo.wificlient.app.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库：小区通知表 community_notification 和开锁记录表 open_unluck
 */
public class MeldevoDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "meldevo.db";
	private static final int DATABASE_VERSION = 1;

	// 通知每次启动、登录和推送时都会重新拉取，msg_id 唯一，重复的插入会失败
	private static final String CREATE_COMMUNITY_NOTIFICATION = "CREATE TABLE community_notification ("
			+ "msg_id INTEGER UNIQUE, community_id TEXT, title TEXT, content TEXT, date INTEGER, "
			+ "jump_url TEXT, cname TEXT, del_time INTEGER)";

	/**
	 * Every column except _id is TEXT, so OpenUnluckData stores numbers in their string form.
	 */
	private static final String CREATE_OPEN_UNLUCK = "CREATE TABLE open_unluck ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, D_ID TEXT, U_ID TEXT, EL_TIME TEXT, RES TEXT, IS_SUCCESS TEXT)";

	private static MeldevoDatabase instance;

	private Context context;

	/**
	 * DatabaseManager 和 OpenUnluckData 共用一个实例
	 */
	public static synchronized MeldevoDatabase getInstance(Context context) {
		// The application context is held rather than the caller's, so an Activity passed in is
		// not kept alive by the singleton.
		Context appContext = context.getApplicationContext();
		// 换了 Application（例如测试中）才重新创建
		if (instance == null || instance.context != appContext) {
			instance = new MeldevoDatabase(appContext);
		}
		return instance;
	}

	private MeldevoDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_COMMUNITY_NOTIFICATION);
		db.execSQL(CREATE_OPEN_UNLUCK);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 目前只有第一版
	}

}
