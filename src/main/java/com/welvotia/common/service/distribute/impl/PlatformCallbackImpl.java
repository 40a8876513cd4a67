package com.welvotia.common.service.distribute.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welvotia.common.JHSDK;
import com.welvotia.common.api.ApiClient;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.User;
import com.welvotia.common.service.SDKManager;
import com.welvotia.common.service.advert.AdvertSdkObserverImpl;
import com.welvotia.common.service.distribute.IChannel;
import com.welvotia.common.service.distribute.IPayNotifyBack;
import com.welvotia.common.service.distribute.IPlatformCallback;
import com.welvotia.common.service.pay.order.OrderManagerChannel;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class PlatformCallbackImpl implements IPlatformCallback {
    JHSDK.onSDKListener mBack;
    IChannel mImpl;
    AdvertSdkObserverImpl mAdvertImpl;

    Activity mActivity;

    public PlatformCallbackImpl(Activity paramActivity,
                                JHSDK.onSDKListener paramonSDKListener, IChannel paramIChannel, AdvertSdkObserverImpl paramAdvertSdkObserverImpl) {
        this.mActivity = paramActivity;
        this.mImpl = paramIChannel;
        this.mBack = paramonSDKListener;
        this.mAdvertImpl = paramAdvertSdkObserverImpl;
    }

    @Override
    public void onInit(String platform_name, HashMap<String, String> config) {

    }

    @Override
    public void onLoginSuccess(String paramString1, String username, JSONObject paramJson, String isChange, Handler paramHandler) {
        LoggerUtil.d("实现类回调发送登录--");
        HashMap<String, String> localHashMap = new HashMap<>();

        PlatformCallbackImplUtil.putUserLoginInfo(mActivity, paramString1, username, paramJson, localHashMap);
        if ((SDKManager.getInstance().getPlatformName().equals("platform")) || (SDKManager.getInstance().getPlatformName().equals("hykb")) || (SDKManager.getInstance().getPlatformName().equals("taptap"))) {

            User.getInstance().isChangeUser = false;
            PlatformCallbackImplUtil.JIHUILoginVerify(mActivity, paramJson.toString(), paramHandler, mBack, mImpl);
            return;
        }

        if (isChange == null) {//没有切换账号的需求
            User.getInstance().isChangeUser = false;
            PlatformCallbackImplUtil.userLoginVerify(mActivity, localHashMap, paramHandler, mBack, mImpl);
        } else if (isChange.equals("1")) {
            User.getInstance().isChangeUser = true;
            PlatformCallbackImplUtil.userLoginVerify(mActivity, localHashMap, paramHandler, mBack, mImpl);
        }

    }

    @Override
    public void onLoginFail(int paramInt) {
        PlatformCallbackImplUtil.ShowLoginFail(mActivity, mBack, paramInt);
    }

    @Override
    public void getOrderId(JSONObject paramJson, JHOrder paramJHOrder, HttpsRequest.ResultInfoCallBack paramAfteractivityOnCreateCallBack) {
        LoggerUtil.d("特殊渠道下单");
        ApiClient localApiClient = ApiClient.getInstance(mActivity);
        localApiClient.orderCreate(paramJHOrder, paramJson, paramAfteractivityOnCreateCallBack);
    }

    @Override
    public void onPayFinish(int code, JHOrder paramJHOrder) {
        PlatformCallbackImplUtil.showPayResult(code, paramJHOrder, mBack);
    }


    @Override
    public void noticeOrder(final JSONObject jsonObject) {
        if (jsonObject == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("notice order to service...");
                Looper.prepare();
                OrderManagerChannel.sendOrder(mActivity, ((IChannel) mImpl).getPlatformName(), jsonObject);
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void noticeOrder(final JSONObject jsonObject, final IPayNotifyBack back) {
        if (jsonObject == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("notice order to service...");
                Looper.prepare();
                back.getNotifyResult(OrderManagerChannel.sendOrder(mActivity, ((IChannel) mImpl).getPlatformName(), jsonObject));
                Looper.loop();
            }
        }).start();
    }
}
