/*
 * Reports a one-time SDK activation and records success in shared preferences. getInstance must be
 * called first with an activity, because it fills the static activity and activeRule. sdkActive
 * then reads the "activate" flag and, unless it is "true", runs the request on a network thread
 * and sets the flag in the reply callback.
 */
package com.welvotia.common.service.initactive.impl;

import android.app.Activity;

import com.welvotia.common.api.ApiClient;
import com.welvotia.common.api.module.fromid.ReadFromIdApi;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;
import com.welvotia.utils.storage.SpUtils;
import com.welvotia.utils.threadpool.NetWorkThreadManager;

public class InitActiveSdkManager {

    private static InitActiveSdkManager initSdkManager;
    private static Activity activity;

    static String activeRule;

    /**
     * Only the first call stores ref and builds activeRule from the package name and the from-id
     * config; later calls return the same instance and ignore their argument.
     */
    public static InitActiveSdkManager getInstance(Activity ref) {
        if (initSdkManager == null) {
            initSdkManager = new InitActiveSdkManager();
            activity = ref;
            activeRule = activity.getPackageName() + ReadFromIdApi.getConfigFromId(activity);
        }
        return initSdkManager;
    }

    public void sdkActive() {
        String value = SpUtils.getStringValue(activity, "activate");
        // Any stored value other than "true" sends the report, so until a reply arrives every call
        // reports again.
        if (!value.equals("true")) {
            //还未激活
            sdkActiveReport(activity);
        }
    }

    private void sdkActiveReport(final Activity activity) {
        NetWorkThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                ApiClient.getInstance(activity).sdkActive(new HttpsRequest.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo resultInfo) {

                        LoggerUtil.d("api--激活完成，当前请求的包id：" + ReadFromIdApi.getRealFromId(activity) + " 返回码:" + resultInfo.code, "qxyx_event");
                        LoggerUtil.d("api--激活完成，返回的数据是：" + resultInfo);
                        // Written whatever resultInfo.code is, so a reply carrying an error code
                        // still counts as activated and is never retried.
                        SpUtils.setStringValue(activity, "activate", "true");
                    }
                });
            }
        });
    }
}
