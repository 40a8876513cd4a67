/*
 * Singleton set of lifecycle hooks that mostly only log. The one state it offers others is a
 * static Context, set by onApplicationInit and cleared by onDestroy, which getResId uses to look
 * resource ids up by name. Hooks for configuration, activity starts, permissions and focus do
 * nothing, and getClassLoader and getResources return null.
 */
package com.welvotia.channel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

public class ActivityAdapter implements IActivityAdapter {

    /**
     * Every log call in this class uses this tag, so it is written with an empty tag string.
     */
    public static String TAG = "";
    public static Context mContext;

    /**
     * Holder idiom: the instance is made when AdapterHolder is first loaded on the first call, and
     * class initialisation guarantees a single instance even with concurrent first calls.
     */
    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }

    @Override
    public void onApplicationInit(Context context) {
        ActivityAdapter.mContext = context;
    }

    @Override
    public ClassLoader getClassLoader() {
        return null;
    }

    @Override
    public Resources getResources() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    /**
     * Only logged and reset to false on each resume.
     */
    private boolean atPay = false;

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        Log.d(TAG, "atPay=======" + atPay);
        if (atPay) {
            atPay = false;

        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        // Clears the static context, so getResId throws NullPointerException after this until
        // onApplicationInit runs again.
        mContext = null;
    }

    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Looks a resource up by name and type in the app's own package, for example ("icon",
     * "drawable"); returns 0 when no such resource exists.
     */
    public static int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
