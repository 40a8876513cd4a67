/*
 * Checks the ad flow end to end. Loading a reward video ad and then showing through QxAdManager
 * must reach the QxAdApi module as initAd followed by showAd. QxAdApi must also receive the
 * activity's Application and the very callback passed in. QxAdApi keeps its records in static
 * fields, so they are cleared first, and QxAdManager's statics are reset so its singleton starts
 * empty.
 */
package com.welvotia.common.qxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.welvotia.ad.QxAdApi;
import com.welvotia.channel.AppApplication;
import com.welvotia.common.qxad.impl.AdShowCallBack;
import com.welvotia.common.service.admonetize.QxRewardVideoAd;
import com.welvotia.testsupport.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class QxAdManagerTest {

    @Test
    public void rewardVideoReachesTheAdModuleLoadedByName() {
        TestSupport.freshProgram();
        TestSupport.clearStatics(QxAdManager.class.getName());
        QxAdApi.calls.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Loading comes before showAd, which is what produces the initAd entry ahead of showAd.
        new QxRewardVideoAd().load(activity);
        // An empty anonymous callback works here; only its identity is checked.
        AdShowCallBack callBack = new AdShowCallBack() {
        };
        QxAdManager.getInstance().showAd(callBack);
        assertEquals(List.of("initAd", "showAd"), QxAdApi.calls);
        assertSame(activity.getApplication(), QxAdApi.lastApplication);
        assertSame(callBack, QxAdApi.lastShowCallBack);
    }
}
