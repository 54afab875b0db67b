/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize sums
 * both trees with the recursive getFolderSize and formats the byte total. clearAllCache walks each
 * tree with deleteContents, which empties the contents and leaves the two cache roots in place.
 */
package com.caltevo.en_mypro_util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小统计与清除：应用的cache目录和外部cache目录
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		// A null or missing directory counts as zero bytes. getExternalCacheDir can return null
		// when shared storage is unavailable, and the total still works then.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	// 删除目录里的内容，目录本身保留
	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// The recursion empties a child directory before its own delete call, because
			// File.delete fails on a directory that is not empty.
			deleteContents(child);
			child.delete();
		}
	}

	// 字节数转成K/M/G，保留一位小数，如12.5K、1.2M
	private static String getFormatSize(long size) {
		// Example: 1,310,720 bytes is 1280.0 K, which passes 1024 once and becomes 1.25 M; half-up
		// rounding then gives 1.3M. Zero bytes gives 0.0, which stripTrailingZeros turns into
		// "0K".
		double value = size / 1024.0;
		String unit = "K";
		if (value >= 1024) {
			value /= 1024;
			unit = "M";
		}
		if (value >= 1024) {
			value /= 1024;
			unit = "G";
		}
		return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + unit;
	}
}
