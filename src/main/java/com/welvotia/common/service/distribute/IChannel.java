/*
 * Contract each channel implements for the merged SDK, covering setup, login and logout, the exit
 * screen, role reporting and payment. init hands the channel an IPlatformCallback, through which
 * its login, order and payment results come back. getOrderId answers asynchronously through a
 * ResultInfoCallBack. hasExitView lets the caller check before calling showExitView.
 */
package com.welvotia.common.service.distribute;

import android.app.Activity;

import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHInitParams;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.httpdns.HttpsRequest;

/**
 * 渠道融合通用接口
 */
public interface IChannel {
    void initBeforeSDK(Activity activity, Callback1 callback);

    void init(Activity activity, JHInitParams params, JHSDK.onSDKListener listener, IPlatformCallback callback);

    void login(Activity activity);

    void logout(Activity activity);

    boolean hasExitView();

    boolean showExitView(Activity activity);

    boolean isNeedChargeSign();

    void submitGameData(Activity activity, JHRoleData data);

    void pay(Activity activity, JHOrder order);

    void getOrderId(JHOrder order, Activity activity, HttpsRequest.ResultInfoCallBack callBack);

    String getUserId();

    String getPlatformName();

    String getPlatformVersion();

    void setDebug(boolean debug);

    void onDestroy(Activity activity);
}
