/*
 * Both screens take the Activity to show on and report back through a Callback1 rather than a
 * return value.
 */
package com.welvotia.common.service.distribute;

import android.app.Activity;

import com.welvotia.utils.callback.Callback1;

/**
 * 渠道隐私协议、用户协议界面
 */
public interface ISecret {
    void showPrivacy(Activity activity, Callback1 callback);

    void onUserAgreement(Activity activity, Callback1 callback);
}
