/*
 * Stand-in for the sybera ad service's reading page centre ad view: a plain FrameLayout that can be inflated
 * from XML; showAd shows nothing (no ads are served).
 */
package com.sybera.Ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sybera.Ad.bean.AdInfo;

public class ADViewPageCenter extends FrameLayout {

	public ADViewPageCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAd(Context context, AdInfo adInfo, String adPosType) {
	}
}
