/*
 * The same debug-gated logcat wrapper under its own fixed tag, except that callers flip the public
 * DEBUG field directly instead of calling an init method.
 */
package com.welvotia.utils.futils;

import android.util.Log;

/**
 * 调试日志，DEBUG为true时输出
 */
public class LoggerUtil {
    private static final String TAG = "commonsdk";

    public static boolean DEBUG = false;

    public static void d(Object msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
