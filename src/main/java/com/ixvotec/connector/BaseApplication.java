/*
 * Runs the base application's startup, then registers the shared WebGameReceive instance with
 * WebGameFactory; base-context attachment passes straight through to the parent.
 */
package com.ixvotec.connector;

import android.content.Context;

import com.welvotia.common.JHApplication;
import com.welvotia.common.service.distribute.impl.WebGameFactory;

public class BaseApplication extends JHApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        WebGameFactory.registerWebGame(WebGameReceive.getInstance());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
