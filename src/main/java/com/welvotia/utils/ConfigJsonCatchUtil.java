/*
 * Loads the JSON config from assets once and serves string values from it. Runtime overrides set
 * through setConfigValue take precedence. readConfigFromFile looks in the override map first, then
 * in the parsed file, then falls back to the caller's default. The named getters only pass fixed
 * keys and defaults.
 */
package com.welvotia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 读取并缓存 assets/dalvotor_config.json 中的配置
 */
public class ConfigJsonCatchUtil {
    private static final String CONFIG_FILE = "dalvotor_config.json";

    /**
     * This stays null until a parse succeeds, so a failed read is tried again on the next call
     * that has a Context.
     */
    private static JSONObject sConfig;
    /* 运行时覆盖的配置值(调试切换环境用) */
    private static final Map<String, String> sOverrides = new HashMap<>();

    /**
     * Synchronized so concurrent first calls read and parse the file only once.
     */
    private static synchronized JSONObject getConfig(Context c) {
        // A null Context cannot open assets, so whatever is cached comes back, possibly null.
        if (sConfig == null && c != null) {
            try {
                InputStream in = c.getAssets().open(CONFIG_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                // The whole file is buffered before decoding, so UTF-8 characters split across
                // 1024-byte reads still decode correctly.
                sConfig = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sConfig;
    }

    public static synchronized void setConfigValue(String key, String value) {
        sOverrides.put(key, value);
    }

    public static String readConfigFromFile(Context c, String key, String defValue) {
        // The check locks the class, the same monitor the synchronized static methods use, so it
        // sees values put by setConfigValue.
        synchronized (ConfigJsonCatchUtil.class) {
            // containsKey is used rather than a null check on get, so an override set to null
            // still wins and returns null.
            if (sOverrides.containsKey(key)) {
                return sOverrides.get(key);
            }
        }
        JSONObject config = getConfig(c);
        if (config == null) {
            return defValue;
        }
        // optString gives defValue when the key is absent; numbers and booleans come back as their
        // text.
        return config.optString(key, defValue);
    }

    public static String getGameMainClass(Context c) {
        return readConfigFromFile(c, "game_main_class", "");
    }

    public static String getApiUrl(Context c) {
        return readConfigFromFile(c, "api_url", "");
    }

    public static String getQxGameId(Context c) {
        return readConfigFromFile(c, "game_id", "");
    }

    public static String getAppId(Context c) {
        return readConfigFromFile(c, "appid", "");
    }

    public static String getSDKType(Context c) {
        return readConfigFromFile(c, "sdk_type", "");
    }

    public static String getToutiaoAppId(Context c) {
        return readConfigFromFile(c, "toutiao_app_id", "");
    }

    /**
     * parseBoolean is true only for "true" in any letter case; any other value, such as "1", gives
     * false.
     */
    public static boolean getLogDebug(Context c) {
        return Boolean.parseBoolean(readConfigFromFile(c, "log_debug", "false"));
    }
}
