/*
 * Tests the floating ball that FloatWindowManager adds to the window manager: a single instance,
 * its starting position and window type, drag tracking, snapping to the nearer screen edge on
 * release, tap detection, removal, and recovery after a refused addView. balls() reads the views
 * the Robolectric shadow of the application window manager holds and keeps only FloatWindow
 * instances. Touches are sent straight to the ball view with MotionEvent.obtain, so the
 * coordinates are exactly those the test passes. The last test swaps FloatWindowManager's static
 * window manager by reflection to make the first add fail.
 */
package com.welvotia.common.service.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welvotia.channel.AppApplication;
import com.welvotia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class FloatWindowTest {
    private Activity activity;
    private WindowManager wm;

    @Before
    public void setUp() {
        TestSupport.freshProgram();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken from the application context, the same manager whose shadow balls() inspects.
        wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private List<View> balls() {
        // Copied into a new list so removeIf leaves the shadow's own view list untouched.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(v -> !(v instanceof FloatWindow));
        return views;
    }

    /** A finger pressed on the ball at (10, 10) of it, moved to (x, y) of the screen and lifted. */
    private void drag(View ball, float fromX, float fromY, float x, float y) {
        // Only ACTION_DOWN at time 0 and one ACTION_MOVE at 10 ms are sent; each caller sends
        // ACTION_UP itself.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    @Test
    public void ballShowsAtPositionDragsSettlesOnNearerEdgeAndIsRemoved() {
        FloatWindowManager.createLogoWindow(activity, new int[]{0, 200}, 1);
        // A second create with the same arguments must not add another view: exactly one ball is
        // shown.
        FloatWindowManager.createLogoWindow(activity, new int[]{0, 200}, 1);
        List<View> shown = balls();
        assertEquals(1, shown.size());
        View ball = shown.get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(200, params.y);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // Pressed at (10, 10) inside the ball and moved to (100, 300), the window moves by the
        // finger position minus the press offset: 100 - 10 = 90 and 300 - 10 = 290.
        drag(ball, 10, 10, 100, 300);
        assertEquals(90, params.x); // the ball follows the finger
        assertEquals(290, params.y);
        // Released at x = 100, in the left half, so x goes to the left edge (0 or less) while y
        // stays at 290.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 300, 0));
        assertTrue(params.x <= 0); // left half: to the left edge
        assertEquals(290, params.y);

        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Moved to 60 pixels short of the right edge, in the right half, so on release the ball's
        // right side must reach at least the screen width.
        drag(ball, 10, 10, screenWidth - 60, 300);
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, screenWidth - 60, 300, 0));
        assertTrue(params.x + params.width >= screenWidth); // right half: to the right edge

        FloatWindowManager.removeLogoWindow(activity);
        assertFalse(balls().contains(ball));
    }

    @Test
    public void tapThatDriftsAPixelStillCountsAsATap() throws Exception {
        // Ball placed at (140, 290); pressing at (150, 300) and drifting one pixel to (151, 300)
        // is expected to be handled as a tap on release.
        FloatWindowManager.createLogoWindow(activity, new int[]{140, 290}, 1);
        View ball = balls().get(0);
        drag(ball, 150, 300, 151, 300);
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 151, 300, 0));
        // lastMillis is read by reflection; a value above 0 shows the tap path ran.
        Field tapped = FloatWindow.class.getDeclaredField("lastMillis");
        tapped.setAccessible(true);
        assertTrue(tapped.getLong(ball) > 0); // the tap reached createPopupWindow
    }

    @Test
    public void ballTheSystemRefusedIsAddedOnTheNextCreate() throws Exception {
        Field manager = FloatWindowManager.class.getDeclaredField("mWindowManager");
        manager.setAccessible(true);
        // The proxy throws BadTokenException from addView, the way the system refuses an overlay
        // window, and forwards every other call to the real manager.
        manager.set(null, Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                (p, m, a) -> {
                    if (m.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    return m.invoke(wm, a);
                }));
        FloatWindowManager.createLogoWindow(activity, new int[]{0, 200}, 1); // no overlay permission yet
        // After the refused create the real manager is restored; the next create must add the
        // ball, so the failed attempt must not count as a ball already shown.
        manager.set(null, wm);
        FloatWindowManager.createLogoWindow(activity, new int[]{0, 200}, 1);
        assertEquals(1, balls().size());
    }
}
