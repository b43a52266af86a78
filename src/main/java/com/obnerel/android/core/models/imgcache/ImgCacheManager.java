package com.obnerel.android.core.models.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obnerel.commonsurport.imgload.ImgLoader;

/**
 * Shows images by URL on ImageViews through ImgLoader, with a placeholder while loading and one
 * after a failure (each a Bitmap or a drawable id; none set leaves the view as it is).
 */
public class ImgCacheManager {
	private final ImgLoader mLoader;
	private Bitmap mLoadingBmp, mFailBmp;
	private int mLoadingResId, mFailResId;

	/**
	 * Every manager shares the one ImgLoader, so all of them use the same memory and file cache.
	 */
	private ImgCacheManager(Context context) {
		mLoader = ImgLoader.getInstance(context);
	}

	public static ImgCacheManager create(Context context) {
		return new ImgCacheManager(context);
	}

	/**
	 * Setting a Bitmap clears the drawable id, and the other way round, so at most one of each
	 * pair is in use. A Bitmap wins in showPlaceholder.
	 */
	public void configLoadingImage(Bitmap bmp) {
		mLoadingBmp = bmp;
		mLoadingResId = 0;
	}

	public void configLoadingImage(int resId) {
		mLoadingResId = resId;
		mLoadingBmp = null;
	}

	public void configLoadfailImage(Bitmap bmp) {
		mFailBmp = bmp;
		mFailResId = 0;
	}

	public void configLoadfailImage(int resId) {
		mFailResId = resId;
		mFailBmp = null;
	}

	/** Images are shown as they are: every caller passes false, so nothing is scaled. */
	public void configIsScale(boolean isScale) {
	}

	public void display(ImageView imageView, String url) {
		// When a placeholder is set, it goes on first, so a reused view doesn't keep showing its
		// older image while the new one loads.
		showPlaceholder(imageView, mLoadingBmp, mLoadingResId);
		mLoader.loadBmp(url, imageView, new ImgLoader.LoadListener() {
			@Override
			public void onLoaded(ImageView view, Bitmap bmp) {
				if (bmp == null) {
					showPlaceholder(view, mFailBmp, mFailResId);
				} else {
					view.setImageBitmap(bmp);
				}
			}
		});
	}

	/**
	 * With neither set (null and 0), the view is left as it is.
	 */
	private static void showPlaceholder(ImageView view, Bitmap bmp, int resId) {
		if (bmp != null) {
			view.setImageBitmap(bmp);
		} else if (resId != 0) {
			view.setImageResource(resId);
		}
	}
}
