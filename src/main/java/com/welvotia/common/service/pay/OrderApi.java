/*
 * Tracks one pending payment order and reports its outcome to the SDK listener. saveOrder keeps
 * the order and a JSON description of it in static fields and caches that JSON as a pay event
 * ready to query. queryOrderResult later sends the same JSON to the server and maps the reply to
 * onPaySuccess or onPayFailed plus a boolean callback. sdkPayListener and queryCancel report an
 * outcome with no server call. saveOrder must run before the others, and each new order replaces
 * the previous one.
 */
package com.welvotia.common.service.pay;

import android.content.Context;

import com.welvotia.common.api.ApiClient;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.service.SDKManager;
import com.welvotia.common.service.advert.AdvertSdkObserverImpl;
import com.welvotia.common.service.advert.impl.AdvertStatusEnum;
import com.welvotia.common.service.advert.impl.BaseAdvert;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

    static JHOrder mJHOrder;
    static JSONObject jsonObject;

    public static void saveOrder(Context context, JHOrder order) {
        mJHOrder = order;
        // A fresh object for each order, so fields from an earlier order never carry over.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", order.getOrderId());
            jsonObject.put("user_id", order.getUid());
            jsonObject.put("amount", order.getAmount());
            jsonObject.put("channel", SDKManager.getInstance().getPlatformName());
            // Product name and id come from SDKManager's current order, not from the order
            // argument; only order id, uid and amount come from the argument.
            jsonObject.put("content_type", SDKManager.getInstance().mJHOrder.getProductName());
            jsonObject.put("body", SDKManager.getInstance().mJHOrder.getProductName());
            jsonObject.put("content_id", SDKManager.getInstance().mJHOrder.getProductId());
            jsonObject.put("content_num", 1);
            // is_success is sent as true, with currency fixed to CNY and pay_type to sdk, whatever
            // the order holds.
            jsonObject.put("is_success", true);
            jsonObject.put("currency", "CNY");
            jsonObject.put("pay_type", "sdk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a failed put, caching whichever fields were added before the exception,
        // keyed by order id.
        BaseAdvert.setCacheEvent(context, order.getOrderId(), jsonObject.toString(), BaseAdvert.READY_TO_QUERY_PAY);
    }


    public static void queryOrderResult(Context context, Callback1 callback) {
        LoggerUtil.d("用户点击了查询---开始查询支付订单情况:" + jsonObject);
        ApiClient.getInstance(context).checkOrderState(jsonObject, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                // A null reply and a nonzero code take the same failure path: the listener gets
                // onPayFailed(-1, ...) and the callback gets false.
                if (resultInfo == null) {
                    SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "支付失败");
                    callback.onCallBack(false);
                } else if (resultInfo.code == 0) {
                    LoggerUtil.d("查询回调-支付成功");
                    try {
                        JSONObject orderResult = new JSONObject(resultInfo.data);
                        String order_id = orderResult.optString("order_id");
                        String product_name = orderResult.optString("product_name");
                        String amount = orderResult.optString("amount");
                        mJHOrder.setOrderId(order_id);
                        mJHOrder.setProductName(product_name);
                        mJHOrder.setAmount(Integer.parseInt(amount));
                        AdvertSdkObserverImpl.getInstance(context).notifyAdvertReport(context, AdvertStatusEnum.SDK_PAY_FINISH, orderResult);
                        SDKManager.getInstance().mQxsdkListener.onPaySuccess(mJHOrder);
                        callback.onCallBack(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LoggerUtil.d("查询回调-支付失败");
                    SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "支付失败");
                    callback.onCallBack(false);
                }
            }
        });
    }


    /**
     * Reports an outcome decided elsewhere, passing the order stored by saveOrder on success.
     */
    public static void sdkPayListener(boolean success) {
        if (success) {
            SDKManager.getInstance().mQxsdkListener.onPaySuccess(mJHOrder);
        } else {
            SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "未支付");
        }
    }


    public static void queryCancel(Context context, Callback1 queryCancelCallback) {
        LoggerUtil.d("用户点击了未支付---走失败回调");
        // This callback receives 0 rather than a boolean, and it runs before the listener's
        // failure call.
        queryCancelCallback.onCallBack(0);
        SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "未支付");
    }

}
