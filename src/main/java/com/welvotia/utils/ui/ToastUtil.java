/*
 * Singleton that shows short toasts through a stored application Context; showToast does nothing
 * until init has run. Off the main thread it posts the toast to the main Looper, and on the main
 * thread it shows the toast directly.
 */
package com.welvotia.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具，可在任意线程调用
 */
public class ToastUtil {
    private static ToastUtil toastUtil;

    private Context mContext;

    private ToastUtil() {
    }

    public static synchronized ToastUtil getToastUtil() {
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }
        return toastUtil;
    }

    public void init(Context c) {
        mContext = c.getApplicationContext();
    }

    public void showToast(final String msg) {
        if (mContext == null) {
            return;
        }
        // Toasts need a Looper thread, so posting to the main Looper keeps calls from worker
        // threads from failing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
