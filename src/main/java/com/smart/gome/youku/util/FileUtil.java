/*
 * Resolves and lazily creates app file paths: internal ones under the context's files dir, and
 * external-storage ones for logs, screenshots and camera images. Each getter caches its path in a
 * static field on the first successful call and creates the directory or file then, so later calls
 * return the cached string without touching the disk. The static context must be set before any
 * internal-path getter runs. Reads happen synchronously, while writeAppFile and appendAppFile
 * queue a WriteAppFileTask on the shared YoukuThreadPoolManager pool and return at once.
 */
package com.smart.gome.youku.util;

import android.content.Context;
import android.os.Environment;

import com.smart.gome.youku.network.YoukuThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

	public static Context context;

	private static String appFileDir = null;//应用程序文件Dir
	private static String appCrashDir = null;
	private static String appDataFile = null;
	//sd卡应用日志Dir
	private static String sdcardAppLogsDir = null;
	private static String sdcardAppLogsFile = null;
	//sd卡应用程序截屏Dir
	private static String sdcardAppScreenshotDir = null;
	//sd卡照相Dir
	private static String sdcardCameraDir = null;

	/**
	 * 获取AppFile文件目录
	 * @return
	 */
	public static String getAppFileDir() {
		if (appFileDir == null) {
			appFileDir = context.getFilesDir().getAbsolutePath() + File.separator;
		}
		return appFileDir;
	}

	/**
	 * 获得应用程序崩溃日志目录
	 * @return
	 */
	public static String getAppCrashDir() {
		if (appCrashDir == null) {
			// Gives <files dir>/logs/; the trailing separator lets callers append a file name
			// directly.
			appCrashDir = getAppFileDir() + "logs" + File.separator;
			File file = new File(appCrashDir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return appCrashDir;
	}
	
	/**
	 * 获取应用数据文件，不存在时创建
	 * @return
	 */
	public static String getAppDataFile() {
		if (appDataFile == null) {
			appDataFile = getAppFileDir() + "data.txt";
			File file = new File(appDataFile);
			if (!file.exists()) {
				try {
					// A creation failure is ignored, and the path is cached and returned even if
					// the file could not be made.
					file.createNewFile();
				} catch (IOException e) {
				}
			} 
		}
		return appDataFile;
	}

	public static String getSDCardAppLogsDir() {
		if (sdcardAppLogsDir == null) {
			sdcardAppLogsDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "YoukuAssistant" + File.separator + "logs" + File.separator;
			File file = new File(sdcardAppLogsDir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return sdcardAppLogsDir;
	}

	/**
	 * Http Test Log
	 * @return
	 */
	public static String getSDCardAppLogsFile() {
		// Caches the path only when media is mounted; otherwise it returns null and tries again on
		// the next call.
		if (sdcardAppLogsFile == null
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			sdcardAppLogsFile = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "luyoubao"
					+ File.separator + "logs" + File.separator + "httplog.log";
			File file = new File(sdcardAppLogsFile);
			// Parent directories are made first because createNewFile does not create them.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sdcardAppLogsFile;
	}
	
	public static String getSDCardAppScreenshotDir(){
		if (sdcardAppScreenshotDir == null) {
			sdcardAppScreenshotDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "YoukuAssistant" + File.separator + "screenshot" + File.separator;
			File file = new File(sdcardAppScreenshotDir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return sdcardAppScreenshotDir;
	}
	
	public static String getSDCardCameraDir(){
		if(sdcardCameraDir == null) {
			sdcardCameraDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "DCIM"
					+ File.separator
					+ "100MEDIA"
					+ File.separator;
			File file = new File(sdcardCameraDir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return sdcardCameraDir;
	}

	/**
	 * 根据路径地址获得File的名称
	 * 
	 * @param uri
	 * @return
	 */
	public static String getFileNameByPath(String uri) {
		String filename = null;
		if (uri != null && !"".equals(uri)) {
			// Takes the text after the last '/': "a/b/c.mp4" gives "c.mp4"; a path without '/'
			// comes back whole (index -1 + 1 = 0); a trailing '/' yields "". Null or empty input
			// returns null.
			int lastindex = uri.lastIndexOf("/");
			filename = uri.substring(lastindex + 1);
		}
		return filename;
	}

	/**
	 * 读取文件全部内容，失败时返回null
	 * @param file
	 */
	public static byte[] readAppFile(String file){
		byte[] data = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			// available() sizes the buffer and a single read() fills it, so the result is only as
			// long as available() reported. If the read itself throws, the array already allocated
			// is still returned.
			int length = fin.available();
			data = new byte[length];
			fin.read(data);
			fin.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
				}
			}
		}
		return data;
	}

	/**
	 * 线程池处理
	 * 向文件中写入内容
	 */
	public static void writeAppFile(String file, byte[] data) {
		if (file != null && data != null) {
			// Returns before the write happens; separate calls on the same file can run
			// concurrently on the cached pool, so their order is not guaranteed.
			WriteAppFileTask task = new WriteAppFileTask(file, data, false);
			YoukuThreadPoolManager.getInstance().getExecutorService().execute(task);
		}
		
	}
	
	/**
	 * 线程池处理
	 * 向文件中尾部追加内容
	 * @param file
	 * @param data
	 */
	public static void appendAppFile(String file, byte[] data) {
		if (file != null && data != null) {
			// Same queuing as writeAppFile but with append=true, so the bytes land after the
			// existing content.
			WriteAppFileTask task = new WriteAppFileTask(file, data, true);
			YoukuThreadPoolManager.getInstance().getExecutorService().execute(task);
		}
		
	}

	/**
	 * File是否存在
	 * @param strFile
	 * @return
	 */
	public static boolean fileIsExitst(String strFile) {
		boolean boolFile = false;
		try {
			File file = new File(strFile);
			if (file.exists()) {
				boolFile = true;
			}
		} catch (Exception e) {
			boolFile = false;
		}
		return boolFile;
	}

	/**
	 * 线程执行写数据到文件任务
	 */
	static class WriteAppFileTask implements Runnable {
		String file;//文件
		byte[] data;//数据
		boolean append = false;
		
		public WriteAppFileTask(String file, byte[] data, boolean append) {
			this.file = file;
			this.data = data;
			this.append = append;
		}
		
		@Override
		public void run() {
			FileOutputStream fos = null;
			try {
				// With append false the file is truncated; the stream creates a missing file but
				// not its parent directories.
				fos = new FileOutputStream(this.file, this.append);
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
