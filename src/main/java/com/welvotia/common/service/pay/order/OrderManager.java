/*
 * Builds a state query for one order and sends it through ApiClient's orderState request. The
 * callback is empty, so the response is neither read nor acted on.
 */
package com.welvotia.common.service.pay.order;

import android.content.Context;

import com.welvotia.common.api.ApiClient;
import com.welvotia.common.model.JHOrder;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {
    private static OrderManager orderManager;
    private Context mContext;

    /**
     * The context from the first call is kept; later calls return the same instance.
     */
    public static OrderManager getInstance(Context context) {
        if (orderManager == null) {
            orderManager = new OrderManager(context);
        }
        return orderManager;
    }

    private OrderManager(Context context) {
        this.mContext = context;
    }

    /**
     * 订单查询
     */
    public void querySdkOrder(JHOrder order) {
        LoggerUtil.d("调起订单查询---订单id：" + order);
        // If a put throws, the exception is only printed and the partly filled object is still
        // sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", order.getOrderId());
            jsonObject.put("user_id", order.getUid());
            jsonObject.put("amount", order.getAmount());
            // The channel is always sent as "dalvotor" here, whatever channel created the order.
            jsonObject.put("channel", "dalvotor");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        checkOrderState(jsonObject);
    }
    private void checkOrderState(JSONObject jsonObject) {
        ApiClient.getInstance(mContext).orderState(jsonObject, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
            }
        });
    }

}
