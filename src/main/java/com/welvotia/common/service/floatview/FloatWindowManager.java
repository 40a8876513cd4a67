/*
 * Keeps a single overlay icon for the whole process, plus a shared WindowManager and shared layout
 * params, all in static fields. createLogoWindow builds the FloatWindow and, on first use, its
 * params, then adds it to the window manager and re-applies the stored position half a second
 * later. removeLogoWindow takes the view off and clears the instance, so the next create builds a
 * new one. The params object survives removal and is handed to the view by reference, so drags
 * keep updating the position used on the next create. switchPopupWindow is the tap target for
 * FloatWindow and applies a 500 ms throttle on the shared time field.
 */
package com.welvotia.common.service.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.welvotia.utils.futils.LoggerUtil;

public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";

    /**
     * 小悬浮窗View的实例
     */
    private static FloatWindow logoWindow;

    /**
     * 小悬浮窗View的参数
     */
    public static WindowManager.LayoutParams logoWindowParams;
    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager mWindowManager;

    private static int mChannalId;
    private static Object lock = new Object();
    private static int ty;
    /**
     * Starts at class load, so a tap within 500 ms of the first use of this class is rejected.
     */
    private static long time =System.currentTimeMillis();

    public static void createLogoWindow(final Activity context, final int[] position, int ty) {
        FloatWindowManager.ty = ty;
        try {
            LoggerUtil.d(TAG, "createLogoWindow");
            // This call runs before the FloatWindow constructor, so the cached WindowManager comes
            // from the application context, and the view's later call receives the same instance.
            WindowManager windowManager = getWindowManager(context.getApplicationContext());
            if (logoWindow == null) {
                // The view must be built before the params, because the params take their width
                // and height from its statics.
                logoWindow = new FloatWindow(context);
                logoWindow.setClickable(true);
                if (logoWindowParams == null) {
                    logoWindowParams = new WindowManager.LayoutParams();
                    // Overlay type depends on API level, with the application overlay type from
                    // Android O onward.
                    logoWindowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                    logoWindowParams.format = PixelFormat.RGBA_8888;
                    // Touches outside the icon pass to the windows below, and the overlay never
                    // takes key focus.
                    logoWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    logoWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                    logoWindowParams.width = FloatWindow.viewWidth;
                    logoWindowParams.height = FloatWindow.viewHeight;
                    // position needs at least two elements and is read only when the params are
                    // first built; later calls keep the stored position.
                    logoWindowParams.x = position[0];
                    logoWindowParams.y = position[1];
                }
                logoWindow.setParams(logoWindowParams);
                FloatWindow window = logoWindow;
                // Cleared during addView so that a throw leaves the field null and the next call
                // builds and adds the window again.
                logoWindow = null; // 添加失败时保持为空，下次创建重新添加
                windowManager.addView(window, logoWindowParams);
                logoWindow = window;
            }

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // Looper thread such as the main thread. The runnable fires even when the window
            // already existed, and because updateInitWindow subtracts one from y, each call moves
            // the stored y up by one pixel, for example from 300 to 299.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(logoWindow != null){
                        logoWindow.updateInitWindow(logoWindowParams.x,logoWindowParams.y);
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps at t and t+400 ms accept the first and log and drop the second; an accepted tap only
     * records its time.
     */
    public static void switchPopupWindow(Activity activity) {
        long current = System.currentTimeMillis();
        if (current-time > 500) {
            time = current;
        } else {
            LoggerUtil.d(TAG, "点击太频繁，改点击无效");
            return;
        }

    }

    /**
     * After a successful removal the field is null, so a second call does nothing. If removeView
     * throws, the field stays set.
     */
    public static void removeLogoWindow(Context context) {
        try {
            if (logoWindow != null) {
                WindowManager windowManager = getWindowManager(context.getApplicationContext());
                windowManager.removeView(logoWindow);
                logoWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The first WindowManager obtained is cached for the process, and the context given on later
     * calls is ignored.
     */
    public static WindowManager getWindowManager(Context context) {
        try {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mWindowManager;
    }

}
