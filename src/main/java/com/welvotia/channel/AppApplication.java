/*
 * Forwards application lifecycle events to the two SDKs, always after the framework's super call.
 * In onCreate and attachBaseContext JHSDK is notified before TYRSDK, while configuration changes
 * and termination go to TYRSDK alone.
 */
package com.welvotia.channel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.welvotia.common.JHSDK;
import com.tygrm.sdk.core.TYRSDK;

public class AppApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //天宇优sdk统一分发
        JHSDK.getInstance().applicationOnCreate(this);
        TYRSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        // super must run first so the base context is attached before either SDK receives it.
        super.attachBaseContext(base);
        //天宇优sdk统一分发
        JHSDK.getInstance().applicationAttachBaseContext(this, base);
        TYRSDK.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //天宇优sdk统一分发
        TYRSDK.getInstance().onAppConfigurationChanged(this,newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        //天宇优sdk统一分发
        TYRSDK.getInstance().onTerminate(this);
    }

}
