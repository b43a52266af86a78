package com.obnerel.barcodeencode;

import android.app.Activity;
import android.content.Intent;

import com.obnerel.commonsurport.barcode.ActSaveBarcode;

/**
 * Makes barcode images through ActSaveBarcode.
 */
public class BarcodeUtil {

	/**
	 * Saves text as a QR code image (see ActSaveBarcode.getBarcodeImgSavePath). Text is the only
	 * kind encoded ("TEXT_TYPE"), so type selects nothing.
	 */
	public void encodeBarcode(String type, String text, Activity activity) {
		// The started activity writes the image after this returns, so the file is not there yet
		// when this call ends.
		Intent intent = new Intent(activity, ActSaveBarcode.class);
		intent.putExtra(ActSaveBarcode.EXTRA_TEXT, text);
		activity.startActivity(intent);
	}
}
