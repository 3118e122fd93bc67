package com.smart.gome.common;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Time;

import com.common.library.util.ActivityContainer;
import com.smart.gome.activity.init.ErrorMainActivity;
import com.smart.gome.base.EAApplication;

import java.io.File;
import java.io.PrintWriter;

/**
 * 获取异常文件工具类
 */
public class CrashException implements Thread.UncaughtExceptionHandler {

	private static CrashException instance;

	EAApplication context;

	private String mPath;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashException() {

	}

	/** 获取CrashException实例 ,单例模式 */
	public static synchronized CrashException getInstance() {
		if (instance == null) {

			instance = new CrashException();
		}
		return instance;

	}

	/**
	 * 
	 * 初始化赋值
	 * 
	 * 
	 * 
	 * @param ctx
	 * 
	 * @param path
	 * 
	 *            文件保存路径
	 */
	public void init(Context ctx, String path) {

		// 设置为系统默认的UncaughtException处理器

		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous != this) {
			mDefaultHandler = previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
		context = (EAApplication) ctx;
		mPath = path;
	}

	/**
	 * Writes the stack trace to "<mPath>/<time>.txt", opens ErrorMainActivity with that path as
	 * the "msg" extra, then ends the process. init() must have run first; without it mPath is
	 * null, and the resulting exception is caught, printed and passed on to the previous handler (or
	 * the process ends).
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		if (instance != null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
			}
			boolean started = false;
			try {

				File file = new File(mPath);
				if (!file.exists()) {
					file.mkdir();
				}
				String time = getCurrentTime();
				String fileName = time;
				File myFile = new File(mPath + "/" + fileName + ".txt");
				time += "-->";
				ex.printStackTrace();
				PrintWriter pw = new PrintWriter(myFile);
				pw.print(time);
				ex.printStackTrace(pw);
				pw.flush();
				pw.close();

				ActivityContainer.setInstance(context.getActivityContainer());
				Intent intent = new Intent();
				// 程序崩溃时打开错误页面
				intent.setClass(context, ErrorMainActivity.class);
				// The start comes from the application context rather than an activity, which
				// requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("msg", mPath + "/" + fileName + ".txt");
				context.startActivity(intent);
				started = true;
				System.exit(0);

			} catch (Exception e1) {
				
				e1.printStackTrace();
				if (!started) {
					if (mDefaultHandler != null) {
						mDefaultHandler.uncaughtException(thread, ex);
					} else {
						System.exit(1);
					}
				}

			}
			
		}
	}

	/**
	 * Fields are joined with "_" and not zero-padded, and Time.month is 0-based, hence the +1. A
	 * single-digit month or minute appears as "_3_".
	 */
	public String getCurrentTime() {
		Time t;
		t = new Time();
		t.setToNow();
		int year = t.year;
		int month = t.month + 1;
		int date = t.monthDay;
		int hour = t.hour;
		int minute = t.minute;
		int second = t.second;
		String result = "" + year + "_" + month + "_" + date + "_" + hour + "_"
				+ minute + "_" + second;
		return result;
	}

}
