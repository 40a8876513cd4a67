/*
 * Ends the TYRSplashActivity splash by starting the activity whose class name
 * ConfigJsonCatchUtil.getGameMainClass returns, then finishing; if that class cannot be found the
 * error is only printed and the splash stays open.
 */
package com.welvotia.channel;

import android.content.Context;
import android.content.Intent;

import com.welvotia.utils.ConfigJsonCatchUtil;
import com.tygrm.sdk.core.TYRSplashActivity;

public class SplashActivity extends TYRSplashActivity {
    @Override
    public void splashFinish() {
        goGameActivity();
    }

    public void goGameActivity() {
        try {
            final Class mainActivityClass = Class.forName(getMainActivityName(this));
            startActivity(new Intent(this, mainActivityClass));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    public String getMainActivityName(Context context) {
        return ConfigJsonCatchUtil.getGameMainClass(context);
    }
}
