/*
 * Lazily created singleton with no fields of its own. getGameId asks ConfigJsonCatchUtil for the
 * game id on each call, using the application that SDKManager holds, so nothing is cached here.
 */
package com.welvotia.common.model;

import com.welvotia.common.service.SDKManager;
import com.welvotia.utils.ConfigJsonCatchUtil;

/**
 * 客户端配置
 */
public class CommonSdkClientConfigInfo {
    private static CommonSdkClientConfigInfo instance;

    public static CommonSdkClientConfigInfo getInstance() {
        if (instance == null) {
            instance = new CommonSdkClientConfigInfo();
        }
        return instance;
    }

    public String getGameId() {
        return ConfigJsonCatchUtil.getQxGameId(SDKManager.mApplication);
    }
}
