/*
 * Lazily created singleton that reads packaging settings from the config file on each call;
 * game_type defaults to an empty string and is_platform_app to false.
 */
package com.welvotia.common.model;

import android.content.Context;

import com.welvotia.common.service.SDKManager;
import com.welvotia.utils.ConfigJsonCatchUtil;

/**
 * 游戏打包配置
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    // 游戏类型，如 "micro"（微端）
    public String getGameTypeStr(Context context) {
        return ConfigJsonCatchUtil.readConfigFromFile(context, "game_type", "");
    }

    // 是否平台app（是则销毁时不杀进程）
    public boolean isPlatformApp() {
        // parseBoolean is true only for "true" in any letter case, so values such as "1" or "yes"
        // read as false.
        return Boolean.parseBoolean(ConfigJsonCatchUtil.readConfigFromFile(SDKManager.mApplication, "is_platform_app", "false"));
    }
}
