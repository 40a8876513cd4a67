/*
 * Reward-video wrapper whose load only passes the activity's Application and application context
 * on to QxAdManager.initAd.
 */
package com.welvotia.common.service.admonetize;

import android.app.Activity;

import com.welvotia.common.qxad.QxAdManager;

/**
 * 激励视频广告
 */
public class QxRewardVideoAd {

    // 预加载：初始化广告模块
    public void load(Activity activity) {
        QxAdManager.getInstance().initAd(activity.getApplication(), activity.getApplicationContext());
    }
}
