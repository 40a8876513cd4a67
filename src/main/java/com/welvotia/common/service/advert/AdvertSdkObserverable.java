/*
 * Subject side of the advert observer pair; notifyAdvertReport takes the same three arguments as
 * AdvertSdkObserver.reportAdvertEvent, to pass on to registered observers.
 */
package com.welvotia.common.service.advert;

import android.content.Context;

import com.welvotia.common.service.advert.impl.AdvertStatusEnum;

/**
 * 广告观察者的注册、移除和通知
 */
public interface AdvertSdkObserverable {
    void registerAdvert(AdvertSdkObserver observer);

    void removeAdvert(AdvertSdkObserver observer);

    void notifyAdvertReport(Context context, AdvertStatusEnum status, Object object);
}
