/*
 * Answers whether the device has a connected active network, through one lazily created,
 * synchronized shared instance.
 */
package com.obnerel.commonsurport.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectChecker {

	private static ConnectChecker instance;

	private ConnectChecker() {
	}

	public static synchronized ConnectChecker getInstance() {
		if (instance == null) {
			instance = new ConnectChecker();
		}
		return instance;
	}

	/** true when the active network is connected */
	public boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, for example in airplane mode, and the null check
		// then returns false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
