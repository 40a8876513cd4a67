/*
 * payCheck returns nothing, so its Boolean answer comes only through the Callback1.
 */
package com.welvotia.common.service.distribute;

import android.app.Activity;

import com.welvotia.common.model.JHOrder;
import com.welvotia.utils.callback.Callback1;

/**
 * 渠道可选能力：下单前的支付检查，回调 Boolean true 才继续下单
 */
public interface IQXSDK {
    void payCheck(Activity activity, JHOrder order, Callback1 callback);
}
