/*
 * Measures the storage behind the download path and caches its total, used and free bytes in
 * static fields, and formats byte counts as text. refreshStats fills the fields. getFreeBytes
 * refreshes first, while the other getters return whatever the last refresh stored.
 */
package com.sysato.comic.download.util;

import android.os.Environment;
import android.os.StatFs;

import com.sysato.comic.logics.AppPreferences;

/**
 * Storage helper. Provides quick access to some getter methods
 */

public class StorageUtil {

	/**
	 * These stay zero until refreshStats runs, and they are reset to zero when storage is
	 * unavailable.
	 */
	private static long totalBytes;
	private static long usedBytes;
	private static long freeBytes;

	public static void refreshStats() {

		boolean isSdCartExist = Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());

		if (isSdCartExist) {

			try {

				StatFs stats = new StatFs(AppPreferences.getDownloadPath());
				// Casting one factor to long avoids int overflow; for example, 2,000,000 blocks
				// times 4096 bytes is 8,192,000,000.
				freeBytes = stats.getAvailableBlocks() * (long) stats.getBlockSize();
				totalBytes = stats.getBlockCount() * (long) stats.getBlockSize();
				usedBytes = totalBytes - freeBytes;
			} catch (Exception e) {

				try {
					// Falls back to the external storage root when the download path can't be
					// measured.
					StatFs stats = new StatFs(Environment
							.getExternalStorageDirectory().getPath());

					freeBytes = stats.getAvailableBlocks()
							* (long) stats.getBlockSize();
					totalBytes = stats.getBlockCount() * (long) stats.getBlockSize();
					usedBytes = totalBytes - freeBytes;

				} catch (Exception e1) {

					usedBytes = 0;
					totalBytes = 0;
					freeBytes = 0;
				}
			}
		} else {

			usedBytes = 0;
			totalBytes = 0;
			freeBytes = 0;
		}
	}

	public static long getTotalBytes() {
		return totalBytes;
	}

	public static String getUsedSizeText() {
		return formatSize(usedBytes, 2);
	}

	public static String getFreeSizeText() {
		return formatSize(freeBytes, 2);
	}

	/**
	 * Uses the largest unit the size reaches; for example, 1,572,864 with 2 digits gives 1.50MB.
	 * Digits above 2 are treated as 2, zero or less truncates to an integer, and String.format
	 * uses the default locale.
	 */
	public static String formatSize(long size, int digits) {
		String unit = "B";
		float value = size;

		if (size >= (1 << 30)) {// GB
			value = size / ((float) (1 << 30));
			unit = "GB";
		} else if (size >= (1 << 20)) {// MB
			value = size / ((float) (1 << 20));
			unit = "MB";
		} else if (size >= (1 << 10)) {// KB
			value = size / ((float) (1 << 10));
			unit = "KB";
		}

		if (digits >= 2) {
			return String.format("%.2f%s", value, unit);
		} else {
			if (digits == 1) {
				return String.format("%.1f%s", value, unit);
			} else {
				return String.format("%d%s", (int) value, unit);
			}
		}
	}

	public static boolean isMounted() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		return true;
	}

	public static long getFreeBytes() {
		refreshStats();
		return freeBytes;
	}
}
