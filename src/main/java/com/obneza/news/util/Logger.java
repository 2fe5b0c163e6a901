/*
 * Debug logging gated on BuildConfig.ENABLE_LOGGING: plain messages go to Log.d, throwables to
 * Log.e, under the "obneza" tag unless one is given.
 */
package com.obneza.news.util;

import android.util.Log;

import com.obneza.news.BuildConfig;

/**
 * 日志工具：android.util.Log 的简单封装，只在 BuildConfig.ENABLE_LOGGING 打开时输出
 */
public class Logger {

    private static final String TAG = "obneza";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(Throwable tr) {
        log(TAG, "", tr);
    }

    public static void log(String tag, String msg) {
        if (BuildConfig.ENABLE_LOGGING) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, Throwable tr) {
        log(tag, "", tr);
    }

    public static void log(String tag, String msg, Throwable tr) {
        if (BuildConfig.ENABLE_LOGGING) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
