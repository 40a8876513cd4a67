/*
 * Deprecated singleton that keeps the latest order and channel id in memory. It has private
 * helpers that write and read an order JSON string under a single key in its own SharedPreferences
 * file. cancelOrder stops the static timer and clears the reference, so a second call does
 * nothing.
 */
package com.welvotia.common.service.advert.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvotia.common.model.JHOrder;
import com.welvotia.utils.futils.LoggerUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@Deprecated
public class AdvertOrderManager {

    private static AdvertOrderManager orderManager;

    private static final String SAVE_ID = "dalvotor_adver_order";
    private static final String SAVE_ADVERT_ID = "advert";
    private JHOrder mCommonSdkChargeInfo;
    private String channelId;
    /**
     * The context from the first getInstance call is kept for the life of the singleton, and later
     * calls ignore their argument.
     */
    private Context mContext;
    private static Timer timer;
    private static TimerTask task;

    private ExecutorService executorService;

    private AdvertOrderManager(Context context) {
        mContext = context;
        executorService = Executors.newCachedThreadPool();
    }

    public static AdvertOrderManager getInstance(Context ctx) {
        if (orderManager == null) {
            orderManager = new AdvertOrderManager(ctx);
        }
        return orderManager;
    }

    /**
     * 保存订单信息
     */
    public void saveOrderInfo(JHOrder chargeInfo, String channelId) {
        // chargeInfo must be non-null, because its amount is read for this log line before
        // anything is stored.
        LoggerUtil.d("保存订单信息" + chargeInfo.getAmount());
        this.mCommonSdkChargeInfo = chargeInfo;
        this.channelId = channelId;

    }

    /**
     * Each call overwrites the previous order, since every order is stored under the same single
     * key.
     */
    private void saveAdvertOrder(JSONObject order) {
        SharedPreferences sp = mContext.getSharedPreferences(SAVE_ID,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SAVE_ADVERT_ID, order.toString());
        // commit writes synchronously and blocks the calling thread until the write finishes,
        // unlike apply.
        editor.commit();
    }

    private String getAdvertOrder() {
        SharedPreferences sp = mContext.getSharedPreferences(SAVE_ID,
                Context.MODE_PRIVATE);
        // Returns an empty string when no order has been saved.
        return sp.getString(SAVE_ADVERT_ID, "");
    }

    public void cancelOrder() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
