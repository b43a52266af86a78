/*
 * Each method passes its tag, message and optional Throwable straight to the android.util.Log
 * method of the same level (d, i, w, e), adding no filtering or formatting.
 */
package com.obnerel.commonsurport;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the whole app.
 */
public class MLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
