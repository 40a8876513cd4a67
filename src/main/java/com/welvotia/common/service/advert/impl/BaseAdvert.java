/*
 * Tracks advert conversion events for registration and payment through named pools that
 * AdvertEventUtil stores as JSON maps. The pools are ready-to-query, querying and
 * success-reported. Each inquiry method runs on the AdvertEventUtil pool and skips ids that are
 * already reported or already being queried. It marks the id as querying and then asks the server.
 * When the reply holds a data object, it timestamps the id in the success pool, removes it from
 * the querying and ready pools, and hands the result to the callback. checkCacheEvent replays
 * ready events, and checkSuccessCacheAndDeleteOldEvent drops success entries older than three
 * days.
 */
package com.welvotia.common.service.advert.impl;

import android.content.Context;
import android.text.TextUtils;

import com.welvotia.common.LocalConfig;
import com.welvotia.common.api.ApiClient;
import com.welvotia.common.service.advert.AdvertSdkObserverImpl;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.futils.FLoggerUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdvert {


    /**
     * Maps each reported register uuid to a JSON object holding a timestamp in seconds. An id
     * found here is not queried again until pruning removes it.
     */
    public static final String SUCCESS_REPORTED_REGISTER = "success_reported_ids_register";

    public static final String SUCCESS_REPORTED_PAY = "success_reported_ids_pay";

    /**
     * Register events waiting to be confirmed. checkCacheEvent re-sends each entry to observers as
     * a repeat register report.
     */
    public static final String READY_TO_QUERY_REGISTER = "ready_to_query_ids_register";


    /**
     * Register ids whose inquiry is in flight. An id present here makes another inquiry for it
     * return null at once.
     */
    private static final String QUERYING_REGISTER = "querying_ids_register";

    private static final String QUERYING_PAY = "querying_ids_pay";

    /**
     * Pay orders waiting to be confirmed. checkCacheEvent asks the server for each order's payment
     * state.
     */
    public static final String READY_TO_QUERY_PAY = "ready_to_query_ids_pay";

    /**
     * Field of the register event JSON whose value becomes the key in every register pool.
     */
    public static final String JSON_REGISTER_UUID_KEY = "register_uuid";

    /**
     * Holds seconds, not milliseconds, because pruning compares it with System.currentTimeMillis()
     * / 1000.
     */
    public static final String JSON_TIME_KEY = "time";

    /**
     * Set to true on events replayed from a ready pool, so receivers can tell them apart from
     * first reports.
     */
    public static final String JSON_REPEAT_KEY = "isRepeat";


    public static final String EVENT_TYPE_REGISTER = "register";

    public static final String EVENT_TYPE_PAY = "pay";

    public static final String EVENT_TYPE_ACTIVATION = "activation";

    public static final String EVENT_TYPE_LOGIN = "login";

    /**
     * 检查已经上报成功的事件并且删除过期的3天事件。
     */
    public static void checkSuccessCacheAndDeleteOldEvent(final Context context, final String poolName) {
        // The task runs only if AdvertEventUtil.initThreadPool has already been called.
        AdvertEventUtil.submitTask(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = AdvertEventUtil.loadMap(context, poolName);
                List<String> clearKey = new ArrayList<>();
                if (map.size() > 0) {
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        try {
                            JSONObject jsonObject = new JSONObject(map.get(key));
                            // optLong gives 0 when the time field is missing, so such an entry
                            // counts as very old and is removed. Values that are not valid JSON
                            // are kept and only logged.
                            long time = jsonObject.optLong(JSON_TIME_KEY);
                            //删除3天前的事件
                            if (((System.currentTimeMillis() / 1000) - time) > 24 * 3 * 60 * 60) {
                                // Keys are collected first and removed after the loop. Removing
                                // from the map while iterating its key set would throw
                                // ConcurrentModificationException.
                                clearKey.add(key);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The pool is saved only when at least one entry was dropped, so an untouched
                    // pool is not rewritten.
                    if (clearKey.size() > 0) {
                        //删除事件
                        for (String key : clearKey) {
                            map.remove(key);
                        }
                        //保存池子
                        AdvertEventUtil.saveMap(context, poolName, map);
                    }
                }
            }
        });

    }

    /**
     * 检查等待上报、查询订单的事件池。并且增加参数标示是否是重复事件
     */
    public static void checkCacheEvent(final Context context, final String poolName) {
        // The pool name selects the action. Register entries are re-sent to observers at once, and
        // pay entries are first checked with the server. Any other pool name loads the map and
        // does nothing with it.
        AdvertEventUtil.submitTask(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("checkCacheEvent 6000 poolName:" + poolName);
                Map<String, String> map = AdvertEventUtil.loadMap(context, poolName);
                List<String> clearKey = new ArrayList<>();
                if (map.size() > 0) {
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        LoggerUtil.d("checkCacheEvent poolName:" + poolName + " event key:" + key);
                        //重复注册事件上报
                        if (poolName.equals(READY_TO_QUERY_REGISTER)) {
                            try {
                                JSONObject jsonObject = new JSONObject(map.get(key));
                                // Only this parsed copy gets the repeat flag; the stored pool
                                // entry keeps its original text.
                                jsonObject.put(JSON_REPEAT_KEY, true);
                                // The entry stays in READY_TO_QUERY_REGISTER.
                                // apiRegisterInqueryRequest removes it once the id is in the
                                // success pool or a query returns data.
                                AdvertSdkObserverImpl.getInstance(context).notifyAdvertReport(context, AdvertStatusEnum.SDK_REGISTER, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        //重复充值事件查询
                        if (poolName.equals(READY_TO_QUERY_PAY)) {
                            try {
                                JSONObject jsonObject = new JSONObject(map.get(key));
                                // The flagged copy is what the order check and the pay-finish
                                // report both receive.
                                jsonObject.put(JSON_REPEAT_KEY, true);
                                // The callback runs asynchronously, after the removal below has
                                // run for this pass, so it removes an unpaid order itself.
                                ApiClient.getInstance(context).checkOrderState(jsonObject, new HttpsRequest.ResultInfoCallBack() {
                                    @Override
                                    public void onFinish(ResultInfo info) {
                                        // When there is no result or the data is empty, the order
                                        // stays in the ready pool and is checked again on the next
                                        // pass.
                                        if (info == null || TextUtils.isEmpty(info.data)) {
                                            return;
                                        }
                                        JSONObject jsonObj = null;
                                        String payStateCode = "";
                                        try {
                                            jsonObj = new JSONObject(info.data);
                                            payStateCode = jsonObj.optString("status");//1支付成功 其他则为失败
                                            LoggerUtil.d("payStateCode：" + payStateCode);
                                            //查询结果成功
                                            if (payStateCode.equals("1") || LocalConfig.testAd) {
                                                LoggerUtil.d("查询回调-支付成功");
                                                AdvertSdkObserverImpl.getInstance(context).notifyAdvertReport(context, AdvertStatusEnum.SDK_PAY_FINISH, jsonObject);

                                            } else {
                                                LoggerUtil.d("查询回调-支付失败");
                                                // Any other status removes the order from the ready
                                                // pool, so a failed payment is not checked again.
                                                // The loop variable key can be captured here because
                                                // each iteration binds a fresh effectively final
                                                // variable.
                                                new BaseAdvert().deleteCacheEvent(context, key, READY_TO_QUERY_PAY);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (clearKey.size() > 0) {
                        //删除事件
                        for (String key : clearKey) {
                            map.remove(key);
                        }
                        //保存池子
                        AdvertEventUtil.saveMap(context, READY_TO_QUERY_PAY, map);
                    }
                }
            }
        });
    }


    /**
     * 设置事件缓存
     */
    public static void setCacheEvent(Context context, String key, String value, String poolName) {
        // Loads the pool, puts the entry and saves the pool. An existing key is overwritten, and
        // the steps run on the caller's thread.
        LoggerUtil.d("setCacheEvent poolName:" + poolName + " event key:" + key);
        Map<String, String> stringMap = AdvertEventUtil.loadMap(context, poolName);
        stringMap.put(key, value);
        AdvertEventUtil.saveMap(context, poolName, stringMap);
    }


    /**
     * 完成事件进行删除缓存池对应的key value
     */
    public void deleteCacheEvent(Context context, String key, String poolName) {
        LoggerUtil.d("finishCacheEvent poolName:" + poolName + " event key:" + key);
        Map<String, String> map = AdvertEventUtil.loadMap(context, poolName);
        // The pool is saved even when the key was absent, which rewrites the same content.
        if (map.containsKey(key)) {
            map.remove(key);
        }
        AdvertEventUtil.saveMap(context, poolName, map);
    }

    /**
     * 进行广告媒体的激活、注册、登录
     */
    public void apiReportRequest(Context context, String convertType, boolean isLocalTest, HashMap ext) {
        // Passes the convert type, the local-test flag and the extras to ApiClient unchanged.
        ApiClient.getInstance(context).apiAdConvertReportRequest(convertType, isLocalTest, ext);
    }


    /**
     * 注册查询。
     */
    public void apiRegisterInqueryRequest(final Context context, final Object data, final Callback1 callback) {

        AdvertEventUtil.submitTask(new Runnable() {
            @Override
            public void run() {
                // data must be a JSONObject, or the cast throws inside the pool task. Its register
                // uuid is the key used in every register pool.
                String key = ((JSONObject) data).optString(JSON_REGISTER_UUID_KEY);
                // Without a uuid the callback gets null and no pool is touched.
                if (TextUtils.isEmpty(key)) {
                    callback.onCallBack(null);
                    return;
                }
                Map<String, String> map = AdvertEventUtil.loadMap(context, SUCCESS_REPORTED_REGISTER);
                // Already reported: the ready entry is dropped so replays stop, and the callback
                // gets null so nothing is reported twice.
                if (map.containsKey(key)) {
                    deleteCacheEvent(context, key, READY_TO_QUERY_REGISTER);
                    callback.onCallBack(null);
                    return;
                }

                Map<String, String> queryingMap = AdvertEventUtil.loadMap(context, QUERYING_REGISTER);
                // A query for this id is already running, so this call returns null and only one
                // request per id is outstanding.
                if (queryingMap.containsKey(key)) {
                    callback.onCallBack(null);
                    return;
                }
                //放在查询中的缓存池
                queryingMap.put(key, data.toString());
                AdvertEventUtil.saveMap(context, QUERYING_REGISTER, queryingMap);
                LoggerUtil.d("setCacheEvent poolName:" + QUERYING_REGISTER + " event key:" + key);


                // No extras are sent for registration. The uuid is used only to key the local
                // pools.
                ApiClient.getInstance(context).apiAdConvertInqueryRequest(EVENT_TYPE_REGISTER, null, new Callback1<String>() {
                    @Override
                    public void onCallBack(String json) {
                        FLoggerUtil.d("广告媒体注册查询结果：" + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Without a data object the id leaves QUERYING_REGISTER below and the
                            // callback gets null, so a later query asks again.
                            if (jsonObject.optJSONObject("data") != null) {
                                JSONObject result = jsonObject.optJSONObject("data");
                                boolean report = result.optBoolean("report");
                                String rule_id = result.optString("rule_id");
                                String rule_track_id = result.optString("rule_track_id");

                                Map extres = new HashMap();
                                // For {"data":{"report":true,"rule_id":"7","rule_track_id":"9"}}
                                // the callback gets report=true, rule_id=7 and rule_track_id=9.
                                // With report false, the map holds only report=false, and the id
                                // still counts as handled.
                                if (report) {
                                    extres.put("report", true);
                                    extres.put("rule_id", rule_id);
                                    extres.put("rule_track_id", rule_track_id);
                                } else {//不上报的情况
                                    extres.put("report", false);
                                }

                                //相关后处理
                                JSONObject cacheJson = new JSONObject();
                                // The success entry is written before the querying entry is
                                // removed, so at every point a parallel call finds the id in one
                                // of the two pools.
                                cacheJson.put(JSON_TIME_KEY, System.currentTimeMillis() / 1000);
                                //记录上报完成的3天过期事件池
                                setCacheEvent(context, key, cacheJson.toString(), SUCCESS_REPORTED_REGISTER);
                                //删除查询缓存池事件
                                deleteCacheEvent(context, key, QUERYING_REGISTER);
                                //删除准备查询的缓存池事件
                                deleteCacheEvent(context, key, READY_TO_QUERY_REGISTER);
                                //查询结果调用方处理
                                callback.onCallBack(extres);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the querying entry is cleared, so the event stays in
                        // READY_TO_QUERY_REGISTER and checkCacheEvent can replay it.
                        deleteCacheEvent(context, key, QUERYING_REGISTER);
                        callback.onCallBack(null);
                    }
                });
            }
        });
    }


    /**
     * 充值查询
     */
    public void apiPayInqueryRequest(final Context context, final Object data, final Callback1 callback) {

        AdvertEventUtil.submitTask(new Runnable() {
            @Override
            public void run() {
                // data must be a JSONObject. A missing amount reads as 0 through optInt.
                JSONObject orderMap = (JSONObject) data;
                HashMap ext = new HashMap();
                final String orderId = orderMap.optString("order_id");
                // The order id and amount are sent to the server as extras. The same id keys every
                // pay pool.
                ext.put("order_id", orderId);
                ext.put("order_amount", orderMap.optInt("amount"));
                String key = orderId;
                if (TextUtils.isEmpty(key)) {
                    callback.onCallBack(null);
                    return;
                }
                // Uses the same three pool checks as the register inquiry, keyed by order id.
                Map<String, String> map = AdvertEventUtil.loadMap(context, SUCCESS_REPORTED_PAY);
                if (map.containsKey(key)) {
                    deleteCacheEvent(context, key, READY_TO_QUERY_PAY);
                    callback.onCallBack(null);
                    return;
                }

                Map<String, String> queryingMap = AdvertEventUtil.loadMap(context, QUERYING_PAY);
                if (queryingMap.containsKey(key)) {
                    callback.onCallBack(null);
                    return;
                }
                //放在查询中的缓存池
                queryingMap.put(key, orderMap.toString());
                AdvertEventUtil.saveMap(context, QUERYING_PAY, queryingMap);
                LoggerUtil.d("setCacheEvent poolName:" + QUERYING_PAY + " event key:" + key);


                ApiClient.getInstance(context).apiAdConvertInqueryRequest(EVENT_TYPE_PAY, ext, new Callback1<String>() {
                    @Override
                    public void onCallBack(String json) {
                        FLoggerUtil.d("广告媒体充值查询结果：" + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optJSONObject("data") != null) {
                                JSONObject result = jsonObject.optJSONObject("data");

                                boolean report = result.optBoolean("report");
                                String rule_id = result.optString("rule_id");
                                String rule_track_id = result.optString("rule_track_id");
                                JSONObject transform;
                                int order_amount;
                                // -1 marks that the server gave no usable transformed amount,
                                // which selects the fallback below.
                                if (result.has("transform")) {
                                    transform = result.optJSONObject("transform");
                                    if (transform != null && transform.has("order_amount")) {
                                        order_amount = transform.optInt("order_amount", -1);
                                    } else {//没有找到有限参数时
                                        order_amount = -1;
                                    }
                                } else {//没有transform时
                                    order_amount = -1;
                                }

                                // For an order amount of 600 with transform {"order_amount":300},
                                // the reported amount is 300. With no transform, or a transform
                                // without order_amount, -1 falls back to 600. A transformed value
                                // of -1 is also replaced by the original.
                                if (order_amount == -1) {
                                    order_amount = orderMap.optInt("amount");
                                }

                                Map extres = new HashMap();
                                if (report) {
                                    extres.put("report", true);
                                    extres.put("order_amount", order_amount);
                                    extres.put("order_id", orderId);
                                    extres.put("rule_id", rule_id);
                                    extres.put("rule_track_id", rule_track_id);
                                    // The original amount is sent next to the transformed one.
                                    // order_amount and order_amount_transformed always carry the
                                    // same value.
                                    extres.put("order_amount_original", orderMap.optInt("amount"));
                                    extres.put("order_amount_transformed", order_amount);
                                } else {//不上报的情况
                                    extres.put("report", false);
                                }


                                //相关后处理
                                JSONObject cacheJson = new JSONObject();
                                // The timestamp is in seconds, so pruning drops this order from
                                // the success pool three days later.
                                cacheJson.put(JSON_TIME_KEY, System.currentTimeMillis() / 1000);
                                //记录上报完成的3天过期事件池
                                setCacheEvent(context, orderId, cacheJson.toString(), SUCCESS_REPORTED_PAY);
                                //删除查询缓存池事件
                                deleteCacheEvent(context, orderId, QUERYING_PAY);
                                //删除准备查询的缓存池事件
                                deleteCacheEvent(context, orderId, READY_TO_QUERY_PAY);
                                //查询结果调用方处理
                                callback.onCallBack(extres);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the querying entry is removed, so the order stays in
                        // READY_TO_QUERY_PAY for the next checkCacheEvent pass.
                        deleteCacheEvent(context, orderId, QUERYING_PAY);
                        callback.onCallBack(null);
                    }
                });
            }
        });
    }
}
