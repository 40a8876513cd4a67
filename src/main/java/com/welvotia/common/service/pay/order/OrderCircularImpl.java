/*
 * Resends an order notice until the server accepts it or a retry limit is reached. sendOrderHttps
 * stores the channel id and data map in this singleton, sends once, and on a non-zero result code
 * queues a message that fires 3000 ms later. Each handled message resends the stored pair with
 * resultInfoCallBack and increments count. That callback queues another resend only while count is
 * below 5, and a zero code resets count to 0. Every sendOrderHttps call replaces the stored pair,
 * so pending resends carry the latest order.
 */
package com.welvotia.common.service.pay.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welvotia.common.api.ApiClient;
import com.welvotia.utils.encode.DataEnCoderUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 循环补单
 */
public class OrderCircularImpl {
    private static OrderCircularImpl orderCircular;
    private Context mContext;
    private int count = 0;
    private boolean isSuccess = false;

    /**
     * The context from the first call is kept; later calls return that same instance and ignore
     * their argument.
     */
    public static OrderCircularImpl getInstance(Context context) {
        if (orderCircular == null) {
            orderCircular = new OrderCircularImpl(context);
        }
        return orderCircular;
    }

    private OrderCircularImpl(Context context) {
        mContext = context;
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs this singleton.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ApiClient.getInstance(mContext).orderNotice(mChannelId, mDataMap, resultInfoCallBack);
            count++;
        }
    };

    private String mChannelId;

    private HashMap<String, String> mDataMap;

    public void sendOrderHttps(final Activity activity, final String channelId, HashMap<String, String> dataMap) {
        mChannelId = channelId;
        mDataMap = dataMap;
        ApiClient.getInstance(activity).orderNotice(channelId, dataMap, new HttpsRequest.ResultInfoCallBack() {

            @Override
            public void onFinish(ResultInfo resultInfo) {
                // A null result is only logged and never retried.
                if (resultInfo == null) {
                    LoggerUtil.d("请求支付回调失败");
                    return;
                }
                if (resultInfo.code!=0) {
                    LoggerUtil.d("发送订单失败，重新发送，刷新");
                    handler.sendEmptyMessageDelayed(0, 3000);
                }

            }
        });
    }

    /**
     * Shared by every resend after the first. Resends stop once count reaches 5, and a zero code
     * resets it so a later failure can start a new chain.
     */
    HttpsRequest.ResultInfoCallBack resultInfoCallBack = new HttpsRequest.ResultInfoCallBack() {
        @Override
        public void onFinish(ResultInfo resultInfo) {
            if(resultInfo.code!=0){
                if(count<5){
                    LoggerUtil.d("发送订单失败，重新发送，刷新");
                    handler.sendEmptyMessageDelayed(0,3000);
                }
            } else {
                count = 0;
            }
        }
    };


    /**
     * Removes entries whose order_id matches from the encoded array stored under channelId in the
     * "commonsdk" file, and writes an empty string when none remain.
     */
    private static void deleteOrder(Activity activity, String channelId, JSONObject jsonObject) {
        LoggerUtil.d("clearOrder");
        SharedPreferences sp = activity.getSharedPreferences("commonsdk", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String saved = sp.getString(channelId, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONArray orders = new JSONArray(DataEnCoderUtil.decode(saved));
            if (orders.length() < 1) {
                return ;
            }
            List<JSONObject> jsonObjectList = new ArrayList<>();
            for (int j = 0; j < orders.length(); j++) {
                jsonObjectList.add(orders.getJSONObject(j));
            }
            for (int i = 0; i < jsonObjectList.size(); i++) {
                if (jsonObjectList.get(i).getString("order_id").equals(jsonObject.getString("order_id"))) {
                    jsonObjectList.remove(i);
                }
            }
            if (jsonObjectList.size() < 1) {
                editor.putString(channelId, "");
            } else {
                editor.putString(channelId, DataEnCoderUtil.encode(jsonObjectList.toString()));
            }
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
