/*
 * Opens the "supportdb" SQLite database and sends both first creation and every version change
 * down one table-setup path. That path builds a DBTableManager over the open database and the
 * stored context, then calls initTables. The constructor's context is kept only for that manager.
 */
package com.obnerel.commonsurport.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.MyException.MyException;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * 实现DB的建立，更新
	 */

	private static final String TAG = "DBOpenHelper";
	public static final String DATABASE_TABLE = "appInfoTable";
	public static final String DATABASE_NAME = "supportdb";

	/**
	 * Raising this number makes the next open call onUpgrade with the old and new values.
	 */
	private static final int DATABASE_VERSION = 10;// 数据库版本号
	private Context mContext;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MLog.i(TAG, "onCreate() database ");
		createOrUpdateTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MLog.i(TAG, "onUpgrade() database ");
		MLog.i(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		createOrUpdateTables(db);
	}

	private void createOrUpdateTables(SQLiteDatabase db) {
		MLog.i(TAG, "createOrUpdateTables() start");

		// A MyException from table setup is logged and not rethrown, so onCreate and onUpgrade
		// still return normally.
		try {
			DBTableManager dbTableManager = new DBTableManager(db, mContext);
			dbTableManager.initTables();
		} catch (MyException e) {
			MLog.e(TAG, "", e);
		}
	}

}
