package com.welvotia.common.service.distribute;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IApplication  extends IChannel {
    abstract void applicationOnCreate(Application paramApplication);

    abstract void applicationOnTerminate(Application paramApplication);

    abstract void applicationOnAppLowMemory(Application paramApplication);

    abstract void applicationOnAppConfigurationChanged(Application paramApplication, Configuration paramConfiguration);

    abstract void applicationOnAppTrimMemory(Application paramApplication, int paramInt);

    abstract void attachBaseContext(Application paramApplication, Context paramContext);
}
