package com.welvotia.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvotia.common.api.config.Constants;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.utils.ConfigJsonCatchUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.function.BooleanSupplier;

/**
 * What every test of the programs shares: a fresh program (its singletons cleared), the API
 * server stand-in running with its own settings, waiting on the app's background work, and a
 * trap for the app's own System.exit calls.
 */
public final class TestSupport {

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    public static class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * freshProgram resets the non-final statics of each class here; state in a class left off
     * survives into the next test.
     */
    private static final String[] SINGLETONS = {
            "com.ixvotec.connector.WebGameReceive", "com.welvotia.common.model.User",
            "com.welvotia.common.JHSDK", "com.welvotia.common.JHExtend",
            "com.welvotia.common.api.ApiClient", "com.welvotia.common.service.SDKManager",
            "com.welvotia.common.ui.SecretPopupWindow",
            "com.welvotia.common.service.initactive.impl.InitActiveSdkManager",
            "com.welvotia.common.service.admonetize.AdMonetizeApi",
            "com.welvotia.common.service.pay.order.OrderManager",
            "com.welvotia.common.service.pay.order.OrderManagerChannel",
            "com.welvotia.common.service.pay.order.OrderCircularImpl",
            "com.welvotia.common.service.update.DownLoader",
            "com.welvotia.common.service.update.UpdaterManager",
            "com.welvotia.common.service.advert.AdvertSdkObserverImpl",
            "com.welvotia.common.service.advert.impl.AdvertOrderManager",
            "com.welvotia.common.service.heartbeat.HeartbeatApi",
            "com.welvotia.common.service.floatview.FloatWindowManager",
            "com.welvotia.utils.ApkUtil", "com.welvotia.utils.ConfigJsonCatchUtil",
    };

    private TestSupport() {
    }

    /** A fresh program: singletons and cached config cleared, the server stand-in reset, the Application started. */
    public static void freshProgram() {
        com.welvotia.common.service.heartbeat.HeartbeatApi.onDestroy(); // a live heartbeat Timer would beat into later tests
        for (String name : SINGLETONS) {
            clearStatics(name);
        }
        com.tygrm.sdk.core.TYRSDK.reset();
        ApiServerStub.startIfNeeded();
        ApiServerStub.resetState();
        try {
            // Config values overridden by an earlier test are dropped.
            Field overrides = ConfigJsonCatchUtil.class.getDeclaredField("sOverrides");
            overrides.setAccessible(true);
            ((java.util.Map<?, ?>) overrides.get(null)).clear();
            Field utma = com.welvotia.utils.device.DeviceUtils.class.getDeclaredField("sUtma");
            utma.setAccessible(true);
            utma.set(null, null); // a new process reads the device id anew
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (ApiServerStub.port() != 18573) {
            ConfigJsonCatchUtil.setConfigValue("api_url", "http://127.0.0.1:" + ApiServerStub.port() + "/");
        }
        Constants.setApiUrl(ConfigJsonCatchUtil.getApiUrl(RuntimeEnvironment.getApplication()));
        // Installed before onCreate, so an exit during startup throws ExitTrapped.
        trapExit();
        // The singletons were cleared after the Application started: start it again, as a new process would.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Sets the static object fields of a class back to null and its static flags to false (handlers stay: nothing rebuilds them). */
    public static void clearStatics(String className) {
        try {
            for (Field f : Class.forName(className).getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields cannot be reset and are skipped; handlers are kept.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || android.os.Handler.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                } else if (!f.getType().isPrimitive() && f.getType() != String.class) {
                    f.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("removal")
    public static void trapExit() {
        // Installed once per JVM; later calls keep the same trap.
        if (System.getSecurityManager() instanceof ExitTrap) {
            return;
        }
        // From Java 18 on this throws UnsupportedOperationException unless the JVM runs with
        // -Djava.security.manager=allow.
        System.setSecurityManager(new ExitTrap());
    }

    @SuppressWarnings("removal")
    private static class ExitTrap extends SecurityManager {
        /**
         * Everything else is allowed, so the manager checks nothing but exits.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                // Only exits with app code on the stack are trapped, TestSupport's own frames
                // excepted.
                if (e.getClassName().startsWith("com.welvotia.") && !e.getClassName().startsWith(TestSupport.class.getName())
                        || e.getClassName().startsWith("com.ixvotec.")) {
                    // A SecurityException from checkExit makes System.exit throw instead of ending
                    // the JVM.
                    throw new ExitTrapped(status);
                }
            }
        }
    }

    /** A throwaway server on 127.0.0.1:port; its n-th request (from 0) gets answer.apply(n). The test stops it. */
    public static com.sun.net.httpserver.HttpServer localServer(int port, java.util.function.IntFunction<String> answer)
            throws java.io.IOException {
        com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", port), 0);
        java.util.concurrent.atomic.AtomicInteger n = new java.util.concurrent.atomic.AtomicInteger();
        // "/" matches every path, so all requests share one count.
        s.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] b = answer.apply(n.getAndIncrement()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    /** Runs the main looper's due work until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs only work due now; delayed messages wait, as the looper's clock does not move
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so a condition already true still runs due work once.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
