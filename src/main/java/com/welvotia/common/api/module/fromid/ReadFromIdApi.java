/*
 * Reads the package id stored under "from_id" in the config and returns an empty string when none
 * is set; getRealFromId simply returns getConfigFromId's value.
 */
package com.welvotia.common.api.module.fromid;

import android.content.Context;

import com.welvotia.utils.ConfigJsonCatchUtil;

/**
 * 读取包id（from_id）
 */
public class ReadFromIdApi {

    // 当前请求使用的包id
    public static String getRealFromId(Context context) {
        return getConfigFromId(context);
    }

    // 配置文件里的包id
    public static String getConfigFromId(Context context) {
        return ConfigJsonCatchUtil.readConfigFromFile(context, "from_id", "");
    }
}
