/*
 * The activity has no screen: onCreate reads the text extra, and saveQRCode uses ZXing to encode
 * it into a 400 by 400 black-and-white matrix. It copies that matrix into ARGB pixels and writes a
 * PNG into the app's files dir, and the activity then finishes whether or not that worked.
 */
package com.obnerel.commonsurport.barcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obnerel.commonsurport.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodes the text of its intent (EXTRA_TEXT) as a QR code, saves it as PNG at
 * getBarcodeImgSavePath and finishes; it shows nothing.
 */
public class ActSaveBarcode extends Activity {
	private static final String TAG = "ActSaveBarcode";
	public static final String EXTRA_TEXT = "barcode_text";
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Encode and write failures are only logged, and the activity that started this one gets
		// no result either way.
		try {
			saveQRCode(getIntent().getStringExtra(EXTRA_TEXT),
					getBarcodeImgSavePath(getApplicationContext()));
		} catch (WriterException e) {
			MLog.e(TAG, "encode failed", e);
		} catch (IOException e) {
			MLog.e(TAG, "save failed", e);
		}
		finish();
	}

	/** Where the barcode image is kept. */
	public static String getBarcodeImgSavePath(Context context) {
		// The file name is fixed, so each save overwrites the previous barcode image.
		return new File(context.getFilesDir(), "barcode.png").getAbsolutePath();
	}

	private static void saveQRCode(String text, String path) throws WriterException, IOException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The hint makes ZXing encode as UTF-8, so text outside ISO-8859-1, ZXing's default, keeps
		// its characters.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		int width = matrix.getWidth(), height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row-major, so module (x, y) goes to index y * width + x; set
				// modules become black and the rest white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(path);
		// The finally block closes the stream and frees the bitmap's pixel memory even when
		// compress throws.
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
			bmp.recycle();
		}
	}
}
