package com.obnerel.commonsurport.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.NullUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL: from memory, then from the file cache (MyFilesManager.getSDCacheDir), then
 * over HTTP on a worker thread, and sets them on ImageViews on the main thread.
 */
public class ImgLoader {
	private static final String TAG = "ImgLoader";
	private static ImgLoader sInstance;

	/** Gets the result of a load on the main thread; bmp is null when the image could not be had. */
	public interface LoadListener {
		void onLoaded(ImageView imageView, Bitmap bmp);
	}

	private final File mCacheDir;
	private final LruCache<String, Bitmap> mMemCache;
	/** The URL each view waits for, so a recycled list row never gets an older row's image. */
	private final Map<ImageView, String> mViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three loads run at once; later ones wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ImgLoader(Context context) {
		mCacheDir = new File(MyFilesManager.getSDCacheDir(context.getApplicationContext()));
		// sizes in KB, an eighth of the heap at most
		mMemCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// In KB, rounded down: a 400x400 ARGB_8888 image is 1600 * 400 / 1024 = 625.
				// Images under 1 KB count as 0.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImgLoader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImgLoader(context);
		}
		return sInstance;
	}

	/** The image of url from memory or the file cache, or null when it was never downloaded. */
	public Bitmap getCacheBmp(String url) {
		if (NullUtil.isNull(url)) {
			return null;
		}
		Bitmap bmp = mMemCache.get(url);
		// A bitmap recycled while still cached is decoded again from its file.
		if (bmp == null || bmp.isRecycled()) {
			File file = getCacheFile(url);
			// Decoded at full size, not sampled like ImageDecoder does.
			bmp = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
			if (bmp != null) {
				mMemCache.put(url, bmp);
			}
		}
		return bmp;
	}

	/** Sets the image of url on imageView when it is had; the view is left as it is otherwise. */
	public void loadBmpOnImgView(String url, ImageView imageView) {
		loadBmp(url, imageView, null);
	}

	/** Loads the image of url for imageView and hands it to listener (or sets it when listener is null). */
	public void loadBmp(final String url, final ImageView imageView, final LoadListener listener) {
		if (NullUtil.isNull(url)) {
			// Clears any pending URL, so an older load can't land on this view; the listener gets
			// null at once.
			mViewUrls.remove(imageView);
			deliver(imageView, null, listener);
			return;
		}
		// Recorded before any lookup, so a load still running for an older URL sees the change and
		// drops its result.
		mViewUrls.put(imageView, url);
		Bitmap bmp = mMemCache.get(url);
		if (bmp != null && !bmp.isRecycled()) {
			// Delivered at once on the calling thread, which touches the view, so call loadBmp
			// from the main thread.
			deliver(imageView, bmp, listener);
			return;
		}
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap b = getCacheBmp(url);
				if (b == null) {
					b = download(url);
				}
				final Bitmap result = b;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been handed another URL meanwhile.
						if (url.equals(mViewUrls.get(imageView))) {
							// Removed once delivered, so the map holds only pending loads; the
							// weak keys let dropped views be collected.
							mViewUrls.remove(imageView);
							deliver(imageView, result, listener);
						}
					}
				});
			}
		});
	}

	private void deliver(ImageView imageView, Bitmap bmp, LoadListener listener) {
		if (listener != null) {
			listener.onLoaded(imageView, bmp);
		} else if (bmp != null) {
			imageView.setImageBitmap(bmp);
		}
	}

	/** Downloads url into the file cache and decodes it; null on any failure. */
	private Bitmap download(String url) {
		File file = getCacheFile(url);
		// Downloads into a .tmp file and then renames it, so a partial download never sits under
		// the name getCacheBmp reads.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any answer other than 200 gives null and caches nothing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MLog.w(TAG, "download " + url + " answered " + conn.getResponseCode());
				return null;
			}
			if (!FileUtil.saveAsFile(conn.getInputStream(), tmp.getPath()) || !tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
		} catch (IOException e) {
			MLog.w(TAG, "download failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Decoding from the file also puts the image into the memory cache.
		return getCacheBmp(url);
	}

	private File getCacheFile(String url) {
		try {
			// The name is the URL's MD5 as 32 hex digits, so any URL maps to a fixed-length name
			// that is valid as a file name. Java requires MD5 and UTF-8 to be present, so the
			// catches below are not reached.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte in 0..255, so it prints as exactly two digits.
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(mCacheDir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
