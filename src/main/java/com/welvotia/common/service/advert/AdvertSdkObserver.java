/*
 * Single callback that receives a context, the AdvertStatusEnum event and an untyped payload,
 * which the observer must cast itself.
 */
package com.welvotia.common.service.advert;

import android.content.Context;

import com.welvotia.common.service.advert.impl.AdvertStatusEnum;

/**
 * 广告（归因）SDK观察者，接收SDK事件
 */
public interface AdvertSdkObserver {
    void reportAdvertEvent(Context context, AdvertStatusEnum status, Object object);
}
