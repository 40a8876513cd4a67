/*
 * Gates Android logcat output behind a static switch that starts off, so nothing is logged until
 * init(true) runs. The plain methods log under one fixed tag and the two-argument d uses the
 * caller's tag. Messages sent while the switch is off are dropped, not buffered.
 */
package com.welvotia.utils.futils;

import android.util.Log;

/**
 * 配置log_debug控制的日志，init(true)后输出
 */
public class FLoggerUtil {
    private static final String TAG = "qxyx_common";

    private static boolean sDebug = false;

    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static void d(Object msg) {
        if (sDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (sDebug) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (sDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (sDebug) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void Ex(Exception e) {
        if (sDebug) {
            // The exception goes in as the throwable argument, so logcat prints its stack trace
            // under the toString line.
            Log.e(TAG, String.valueOf(e), e);
        }
    }
}
