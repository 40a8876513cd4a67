/*
 * Lets a channel, as an IChannel, react to application-level events such as creation, termination,
 * memory pressure, configuration changes and base-context attachment. Each method receives the
 * Application instance involved.
 */
package com.welvotia.common.service.distribute;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IApplication  extends IChannel {
    abstract void applicationOnCreate(Application application);

    abstract void applicationOnTerminate(Application application);

    abstract void applicationOnAppLowMemory(Application application);

    abstract void applicationOnAppConfigurationChanged(Application application, Configuration newConfig);

    abstract void applicationOnAppTrimMemory(Application application, int level);

    abstract void attachBaseContext(Application application, Context base);
}
