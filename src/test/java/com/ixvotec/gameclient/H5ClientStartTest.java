/*
 * Checks that the splash screen starts the game activity about two seconds after it opens, once
 * privacy consent is already stored. Robolectric's main looper is advanced by hand, so the test
 * controls the timing exactly.
 */
package com.ixvotec.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvotec.connector.BaseApplication;
import com.welvotia.common.model.QxClientInfo;
import com.welvotia.testsupport.TestSupport;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class H5ClientStartTest {

    @Before
    public void setUp() {
        TestSupport.freshProgram();
    }

    @Test
    public void splashOpensTheGameActivityAfterTwoSecondsOnceConsentIsGiven() {
        // Consent is stored before the splash is built, so the splash takes its consent-given
        // path.
        QxClientInfo.setAgreeSecret(RuntimeEnvironment.getApplication(), true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1900 ms nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // 200 ms more brings the clock to 2100 ms, past the two-second mark, so the start must now
        // be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals("com.ixvotec.connector.GameActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
