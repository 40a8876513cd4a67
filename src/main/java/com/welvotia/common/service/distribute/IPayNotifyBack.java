/*
 * Receives an int result and pairs with the two-argument IPlatformCallback.noticeOrder.
 */
package com.welvotia.common.service.distribute;

/**
 * 订单通知结果
 */
public interface IPayNotifyBack {
    void getNotifyResult(int result);
}
