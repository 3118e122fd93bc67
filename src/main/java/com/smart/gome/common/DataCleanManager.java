/*
 * Measures and empties four cache locations: the internal cache dir, the external cache dir when
 * external storage is mounted, and the two image directories that the application object reports.
 * Sizes come from the recursive getFolderSize and are formatted by getFormatSize. Clearing goes
 * through deleteDir into the recursive deleteFolderFile, which removes the contents but keeps each
 * top directory.
 */
package com.smart.gome.common;

import android.content.Context;
import android.os.Environment;

import com.smart.gome.base.EAApplication;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计与清除：应用缓存目录(内部、外部)和图片目录
 */
public class DataCleanManager {

	/**
	 * 缓存总大小，如 "1.25MB"
	 */
	public static String getTotalCacheSize(Context context, EAApplication eaApp) {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		cacheSize += getFolderSize(new File(eaApp.getImgDir()));
		cacheSize += getFolderSize(new File(eaApp.getDeviceImgDir()));
		return getFormatSize(cacheSize);
	}

	/**
	 * 清除全部缓存，目录本身保留
	 */
	public static void clearAllCache(Context context, EAApplication eaApp) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
		deleteDir(new File(eaApp.getImgDir()));
		deleteDir(new File(eaApp.getDeviceImgDir()));
	}

	private static void deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			// false keeps the root directory itself; the recursion passes true for every child.
			deleteFolderFile(dir.getPath(), false);
		}
	}

	/**
	 * 删除指定目录下的文件及子目录
	 *
	 * @param filePath       文件或目录
	 * @param deleteThisPath 是否连同 filePath 本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Children are emptied first because File.delete fails on a directory that is
					// not empty.
					deleteFolderFile(f.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	/**
	 * 目录(或文件)大小，单位字节
	 */
	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return size;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		// listFiles gives null when a directory cannot be read, and such a directory counts as 0
		// bytes.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * 格式化大小：B、KB、MB、GB、TB，保留两位小数
	 */
	private static String getFormatSize(double size) {
		// Each unit is tried in turn by dividing by 1024: 1310720 bytes gives 1280 KB, then 1.25
		// MB, so the result is "1.25MB".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return (long) size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return scale(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return scale(megaByte) + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return scale(gigaByte) + "GB";
		}
		return scale(teraBytes) + "TB";
	}

	private static String scale(double value) {
		// Going through Double.toString makes HALF_UP round the printed decimal rather than the
		// exact binary value of the double.
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
