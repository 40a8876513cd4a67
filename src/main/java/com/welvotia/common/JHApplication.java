/*
 * Routes each application-level lifecycle callback to the JHSDK singleton. Every override runs the
 * framework's super implementation first and then forwards the same arguments, so the SDK sees
 * each event after the platform has handled it.
 */
package com.welvotia.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class JHApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        JHSDK.getInstance().applicationOnCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so JHSDK.getInstance() may first be created here
        // rather than in onCreate.
        JHSDK.getInstance().applicationAttachBaseContext(this, base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        JHSDK.getInstance().applicationOnTerminate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        JHSDK.getInstance().applicationOnAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        JHSDK.getInstance().applicationOnAppLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        JHSDK.getInstance().applicationOnAppTrimMemory(this, level);
    }
}
