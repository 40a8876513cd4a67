/*
 * Ad module contract: initAd receives the Application and its context, and showAd reports its
 * outcome through an AdShowCallBack rather than a return value.
 */
package com.welvotia.common.qxad.impl;

import android.app.Application;
import android.content.Context;

/**
 * 广告模块接口（com.welvotia.ad.QxAdApi 反射加载）
 */
public interface QxAdService {
    void initAd(Application application, Context applicationContext);

    void showAd(AdShowCallBack callBack);
}
