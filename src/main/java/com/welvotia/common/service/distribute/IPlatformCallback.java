/*
 * Channel-to-SDK callbacks: getOrderId answers through a ResultInfoCallBack, and onLoginSuccess
 * passes a Handler along with the user data.
 */
package com.welvotia.common.service.distribute;

import android.os.Handler;

import com.welvotia.common.model.JHOrder;
import com.welvotia.utils.httpdns.HttpsRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道回调到融合SDK：登录校验、下单、支付结果、订单通知
 */
public interface IPlatformCallback {
    void onInit(String platformName, HashMap<String, String> config);

    void onLoginSuccess(String userId, String userName, JSONObject json, String isChange, Handler handler);

    void onLoginFail(int code);

    void getOrderId(JSONObject ext, JHOrder order, HttpsRequest.ResultInfoCallBack callBack);

    void onPayFinish(int code, JHOrder order);

    /**
     * Gives no result back; the overload below reports one through IPayNotifyBack.
     */
    void noticeOrder(JSONObject json);

    void noticeOrder(JSONObject json, IPayNotifyBack back);
}
