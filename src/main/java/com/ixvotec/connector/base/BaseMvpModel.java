package com.ixvotec.connector.base;

import android.content.Context;

import com.welvotia.common.service.SDKManager;

/**
 * MVP model base: gives models the application context (set in SDKManager.applicationOnCreate).
 */
public class BaseMvpModel {

    /**
     * Reads SDKManager.mApplication on every call instead of caching it, so callers get whatever
     * it holds at that moment.
     */
    public Context getContext() {
        return SDKManager.mApplication;
    }
}
