/*
 * Receives login, payment and order callbacks from a channel and turns them into calls on the SDK
 * listener, mostly by passing the activity, listener and channel from the constructor to
 * PlatformCallbackImplUtil. A successful login first records the user in the User singleton, then
 * takes one of two verification paths chosen by the SDK platform name. Each order notice is sent
 * from a new background thread, and the two-argument form hands the send result to the caller's
 * IPayNotifyBack.
 */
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

    public PlatformCallbackImpl(Activity activity,
                                JHSDK.onSDKListener listener, IChannel channel, AdvertSdkObserverImpl advertImpl) {
        this.mActivity = activity;
        this.mImpl = channel;
        this.mBack = listener;
        this.mAdvertImpl = advertImpl;
    }

    /**
     * Does nothing; no setup is needed when a channel reports init.
     */
    @Override
    public void onInit(String platformName, HashMap<String, String> config) {

    }

    @Override
    public void onLoginSuccess(String userId, String username, JSONObject json, String isChange, Handler handler) {
        LoggerUtil.d("实现类回调发送登录--");
        HashMap<String, String> params = new HashMap<>();

        // Must run first: it fills the User singleton and puts into params either the raw json
        // under "data" or the userId under "uid", for the server check below.
        PlatformCallbackImplUtil.putUserLoginInfo(mActivity, userId, username, json, params);
        // For these three platform names, JIHUILoginVerify reads the identity fields directly from
        // json and makes no server request, so json must be non-null on this path.
        if ((SDKManager.getInstance().getPlatformName().equals("platform")) || (SDKManager.getInstance().getPlatformName().equals("hykb")) || (SDKManager.getInstance().getPlatformName().equals("taptap"))) {

            User.getInstance().isChangeUser = false;
            PlatformCallbackImplUtil.JIHUILoginVerify(mActivity, json.toString(), handler, mBack, mImpl);
            return;
        }

        // isChange selects account-switch mode: null clears isChangeUser and "1" sets it; any
        // other value runs no verification and sends no callback.
        if (isChange == null) {//没有切换账号的需求
            User.getInstance().isChangeUser = false;
            PlatformCallbackImplUtil.userLoginVerify(mActivity, params, handler, mBack, mImpl);
        } else if (isChange.equals("1")) {
            User.getInstance().isChangeUser = true;
            PlatformCallbackImplUtil.userLoginVerify(mActivity, params, handler, mBack, mImpl);
        }

    }

    @Override
    public void onLoginFail(int code) {
        PlatformCallbackImplUtil.ShowLoginFail(mActivity, mBack, code);
    }

    @Override
    public void getOrderId(JSONObject ext, JHOrder order, HttpsRequest.ResultInfoCallBack callBack) {
        LoggerUtil.d("特殊渠道下单");
        ApiClient.getInstance(mActivity).orderCreate(order, ext, callBack);
    }

    @Override
    public void onPayFinish(int code, JHOrder order) {
        PlatformCallbackImplUtil.showPayResult(code, order, mBack);
    }


    @Override
    public void noticeOrder(final JSONObject jsonObject) {
        if (jsonObject == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("notice order to service...");
                Looper.prepare();
                OrderManagerChannel.sendOrder(mActivity, mImpl.getPlatformName(), jsonObject);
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
                // The value returned by sendOrder reaches back on this background thread, not on
                // the main thread.
                back.getNotifyResult(OrderManagerChannel.sendOrder(mActivity, mImpl.getPlatformName(), jsonObject));
                Looper.loop();
            }
        }).start();
    }
}
