package com.obnerel.commonsurport.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnerel.commonsurport.util.NullUtil;

import java.io.File;

/**
 * Bitmap decoding from files and resources.
 */
public class ImageDecoder {

	/**
	 * Decodes the file scaled down by a power of two so that it stays at least reqWidth x reqHeight;
	 * null when the file is missing or is no image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		if (NullUtil.isNull(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Halves while both sides stay at least the request. For 1000x800 with 200x200: 2
		// (500x400), then 4 (250x200); 8 would give 125, so 4 is used. A non-positive request, or
		// bounds that can't be read, keep sample 1.
		while (reqWidth > 0 && reqHeight > 0 && opts.outWidth / (sample * 2) >= reqWidth
				&& opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap readResBitmap(int resId, Context context) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
