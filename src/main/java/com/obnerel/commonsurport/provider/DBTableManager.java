package com.obnerel.commonsurport.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obnerel.commonsurport.MyException.MyException;
import com.obnerel.commonsurport.provider.test.DBDefiner;

/**
 * Creates the tables of the "supportdb" database; tables already there are kept.
 */
public class DBTableManager {

	/**
	 * Same name as the last path segment ProviderAdApk uses.
	 */
	public static final String TABLE_AD_APK = "adapk";

	// Books on the local shelf; one row per bookid.
	private static final String CREATE_BOOK = "CREATE TABLE IF NOT EXISTS "
			+ DBDefiner.TABLE_NAME_BOOK + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER UNIQUE, bookname TEXT, "
			+ "filepath TEXT, raw_filepath TEXT, iscollect INTEGER, readPercent INTEGER, "
			+ "chapterID INTEGER, bookpicurl TEXT, bookpic BLOB, bookintro TEXT, author TEXT, "
			+ "booksize INTEGER, caption TEXT, last_chapter TEXT)";
	// Chapters of web books; ids are INTEGER so they compare and sort as numbers.
	private static final String CREATE_CHAPTER = "CREATE TABLE IF NOT EXISTS "
			+ DBDefiner.TABLE_NAME_CHAPTER + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, chapterid INTEGER, "
			+ "chaptername TEXT, isread INTEGER)";
	// Ad apks whose install state is reported.
	private static final String CREATE_AD_APK = "CREATE TABLE IF NOT EXISTS " + TABLE_AD_APK + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_pkg_name TEXT UNIQUE, "
			+ "state_before INTEGER, state_after INTEGER, hasSend INTEGER)";

	private SQLiteDatabase mDb;

	public DBTableManager(SQLiteDatabase db, Context context) {
		mDb = db;
	}

	public void initTables() throws MyException {
		// IF NOT EXISTS lets this run on every open. Existing tables and their rows stay, and a
		// changed column list never reaches an older table.
		try {
			mDb.execSQL(CREATE_BOOK);
			mDb.execSQL(CREATE_CHAPTER);
			mDb.execSQL(CREATE_AD_APK);
		} catch (SQLException e) {
			// There is no transaction, so tables created before a failing statement remain. The
			// SQLException is wrapped in a checked exception that callers must handle.
			throw new MyException("initTables failed", e);
		}
	}
}
