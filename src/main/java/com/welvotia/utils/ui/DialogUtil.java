/*
 * Shows AlertDialogs for the given Activity and reports the user's choice only through a
 * Callback1. Each method posts its work via runOnUiThread, so it can be called from any thread.
 * The callback then fires on the UI thread after the dialog has been dismissed.
 */
package com.welvotia.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.welvotia.utils.callback.Callback1;

/**
 * 通用确认对话框
 */
public class DialogUtil {

    /**
     * 退出确认：确定 → true，取消 → false
     */
    public static void showExitView(final Activity activity, final Callback1<Boolean> callback) {
        // This dialog keeps the builder's default cancelable setting, so back or an outside tap
        // closes it without calling the callback at all.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("确定要退出吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callback.onCallBack(true);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callback.onCallBack(false);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 回调所按按钮的文字；cancelText为空时没有取消按钮
     */
    public static void showDialogView(final Activity activity, final String msg, final String okText,
                                      final String cancelText, final Callback1<String> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The callback gets the label, so callers compare it with the
                                // okText they passed; if okText and cancelText are equal, the two
                                // buttons cannot be told apart.
                                callback.onCallBack(okText);
                            }
                        });
                // TextUtils.isEmpty treats null and "" alike, so either one gives a single-button
                // dialog.
                if (!TextUtils.isEmpty(cancelText)) {
                    builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback.onCallBack(cancelText);
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
