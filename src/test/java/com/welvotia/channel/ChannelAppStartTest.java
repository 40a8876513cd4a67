/*
 * Starts the channel splash screen and checks that it hands off to the demo main activity, whose
 * class name comes from the channel configuration.
 */
package com.welvotia.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvotia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ChannelAppStartTest {

    @Before
    public void setUp() {
        TestSupport.freshProgram();
    }

    @Test
    public void splashOpensTheConfiguredMainClass() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until any activity start is recorded, so the test does not depend on the splash
        // delay or on which thread posts the start.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.welvotia.demo.MainActivity", next.getComponent().getClassName());
    }
}
