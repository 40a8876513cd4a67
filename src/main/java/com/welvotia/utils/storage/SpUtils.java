/*
 * Reads and writes strings and booleans in one private SharedPreferences file. Each call uses the
 * Context passed in, or the stored application Context when that is null. If neither exists,
 * getters return "" or false and setters do nothing.
 */
package com.welvotia.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装
 */
public class SpUtils {
    private static final String SP_NAME = "dalvotor_sdk_sp";

    public static String KEY_OAID = "key_oaid";

    /* 调用方没有Context时使用 */
    private static Context sContext;

    public static void setContext(Context c) {
        // Keeps the application Context rather than the caller's, so the static reference does not
        // hold an Activity alive; c must not be null.
        sContext = c.getApplicationContext();
    }

    private static SharedPreferences getSp(Context c) {
        Context context = c != null ? c : sContext;
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存时返回""
     */
    public static String getStringValue(Context c, String key) {
        SharedPreferences sp = getSp(c);
        if (sp == null) {
            return "";
        }
        return sp.getString(key, "");
    }

    public static void setStringValue(Context c, String key, String value) {
        SharedPreferences sp = getSp(c);
        if (sp != null) {
            // apply() writes to disk asynchronously, but the new value is visible in memory to the
            // next get immediately.
            sp.edit().putString(key, value).apply();
        }
    }

    public static boolean getBooleanValue(Context c, String key) {
        SharedPreferences sp = getSp(c);
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(key, false);
    }

    public static void setBooleanValue(Context c, String key, boolean value) {
        SharedPreferences sp = getSp(c);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }
}
