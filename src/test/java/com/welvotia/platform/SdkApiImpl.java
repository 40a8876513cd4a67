package com.welvotia.platform;

import android.app.Activity;

/** Stand-in for the platform module the SDK looks up by name after a login: counts its floating-ball calls. */
public class SdkApiImpl {
    public static int flyingBalls;

    /**
     * Only counts; the activity is ignored and nothing is shown.
     */
    public void showFlyingBall(Activity activity) {
        flyingBalls++;
    }
}
