package com.welvotia.host;

import com.welvotia.channel.AppApplication;
import com.welvotia.channel.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the channel app for a person at the terminal (`./start channel`); not part of `mvn test`. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelAppHost {
    /**
     * Runs until the user types quit or input ends, reading commands from standard input, so it
     * only suits a terminal.
     */
    @Test
    public void run() throws Exception {
        ProgramHost.run(SplashActivity.class);
    }
}
