/*
 * Stand-in for the Baidu mobads SDK's interstitial ad: it lets the app's code run and shows
 * nothing (no ads are served, so an ad is never ready).
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	public boolean isAdReady() {
		return false;
	}

	public void showAd(Activity activity) {
	}
}
