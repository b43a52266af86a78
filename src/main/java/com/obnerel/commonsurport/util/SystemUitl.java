package com.obnerel.commonsurport.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obnerel.commonsurport.MLog;

public class SystemUitl {

	private static final String TAG = "SystemUitl";

	/** Sleeps what is left of two seconds counted from start (end = now). */
	public static void sleep2second(long start, long end) {
		// Example: start 1000, end 1500 sleeps 1500 ms; past two seconds it returns at once.
		long left = 2000 - (end - start);
		if (left > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				MLog.w(TAG, "", e);
			}
		}
	}

	/** Opens url in a browser; works from an application context too. */
	public static void gotoBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no app to handle the url, the failure is only logged.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MLog.w(TAG, "no browser for " + url, e);
		}
	}

	/** Shares text through the system chooser titled title. */
	public static void share(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser shows every time, even when the user set a default sharing app.
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window works; only its window token is used.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
