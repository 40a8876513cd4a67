package com.welvotia.common.service.distribute;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

public interface IActivityCycle  extends IChannel {
    abstract void onRestart(Activity paramActivity);

    abstract void onStart(Activity paramActivity);

    abstract void onResume(Activity paramActivity);

    abstract void onPause(Activity paramActivity);

    abstract void onStop(Activity paramActivity);

    abstract void dispatchTouchEvent(MotionEvent ev);

    abstract void onNewIntent(Intent paramIntent);

    abstract void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
