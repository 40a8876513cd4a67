/*
 * Hook set an adapter receives from the app: application start, every Activity lifecycle stage,
 * activity and permission results, new intents, focus and configuration changes. It also hands out
 * its own class loader and resources, and it can start activities itself.
 */
package com.welvotia.channel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Activity/application lifecycle adapter.
 */
public interface IActivityAdapter {
    void onApplicationInit(Context context);

    ClassLoader getClassLoader();

    Resources getResources();

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * Receives the same requestCode that was passed to startActivityForResult, together with the
     * Activity that is getting the result.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);
}
