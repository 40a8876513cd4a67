package com.welvotia.host;

import com.ixvotec.connector.BaseApplication;
import com.ixvotec.gameclient.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the H5 client for a person at the terminal (`./start h5`); not part of `mvn test`. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5ClientHost {
    @Test
    public void run() throws Exception {
        // Returns only on quit or end of input; no exit trap is set here, so the app's System.exit
        // ends the JVM.
        ProgramHost.run(SplashActivity.class);
    }
}
