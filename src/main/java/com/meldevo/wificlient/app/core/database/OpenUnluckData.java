/*
 * Reads and writes rows of open_unluck through the writable database of the shared
 * MeldevoDatabase. open must be called before any other method, since db is null until then. close
 * only drops the reference, and a later open fetches it again.
 */
package com.meldevo.wificlient.app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 开锁记录（open_unluck 表），在调用线程上同步读写
 */
public class OpenUnluckData {

	private static final String TABLE = "open_unluck";

	private Context context;
	private SQLiteDatabase db;

	public OpenUnluckData(Context context) {
		this.context = context;
	}

	public OpenUnluckData open() {
		db = MeldevoDatabase.getInstance(context).getWritableDatabase();
		return this;
	}

	/**
	 * 连接由共享的 MeldevoDatabase 持有（数据库线程也在用），这里只释放引用
	 */
	public void close() {
		db = null;
	}

	/**
	 * 保存一条开锁记录
	 * 
	 * @param dId 钥匙id
	 * @param uId 用户id
	 * @param isSuccess 开门标志 1
	 * @param elTime 开锁耗时（毫秒）
	 * @param res 结果
	 * @return 行id，失败为 -1
	 */
	public long createDiary(int dId, String uId, int isSuccess, float elTime, int res) {
		// Each number is stored as its string, e.g. elTime 12.5f becomes 12.5 and isSuccess 1
		// becomes 1.
		ContentValues values = new ContentValues();
		values.put("D_ID", String.valueOf(dId));
		values.put("U_ID", uId);
		values.put("IS_SUCCESS", String.valueOf(isSuccess));
		values.put("EL_TIME", String.valueOf(elTime));
		values.put("RES", String.valueOf(res));
		return db.insert(TABLE, null, values);
	}

	public boolean deleteDiary(long rowId) {
		// True only when a row with that _id was removed; an unknown id gives false.
		return db.delete(TABLE, "_id = ?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * 所有记录；调用者负责关闭 Cursor
	 */
	public Cursor getAllDiary() {
		return db.query(TABLE, new String[] { "_id", "D_ID", "U_ID", "EL_TIME", "RES", "IS_SUCCESS" }, null, null,
				null, null, null);
	}

}
