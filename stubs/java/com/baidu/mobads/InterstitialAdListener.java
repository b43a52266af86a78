/*
 * Stand-in for the Baidu mobads SDK's interstitial ad listener (the stand-in ad never calls it).
 */
package com.baidu.mobads;

public interface InterstitialAdListener {

	void onAdReady();

	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdClick(InterstitialAd ad);
}
