package com.welvotia.common;

/**
 * 本地调试开关
 */
public class LocalConfig {
    // true: 广告支付查询不看支付状态，直接按支付成功上报（测试用）
    public static boolean testAd = false;
}
