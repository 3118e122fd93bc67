package com.common.library.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File helpers. A path starting with ASSET_ROOT ("/android_asset/") names a file or folder in
 * the app's assets and is read through the context's AssetManager.
 */
public class FileOperation {

	private static final String ASSET_ROOT = "/android_asset/";

	/**
	 * The file-system path behind a picked image: a file uri, a media store uri or a document
	 * uri of the media or external-storage providers. Null when the uri has no file behind it.
	 */
	public static String getPath(Activity activity, Uri uri) {
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(activity, uri)) {
			return getDocumentPath(activity, uri);
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(activity, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	@TargetApi(19)
	private static String getDocumentPath(Activity activity, Uri uri) {
		String docId = DocumentsContract.getDocumentId(uri);
		String[] split = docId.split(":");
		String authority = uri.getAuthority();
		if ("com.android.externalstorage.documents".equals(authority)) {
			if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + File.separator + split[1];
			}
		} else if ("com.android.providers.media.documents".equals(authority)) {
			Uri contentUri = null;
			if ("image".equals(split[0])) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			if (contentUri != null && split.length > 1) {
				return getDataColumn(activity, contentUri, "_id=?", new String[] { split[1] });
			}
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection,
				selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * The whole text file as UTF-8 (lines joined with '\n'), or null when it cannot be read.
	 */
	public static String readTxtFile(Context context, File file) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(open(context, file), "UTF-8"));
			String line;
			boolean first = true;
			while ((line = reader.readLine()) != null) {
				if (!first) {
					sb.append('\n');
				}
				sb.append(line);
				first = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(reader);
		}
		return sb.toString();
	}

	/**
	 * MD5 of the file's bytes as 32 lower-case hex characters, or null when it cannot be read
	 * (for example when it does not exist).
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return MD5Util.toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Copies one file (or asset) to target, replacing it. The target's folder is created.
	 */
	public static void copyFile(Context context, File source, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = open(context, source);
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Copies the contents of the source folder (or asset folder) into the target folder,
	 * sub-folders included.
	 */
	public static void copyFolder(Context context, String sourcePath, String targetPath)
			throws IOException {
		createDir(targetPath);
		if (sourcePath.startsWith(ASSET_ROOT)) {
			String assetPath = trimSlashes(sourcePath.substring(ASSET_ROOT.length()));
			String[] names = context.getAssets().list(assetPath);
			if (names == null) {
				return;
			}
			for (String name : names) {
				String child = assetPath.length() == 0 ? name : assetPath + "/" + name;
				File target = new File(targetPath, name);
				String[] grandChildren = context.getAssets().list(child);
				if (grandChildren != null && grandChildren.length > 0) {
					copyFolder(context, ASSET_ROOT + child, target.getPath());
				} else {
					copyFile(context, new File(ASSET_ROOT + child), target);
				}
			}
			return;
		}
		File source = new File(sourcePath);
		File[] files = source.listFiles();
		if (files == null) {
			// no such folder: nothing to copy
			return;
		}
		for (File file : files) {
			File target = new File(targetPath, file.getName());
			if (file.isDirectory()) {
				copyFolder(context, file.getPath(), target.getPath());
			} else {
				copyFile(context, file, target);
			}
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	private static InputStream open(Context context, File file) throws IOException {
		String path = file.getPath();
		if (path.startsWith(ASSET_ROOT)) {
			return context.getAssets().open(path.substring(ASSET_ROOT.length()));
		}
		return new FileInputStream(file);
	}

	private static String trimSlashes(String path) {
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do with a stream that fails to close
			}
		}
	}
}
