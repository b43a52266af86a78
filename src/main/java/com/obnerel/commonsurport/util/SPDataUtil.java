/*
 * Wraps one private SharedPreferences file holding string, boolean and int settings under
 * caller-chosen keys.
 */
package com.obnerel.commonsurport.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in one SharedPreferences file.
 */
public class SPDataUtil {

	private static final String SP_NAME = "spdata";
	private SharedPreferences mSp;

	public SPDataUtil(Context context) {
		mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** "" when not saved */
	public String getStringValue(String key) {
		return mSp.getString(key, "");
	}

	public void saveStringValue(String key, String value) {
		// commit writes synchronously on the calling thread, so the value is stored once the call
		// returns; the other save methods do the same.
		mSp.edit().putString(key, value).commit();
	}

	/** false when not saved */
	public boolean getBooleanValue(String key) {
		return mSp.getBoolean(key, false);
	}

	public void saveBooleanValue(String key, boolean value) {
		mSp.edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key, int defValue) {
		return mSp.getInt(key, defValue);
	}

	public void saveIntValue(String key, int value) {
		mSp.edit().putInt(key, value).commit();
	}
}
