package com.common.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The local copies of user photos, kept under ALBUM_PATH by file name.
 */
public class ImageSave {

	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "SmartHome" + File.separator + "photo"
			+ File.separator;

	/**
	 * The saved photo of that name, or null when there is none.
	 */
	public static Bitmap getDiskBitmap(String fileName) {
		File file = new File(ALBUM_PATH + fileName);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Writes bm as JPEG to ALBUM_PATH + fileName, replacing an older copy.
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		File dir = new File(ALBUM_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}
}
