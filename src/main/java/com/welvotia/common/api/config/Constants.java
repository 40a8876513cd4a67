/*
 * Builds every server endpoint by appending a fixed path to one base address. On class load the
 * base comes from the configured api_url, read through the application that SDKManager holds, so
 * whatever that field holds when Constants is first used decides the starting base. setApiUrl
 * rebuilds all the endpoint fields at once. The pay notice paths are relative, and setApiUrl does
 * not touch them.
 */
package com.welvotia.common.api.config;

import com.welvotia.common.service.SDKManager;
import com.welvotia.utils.ConfigJsonCatchUtil;

/**
 * 接口地址：api_url + 路径。切换环境后调用 setApiUrl 重新计算。
 */
public class Constants {

    public static final String SDK_VERSION = "1.0.0";

    private static String apiUrl;

    public static String BASIC_URL_ADVERT;
    public static String BASIC_URL_ADVERT_MONETIZE;
    public static String BASIC_URL_TRACK_lOG_REPORT;
    public static String BASIC_GOOD_COMMENT_GIFT;
    public static String BASIC_GOOD_COMMENT_NUMBER;
    public static String BASIC_URL_ACTIVE;
    public static String BASIC_URL_DOWNTIME;
    public static String BASIC_URL_INIT_SDK;
    public static String BASIC_URL_INIT_SDK_CHECK_UPDATE;
    public static String BASIC_URL_USER_LOGIN;
    public static String BASIC_URL_ADDICTION_LOGIN_OUT;
    public static String BASIC_URL_ROLD_LOGIN;
    public static String BASIC_URL_ROLD_ADD;
    public static String BASIC_URL_ROLD_LEVEL;
    public static String BASIC_URL_ORDER;
    public static String BASIC_URL_ORDER_STATE;
    public static String BASIC_REALNAME_APPLY;
    public static String BASIC_URL_QUERY_ORDER_STATE;

    // 只是路径，ApiClient.orderNotice 自己拼在 api_url 后面
    public static String BASIC_URL_TX_PAY = "pay/notice/yyb?";
    /**
     * Relative like BASIC_URL_TX_PAY; the trailing "?" lets query parameters follow directly.
     */
    public static String BASIC_URL_DALVOTOR_HW_PAY = "pay/notice/huawei?";

    static {
        setApiUrl(ConfigJsonCatchUtil.getApiUrl(SDKManager.mApplication));
    }

    /**
     * Plain concatenation with no separator, so the base needs its trailing slash: base "A/" gives
     * "A/sdk/init", base "A" gives "Asdk/init", and a null base gives "nullsdk/init".
     */
    public static void setApiUrl(String url) {
        apiUrl = url;
        BASIC_URL_ADVERT = apiUrl + "advert/report";
        BASIC_URL_ADVERT_MONETIZE = apiUrl + "ad/monetize/log";
        BASIC_URL_TRACK_lOG_REPORT = apiUrl + "track/log";
        BASIC_GOOD_COMMENT_GIFT = apiUrl + "comment/gift";
        BASIC_GOOD_COMMENT_NUMBER = apiUrl + "comment/number";
        BASIC_URL_ACTIVE = apiUrl + "sdk/active";
        BASIC_URL_DOWNTIME = apiUrl + "sdk/downtime";
        BASIC_URL_INIT_SDK = apiUrl + "sdk/init";
        BASIC_URL_INIT_SDK_CHECK_UPDATE = apiUrl + "sdk/check_update";
        BASIC_URL_USER_LOGIN = apiUrl + "user/login_verify";
        BASIC_URL_ADDICTION_LOGIN_OUT = apiUrl + "user/heartbeat";
        BASIC_URL_ROLD_LOGIN = apiUrl + "role/login";
        BASIC_URL_ROLD_ADD = apiUrl + "role/add";
        BASIC_URL_ROLD_LEVEL = apiUrl + "role/level";
        BASIC_URL_ORDER = apiUrl + "order/create";
        BASIC_URL_ORDER_STATE = apiUrl + "order/state";
        BASIC_REALNAME_APPLY = apiUrl + "user/realname";
        BASIC_URL_QUERY_ORDER_STATE = apiUrl + "order/query";
    }

    /**
     * Built on each call, so it follows the most recent setApiUrl.
     */
    public static String getSdkPrivacyUrl() {
        return apiUrl + "privacy.html";
    }
}
