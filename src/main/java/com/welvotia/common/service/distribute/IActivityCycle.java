/*
 * Lets a channel, as an IChannel, receive an activity's lifecycle transitions plus its touch
 * events, new intents, configuration changes and activity results. Lifecycle methods receive the
 * Activity; the others receive only the event data.
 */
package com.welvotia.common.service.distribute;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

public interface IActivityCycle  extends IChannel {
    abstract void onRestart(Activity activity);

    abstract void onStart(Activity activity);

    abstract void onResume(Activity activity);

    abstract void onPause(Activity activity);

    abstract void onStop(Activity activity);

    abstract void dispatchTouchEvent(MotionEvent ev);

    abstract void onNewIntent(Intent intent);

    abstract void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
