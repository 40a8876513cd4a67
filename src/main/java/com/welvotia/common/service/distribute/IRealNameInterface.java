/*
 * One call that takes no arguments, returns nothing and takes no callback.
 */
package com.welvotia.common.service.distribute;

/**
 * 渠道可选能力：打开渠道实名认证
 */
public interface IRealNameInterface {
    void openRealName();
}
