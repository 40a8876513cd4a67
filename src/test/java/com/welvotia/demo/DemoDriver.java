/*
 * Base for the demo tests, which drive MainActivity through its buttons and dialogs the way a user
 * would. launch swaps the activity's sdkCallBack for a proxy before onCreate runs. The proxy
 * records each listener call's method name and arguments, then forwards the call to the demo's own
 * listener. Subclasses rely on the shared events and args to check what the game was told, and on
 * the static helpers to find buttons, dialogs, fields and reported role types.
 */
package com.welvotia.demo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tygrm.sdk.bean.TYRUploadInfo;
import com.tygrm.sdk.core.TYRSDK;
import com.welvotia.common.JHSDK;
import com.welvotia.testsupport.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the demo as a user does; records what the game's listener is told. */
abstract class DemoDriver {

    /**
     * Listener method names in call order. Tests clear it by hand when a test opens the demo
     * again.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Arguments of the latest call per method name; a repeated call overwrites the earlier entry.
     */
    final Map<String, Object[]> args = new HashMap<>();
    ActivityController<MainActivity> controller;

    /** Opens the demo with its listener recorded, without waiting. */
    MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class);
        // The field is replaced on the built but not yet created activity, so that setup's
        // onCreate already uses the recording proxy.
        Field f = MainActivity.class.getDeclaredField("sdkCallBack");
        f.setAccessible(true);
        JHSDK.onSDKListener demo = (JHSDK.onSDKListener) f.get(controller.get());
        f.set(controller.get(), Proxy.newProxyInstance(JHSDK.onSDKListener.class.getClassLoader(),
                new Class<?>[]{JHSDK.onSDKListener.class}, (p, m, a) -> {
                    events.add(m.getName());
                    args.put(m.getName(), a);
                    // Forwards to the demo's original listener, so the demo behaves as it would
                    // without the recording.
                    return m.invoke(demo, a);
                }));
        controller.setup();
        return controller.get();
    }

    /** Opens the demo and waits until the game was told init succeeded. */
    MainActivity start() {
        try {
            MainActivity a = launch();
            TestSupport.waitFor(() -> events.contains("onInitSuccess"));
            return a;
        } catch (Exception e) {
            // The checked reflection exceptions from launch are wrapped, so tests that call start
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    void login(MainActivity a) {
        tap(a, "登陆");
        // Waits for either outcome, so a failing login also returns and the test can assert on
        // events.
        TestSupport.waitFor(() -> events.contains("onLoginSuccess") || events.contains("onLoginFailed"));
    }

    static void tap(Activity a, String text) {
        // Finds the first Button, in depth-first order, whose text equals the label. The assert
        // names the label when no such button exists.
        View b = all(a.getWindow().getDecorView(), Button.class).stream()
                .filter(v -> text.contentEquals(v.getText())).findFirst().orElse(null);
        assertNotNull(text, b);
        b.performClick();
        // Runs the work the click posted to the main looper before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> list = new ArrayList<>();
        // Depth-first collection; a view that matches is added and its children are not searched.
        if (type.isInstance(v)) {
            list.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                list.addAll(all(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return list;
    }

    /** Like waitFor, but moves the clock too, for the app's delayed retries. */
    static void waitClock(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock by 100 ms before checking, so delayed
            // messages come due while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    static AlertDialog switchDialog(Activity a) {
        tap(a, "切换参数");
        // Runs the pending fragment transaction so the dialog fragment can be found by its tag.
        a.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("switchEnvironment");
        return (AlertDialog) f.getDialog();
    }

    static List<EditText> fields(AlertDialog dialog) {
        return all(dialog.getWindow().getDecorView(), EditText.class);
    }

    static String types() {
        List<Object> types = new ArrayList<>();
        // Builds the channel's reported role types in report order, for example "[CREATE_ROLE,
        // JOIN_SERVER]".
        for (TYRUploadInfo info : TYRSDK.getReportedRoleInfos()) {
            types.add(info.getType());
        }
        return types.toString();
    }
}
