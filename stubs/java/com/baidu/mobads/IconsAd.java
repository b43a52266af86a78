/*
 * Stand-in for the Baidu mobads SDK's icon ad: it lets the app's code run and shows nothing
 * (no ads are served).
 */
package com.baidu.mobads;

import android.app.Activity;

public class IconsAd {

	public IconsAd(Activity activity) {
	}

	public void loadAd(Activity activity) {
	}
}
