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
	/** true: the image is scaled to the view's size */
	private boolean mIsScale;

	private ImgCacheManager(Context context) {
		mLoader = ImgLoader.getInstance(context);
	}

	public static ImgCacheManager create(Context context) {
		return new ImgCacheManager(context);
	}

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

	public void configIsScale(boolean isScale) {
		mIsScale = isScale;
	}

	public void display(ImageView imageView, String url) {
		showPlaceholder(imageView, mLoadingBmp, mLoadingResId);
		// The settings of this call hold for its result even if they are changed meanwhile.
		final Bitmap failBmp = mFailBmp;
		final int failResId = mFailResId;
		final boolean isScale = mIsScale;
		mLoader.loadBmp(url, imageView, new ImgLoader.LoadListener() {
			@Override
			public void onLoaded(ImageView view, Bitmap bmp) {
				if (bmp == null) {
					showPlaceholder(view, failBmp, failResId);
					return;
				}
				if (isScale && view.getWidth() > 0 && view.getHeight() > 0) {
					bmp = Bitmap.createScaledBitmap(bmp, view.getWidth(), view.getHeight(), true);
				}
				view.setImageBitmap(bmp);
			}
		});
	}

	private static void showPlaceholder(ImageView view, Bitmap bmp, int resId) {
		if (bmp != null) {
			view.setImageBitmap(bmp);
		} else if (resId != 0) {
			view.setImageResource(resId);
		}
	}
}
