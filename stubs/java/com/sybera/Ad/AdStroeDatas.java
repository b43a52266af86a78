/*
 * Stand-in for the sybera ad service's store of ad positions: it lets the app's code run and
 * serves no ads, so every list of positions stays empty.
 */
package com.sybera.Ad;

import android.content.Context;

import com.sybera.Ad.bean.AdPosition;

import java.util.ArrayList;

public class AdStroeDatas {
	private static ArrayList<AdPosition> firstShowAds = new ArrayList<AdPosition>();
	private static ArrayList<AdPosition> notFirstShowAds = new ArrayList<AdPosition>();
	private static ArrayList<AdPosition> galleryShowAds = new ArrayList<AdPosition>();
	private static ArrayList<AdPosition> bottomAds = new ArrayList<AdPosition>();
	private static ArrayList<AdPosition> pagecenterShowAds = new ArrayList<AdPosition>();

	/** Loads the ad positions of the app; the stand-in has none to load. */
	public static void initAdDatas(Context context) {
	}

	/** Positions in a list's first page, in ascending order of getPosition(). */
	public static ArrayList<AdPosition> getFirstShowAds() {
		return firstShowAds;
	}

	/** Positions in the later pages of a list, in ascending order of getPosition(). */
	public static ArrayList<AdPosition> getNotFirstShowAds() {
		return notFirstShowAds;
	}

	public static ArrayList<AdPosition> getGalleryShowAds() {
		return galleryShowAds;
	}

	public static ArrayList<AdPosition> getBottomAds() {
		return bottomAds;
	}

	public static ArrayList<AdPosition> getPagecenterShowAds() {
		return pagecenterShowAds;
	}
}
