package com.obnerel.commonsurport.imgload;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's directories: on external storage when it is mounted (the app's own external files
 * dir), else in the app's files dir. Every path returned ends in "/" and exists.
 */
public class MyFilesManager {

	private static String getAppDir(Context context) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalFilesDir returns null while the storage is not available; then the app's
			// files dir is used.
			root = context.getExternalFilesDir(null);
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		// The trailing "/" lets callers append names directly, as in "cache/".
		return makeDir(root.getAbsolutePath() + "/");
	}

	/** directory of one book's files, e.g. its chapters */
	public static String getBookidDir(Context context, String bookid) {
		// bookid goes into the path as given.
		return makeDir(getAppDir(context) + "books/" + bookid + "/");
	}

	/** directory of cached files (downloaded images) */
	public static String getSDCacheDir(Context context) {
		return makeDir(getAppDir(context) + "cache/");
	}

	/** bytes held in the cache directory */
	public static long getSDCacheSize(Context context) {
		return sizeOf(new File(getSDCacheDir(context)));
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file, which then counts its own length. Directories add
		// up their children, recursively.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	private static String makeDir(String path) {
		// Runs on every lookup; a directory that already exists is left as is.
		new File(path).mkdirs();
		return path;
	}
}
