/*
 * Stores the privacy-consent flag as one boolean in a private SharedPreferences file. It reads
 * false until it is set. apply writes to disk in the background, but a following read in the same
 * process already sees the new value.
 */
package com.welvotia.common.model;

import android.content.Context;

/**
 * 隐私协议同意状态（保存在 SharedPreferences）
 */
public class QxClientInfo {
    private static final String SP_NAME = "qx_client_info";
    private static final String KEY_AGREE_SECRET = "agree_secret";

    public static boolean isAgreeSecret(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREE_SECRET, false);
    }

    public static void setAgreeSecret(Context context, boolean agree) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREE_SECRET, agree).apply();
    }
}
