package com.obnerel.commonsurport.componet.postreport.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.postreport.bean.AdApk;

import java.util.ArrayList;

/**
 * Client over the app's content provider for the adapk table (one row per tapped ad apk,
 * ad_pkg_name unique).
 */
public class ProviderAdApk {
	private static final String TAG = "ProviderAdApk";
	private static final String KEY_AD_PKG_NAME = "ad_pkg_name";
	private static final String KEY_STATE_BEFORE = "state_before";
	private static final String KEY_STATE_AFTER = "state_after";
	private static final String KEY_HAS_SEND = "hasSend";

	private Context mContext;
	private ContentResolver mContentResolver;
	private Uri mContentUri;

	public ProviderAdApk(Context ctx) {
		mContext = ctx;
		mContentResolver = ctx.getContentResolver();
		mContentUri = Uri.parse("content://" + ctx.getPackageName() + ".provider/adapk");
	}

	/**
	 * All four columns are written, so updateToDB replaces every stored field of the row, not just
	 * the changed ones.
	 */
	private ContentValues adApk2ContentValues(AdApk adApk) {
		ContentValues values = new ContentValues();
		values.put(KEY_AD_PKG_NAME, adApk.ad_pkg_name);
		values.put(KEY_STATE_BEFORE, adApk.state_before);
		values.put(KEY_STATE_AFTER, adApk.state_after);
		values.put(KEY_HAS_SEND, adApk.hasSend);
		return values;
	}

	/** Reads every row of the cursor and closes it; a null cursor gives an empty list. */
	private ArrayList<AdApk> cursor2AdApks(Cursor cursor) {
		ArrayList<AdApk> adApks = new ArrayList<AdApk>();
		if (cursor == null) {
			return adApks;
		}
		while (cursor.moveToNext()) {
			// pkgname is not a column, so each AdApk takes this app's package name from mContext.
			AdApk adApk = new AdApk(mContext);
			adApk.ad_pkg_name = cursor.getString(cursor.getColumnIndex(KEY_AD_PKG_NAME));
			adApk.state_before = cursor.getInt(cursor.getColumnIndex(KEY_STATE_BEFORE));
			adApk.state_after = cursor.getInt(cursor.getColumnIndex(KEY_STATE_AFTER));
			adApk.hasSend = cursor.getInt(cursor.getColumnIndex(KEY_HAS_SEND));
			adApks.add(adApk);
		}
		cursor.close();
		return adApks;
	}

	/** The row of this apk, or null when there is none. */
	public AdApk queryAdApk(String adPkgName) {
		ArrayList<AdApk> adApks = cursor2AdApks(mContentResolver.query(mContentUri, null,
				KEY_AD_PKG_NAME + " = ?", new String[] { adPkgName }, null));
		// ad_pkg_name is UNIQUE in the table, so at most one row is expected and the first one is
		// returned.
		return adApks.isEmpty() ? null : adApks.get(0);
	}

	/** The apks whose report failed (hasSend = 1). */
	public ArrayList<AdApk> queryFailedAdApks() {
		return cursor2AdApks(mContentResolver.query(mContentUri, null,
				KEY_HAS_SEND + " = ?", new String[] { "1" }, null));
	}

	public void insertToDB(AdApk adApk) {
		Uri uri = mContentResolver.insert(mContentUri, adApk2ContentValues(adApk));
		MLog.i(TAG, "insertToDB() " + adApk.ad_pkg_name + " -> " + uri);
	}

	public void updateToDB(AdApk adApk) {
		// The row is matched by ad_pkg_name, and a count of 0 means no row had that name; nothing
		// is inserted in that case.
		int count = mContentResolver.update(mContentUri, adApk2ContentValues(adApk),
				KEY_AD_PKG_NAME + " = ?", new String[] { adApk.ad_pkg_name });
		MLog.i(TAG, "updateToDB() " + adApk.ad_pkg_name + " rows=" + count);
	}

	public void deleteAdApk(String adPkgName) {
		// Deleting a name that has no row only logs rows=0.
		int count = mContentResolver.delete(mContentUri, KEY_AD_PKG_NAME + " = ?", new String[] { adPkgName });
		MLog.i(TAG, "deleteAdApk() " + adPkgName + " rows=" + count);
	}
}
