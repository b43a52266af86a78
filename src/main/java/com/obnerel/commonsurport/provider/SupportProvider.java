/*
 * Exposes three tables of the DBOpenHelper database through the content-provider interface. Each
 * uri is first mapped to a table name by getTable, then the matching SQLiteDatabase call runs, so
 * an unknown uri throws IllegalArgumentException. Writes that change rows notify observers on the
 * same uri that query registers on its cursor, so open cursors learn of the change. applyBatch
 * wraps the inherited per-operation dispatch in one transaction.
 */
package com.obnerel.commonsurport.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.obnerel.commonsurport.provider.test.DBDefiner;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider of the "supportdb" database, authority packageName + ".provider".
 * Uris: content://AUTHORITY/bookinfo, /chaptersinfo, /adapk (the table of that name).
 * insert returns null when the row is refused (e.g. a bookid already in bookinfo).
 */
public class SupportProvider extends ContentProvider {

	/**
	 * Set in onCreate, which Android runs before any other provider call; every operation takes
	 * its database from here.
	 */
	private DBOpenHelper mDBOpenHelper;

	@Override
	public boolean onCreate() {
		mDBOpenHelper = new DBOpenHelper(getContext());
		return true;
	}

	private static String getTable(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() == 1) {
			String table = segments.get(0);
			if (DBDefiner.TABLE_NAME_BOOK.equals(table) || DBDefiner.TABLE_NAME_CHAPTER.equals(table)
					|| DBTableManager.TABLE_AD_APK.equals(table)) {
				return table;
			}
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Always the directory form, for example vnd.android.cursor.dir/vnd.AUTHORITY.bookinfo for
		// the book table.
		return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + getTable(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = getTable(uri);
		// Chapters come in reading order unless asked otherwise.
		if (TextUtils.isEmpty(sortOrder) && DBDefiner.TABLE_NAME_CHAPTER.equals(table)) {
			sortOrder = DBDefiner.KEY_ALL_CHAPTERS_ID + " ASC";
		}
		// No grouping or having clause; for the other tables a null sortOrder leaves the order to
		// the database.
		Cursor cursor = mDBOpenHelper.getReadableDatabase().query(table, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Ties the cursor to this uri so that the notifyChange calls below reach it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mDBOpenHelper.getWritableDatabase().insert(getTable(uri), null, values);
		// A negative id from SQLiteDatabase.insert means the row was not stored, so nothing is
		// notified.
		if (rowId < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDBOpenHelper.getWritableDatabase().update(getTable(uri), values, selection,
				selectionArgs);
		// Observers are told only when at least one row actually changed.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDBOpenHelper.getWritableDatabase().delete(getTable(uri), selection,
				selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** Runs the whole batch in one transaction: all of it is stored, or none. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		// The inherited applyBatch calls this provider's insert, update and delete, which get this
		// same database and join the transaction. If any of them throws, setTransactionSuccessful
		// is skipped and endTransaction rolls the whole batch back.
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	private void notifyChange(Uri uri) {
		// A null observer means no registered observer is skipped.
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
