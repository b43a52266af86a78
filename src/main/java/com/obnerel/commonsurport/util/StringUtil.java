package com.obnerel.commonsurport.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/** Book size as "1.2M", "30K" or the plain number. */
	public static String formatBookSize(long size) {
		if (size >= 1024 * 1024) {
			// Example: 1572864 bytes gives "1.5M".
			return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
		} else if (size >= 1024) {
			// Whole kilobytes, rounded down: 1536 gives "1K".
			return (size / 1024) + "K";
		}
		return String.valueOf(size);
	}

	/** Time in milliseconds as "yyyy-MM-dd HH:mm". */
	public static String getFormatDateTime_HH_MM(long timeMillis) {
		// Uses the device's time zone; Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(timeMillis));
	}

	/** Byte count as "2.50MB", "12.00KB" or "100B". */
	public static String formatAppSize(long bytes) {
		if (bytes >= 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024f));
		} else if (bytes >= 1024) {
			return String.format(Locale.US, "%.2fKB", bytes / 1024f);
		}
		return bytes + "B";
	}
}
