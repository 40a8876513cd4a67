package com.welvotia.common.qxad.impl;

/**
 * 广告展示结果回调
 */
public interface AdShowCallBack {
}
