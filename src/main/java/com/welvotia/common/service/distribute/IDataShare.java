/*
 * The result arrives through the Callback1 instead of being returned, so it may come later.
 */
package com.welvotia.common.service.distribute;

import android.app.Activity;

import com.welvotia.utils.callback.Callback1;

/**
 * 渠道可选能力：登录后的数据共享
 */
public interface IDataShare {
    void getDataJson(Activity activity, Callback1 callback);
}
