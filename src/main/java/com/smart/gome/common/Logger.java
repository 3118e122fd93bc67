/*
 * Static wrappers over android.util.Log that tag every message with SmartGome.
 */
package com.smart.gome.common;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {
    private static final String TAG = "SmartGome";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The throwable's stack trace is logged along with the message.
     */
    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
