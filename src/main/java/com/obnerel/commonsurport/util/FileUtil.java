package com.obnerel.commonsurport.util;

import com.obnerel.commonsurport.MLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	private static final String TAG = "FileUtil";

	/** Saves text as UTF-8 at path (replacing the file); true on success. */
	public static boolean saveAsFile(String content, String path) {
		try {
			// The stream overload catches its own IO errors; this catch only covers getBytes.
			return saveAsFile(new ByteArrayInputStream(content.getBytes("UTF-8")), path);
		} catch (IOException e) {
			MLog.e(TAG, "saveAsFile " + path, e);
			return false;
		}
	}

	/** Copies the stream to path (replacing the file) and closes it; true on success. */
	public static boolean saveAsFile(InputStream in, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// Creates missing parent folders; if that fails, opening the stream below fails and false
		// is returned.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			MLog.e(TAG, "saveAsFile " + path, e);
			return false;
		} finally {
			// The input is closed even when the copy fails, so callers must not reuse it.
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				MLog.e(TAG, "", e);
			}
		}
	}

	/** Deletes the file; true when it is gone. */
	public static boolean deleteFile(File file) {
		// A file that never existed also counts as deleted.
		return file.delete() || !file.exists();
	}
}
