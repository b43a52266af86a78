package com.obnerel.reader.util;

import android.content.Context;

import com.obnerel.reader.bean.BookWeb;
import com.sybera.Ad.AdStroeDatas;
import com.sybera.Ad.bean.AdPosition;

import java.util.ArrayList;

/**
 * Ad rows in the book lists: an ad row is a BookWeb whose adtype is "ad".
 */
public class AdUtil {

	/** Loads the app's ad positions into AdStroeDatas. */
	public static void initAdList(Context context) {
		AdStroeDatas.initAdDatas(context);
	}

	/**
	 * Puts an ad row at each ad position (in ascending order) that falls inside the list;
	 * positions beyond the list's end are skipped.
	 */
	public static void insertAdPos(ArrayList<BookWeb> list, ArrayList<AdPosition> adPositions, String adPosType) {
		for (AdPosition adPosition : adPositions) {
			int pos = adPosition.getPosition();
			// A pos equal to the size is kept and appends at the end; only positions past the end
			// are skipped.
			if (pos > list.size()) {
				continue;
			}
			BookWeb ad = new BookWeb();
			ad.adtype = "ad";
			ad.adid = adPosition.getPositionShowAdId();
			ad.adPosType = adPosType;
			// Each insert shifts the rows after it, so each later position counts the ads already
			// added. With positions 3 and 8, the second ad has one ad before it.
			list.add(pos, ad);
		}
	}
}
