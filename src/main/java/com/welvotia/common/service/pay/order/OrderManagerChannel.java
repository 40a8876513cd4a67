/*
 * Tracks orders so a payment-finished event can reach the advert observer. checkOrder appends each
 * order to a per-channel encoded JSON array in the "advert" preferences, then schedules a state
 * check 30 s later on a static handler. On a zero result code the order is reported and deleted
 * from storage; otherwise one follow-up check runs 30 s after that, and it only reports.
 * checkHistoryAdvertOrder replays every stored order through the same path. The static activity
 * and observer are replaced by each entry call, so pending checks use the latest ones. sendOrder
 * sends an order notice and hands failures to OrderCircularImpl for resending.
 */
package com.welvotia.common.service.pay.order;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welvotia.common.api.ApiClient;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.service.advert.AdvertSdkObserverImpl;
import com.welvotia.common.service.advert.impl.AdvertStatusEnum;
import com.welvotia.utils.encode.DataEnCoderUtil;
import com.welvotia.utils.futils.FLoggerUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagerChannel {
    /**
     * Read by the handler callbacks for ApiClient, for preferences and for the observer report,
     * since messages carry only the order object.
     */
    private static Activity mActivity;
    private static AdvertSdkObserverImpl mImplAdvert;

    /**
     * Always returns 0, because sendOrderHttps returns 0 whatever the request's outcome.
     */
    public static int sendOrder(Activity activity, String channelId, JSONObject jsonObject) {
        return sendOrderHttps(activity, channelId, jsonObject);
    }

    /**
     * 订单校验入口,对生成的订单保存
     * 发送订单接口
     *
     * @param activity
     * @param channelId
     * @param order
     * @param implAdvert
     */
    public void checkOrder(Activity activity, String channelId, JHOrder order, AdvertSdkObserverImpl implAdvert) {
        // These must be stored before anything is scheduled, because the handler and
        // sendAdvertData read the statics, not parameters.
        mImplAdvert = implAdvert;
        mActivity = activity;

        // A failing put is only printed; whatever was put so far is still saved and scheduled.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", order.getOrderId());
            jsonObject.put("user_id", order.getUid());
            jsonObject.put("channel", channelId);
            jsonObject.put("amount", order.getAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FLoggerUtil.d("保存订单信息" + jsonObject.toString());
        // Saving comes first so the order stays in preferences until a successful first check
        // deletes it, letting checkHistoryAdvertOrder replay it. The saved copy is serialized
        // before sendAdvertOrderHttp adds "chanleId", so stored entries lack that key.
        saveAdvertOrder(activity, channelId, jsonObject);
        sendAdvertOrderHttp(activity, channelId, jsonObject);
    }

    /**
     * Created during class initialization with the no-argument constructor, so it runs on the
     * looper of the thread that first initializes this class. what 1000 is the first check and
     * 2000 the follow-up.
     */
    private static Handler advertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final JSONObject jsonObject = (JSONObject) msg.obj;
            // Messages carrying no object are ignored.
            if(jsonObject ==null){
                return;
            }
            switch (msg.what) {
                // First check: on success the order is reported and removed from storage. A null
                // result or non-zero code requeues the same object as a 2000 message after 30000
                // ms.
                case 1000:
                    FLoggerUtil.d(jsonObject.toString());
                    ApiClient.getInstance(mActivity).orderState(jsonObject, new HttpsRequest.ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo resultInfo) {
                            if(resultInfo!=null&&resultInfo.code==0){
                                sendAdvertData(resultInfo);
                                // The channel id comes back from the "chanleId" key that
                                // sendAdvertOrderHttp put into the object, since the message holds
                                // nothing else.
                                deleteAdvertOrder(mActivity, jsonObject.optString("chanleId"), jsonObject);
                            }else {
                                Message message = new Message();
                                message.what = 2000;
                                message.obj = jsonObject;
                                advertHandler.sendMessageDelayed(message,30000);
                            }

                        }
                    });
                    break;
                // Follow-up check: success only reports. The stored entry is not deleted here and
                // nothing further is scheduled, so the order stays in preferences for
                // checkHistoryAdvertOrder to replay.
                case 2000:
                    ApiClient.getInstance(mActivity).orderState(jsonObject, new HttpsRequest.ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo resultInfo) {
                            if(resultInfo!=null&&resultInfo.code==0){
                                sendAdvertData(resultInfo);
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Does nothing unless the code is zero and data is non-empty. data is parsed as a JSON object
     * and gets "is_success": true, so {"order_id":"A1"} becomes
     * {"order_id":"A1","is_success":true}, which is passed with SDK_PAY_FINISH. Parse errors and
     * exceptions from the observer are caught and printed. A null observer skips the report.
     */
    private static void sendAdvertData(ResultInfo info) {

        if(info !=null&&info.code==0&&!TextUtils.isEmpty(info.data)){
            JSONObject object = null;
            try {
                object = new JSONObject(info.data);
                object.put("is_success",true);
                final AdvertSdkObserverImpl advertSdkObserver = mImplAdvert;
                if (null != advertSdkObserver) {
                    advertSdkObserver.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_PAY_FINISH,object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Changes the caller's object, so the orderState request also carries "chanleId". Replayed
     * history entries get the key added here too. The delay is 30 s.
     */
    private static void sendAdvertOrderHttp(final Activity activity, final String channelId, final JSONObject jsonObject) {
        mActivity = activity;
        try {
            jsonObject.put("chanleId",channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = new Message();
        message.what = 1000;
        message.obj = jsonObject;
        advertHandler.sendMessageDelayed(message,30*1000);
    }




    /**
     * Copies each top-level key into a string map through getString, so a numeric amount of 6
     * becomes "6". A key whose getString throws is skipped.
     */
    private static int sendOrderHttps(final Activity activity, final String channelId, JSONObject jsonObject) {
        HashMap<String, String> dataMap = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            if (dataMap == null) {
                dataMap = new HashMap<>();
            }
            String key = iterator.next();
            try {
                dataMap.put(key, jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Final copy so the anonymous callback can capture the map for resending.
        final HashMap<String, String> finalDataMap = dataMap;
        ApiClient.getInstance(activity).orderNotice(channelId, dataMap, new HttpsRequest.ResultInfoCallBack() {

            @Override
            public void onFinish(ResultInfo resultInfo) {
                if (resultInfo == null) {
                    Log.e("commonsdk", "请求支付回调失败");
                    return;
                }
                // A non-zero code passes the map to the OrderCircularImpl singleton. A null result
                // is only logged and never resent.
                if (resultInfo.code != 0) {
                    OrderCircularImpl.getInstance(activity).sendOrderHttps(activity, channelId, finalDataMap);
                }
            }
        });
        return 0;
    }


    /**
     * 检查历史订单
     *
     * @param activity
     * @param channelId
     */
    public static void checkHistoryAdvertOrder(Activity activity, String channelId, AdvertSdkObserverImpl implAdvert) {
        mActivity = activity;
        mImplAdvert = implAdvert;
        SharedPreferences sp = activity.getSharedPreferences("advert", Activity.MODE_PRIVATE);
        String saved = sp.getString(channelId, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONArray orders = new JSONArray(DataEnCoderUtil.decode(saved));
            LoggerUtil.d("lenth"+orders.length());
            if (orders.length() < 1) {
                return ;
            }
            for (int i = 0; i < orders.length(); i++) {
                sendAdvertHistoryOrder(activity, channelId, orders.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendAdvertHistoryOrder(final Activity activity, final String channelId, final JSONObject jsonObject) {
        sendAdvertOrderHttp(activity, channelId, jsonObject);
    }

    /**
     * Decodes the channel's array, drops entries whose order_id matches, and writes the rest back.
     * An empty result is stored as "", which later reads treat as no orders. An entry without
     * order_id throws, and the method returns without writing.
     */
    private static void deleteAdvertOrder(Activity activity, String channelId, JSONObject jsonObject) {
        LoggerUtil.d("clearAdvertOrder");
        SharedPreferences sp = activity.getSharedPreferences("advert", Activity.MODE_PRIVATE);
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
            // commit writes synchronously, so the deletion is on disk before a later history
            // replay reads it.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same removal as deleteAdvertOrder, applied to the "commonsdk" file instead of "advert".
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

    /**
     * Appends without checking for duplicates, so saving the same order twice stores it twice. If
     * the stored text cannot be parsed as a JSON array after decoding, the exception is printed
     * and the new order is not saved.
     */
    private static void saveAdvertOrder(Activity activity, String channelId, JSONObject jsonObject) {
        SharedPreferences sp = activity.getSharedPreferences("advert", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String saved = sp.getString(channelId, "");
        if (TextUtils.isEmpty(saved)) {
            JSONArray orders = new JSONArray();
            orders.put(jsonObject);
            editor.putString(channelId, DataEnCoderUtil.encode(orders.toString()));
            editor.commit();
        } else {
            try {
                JSONArray orders = new JSONArray(DataEnCoderUtil.decode(saved));
                orders.put(jsonObject);
                editor.putString(channelId, DataEnCoderUtil.encode(orders.toString()));
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same append as saveAdvertOrder, applied to the "commonsdk" file.
     */
    private static void saveOrder(Activity activity, String channelId, JSONObject jsonObject) {
        SharedPreferences sp = activity.getSharedPreferences("commonsdk", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String saved = sp.getString(channelId, "");
        if (TextUtils.isEmpty(saved)) {
            JSONArray orders = new JSONArray();
            orders.put(jsonObject);
            editor.putString(channelId, DataEnCoderUtil.encode(orders.toString()));
            editor.commit();
        } else {
            try {
                JSONArray orders = new JSONArray(DataEnCoderUtil.decode(saved));
                orders.put(jsonObject);
                editor.putString(channelId, DataEnCoderUtil.encode(orders.toString()));
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
