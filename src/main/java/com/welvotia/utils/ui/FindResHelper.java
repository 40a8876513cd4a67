/*
 * Looks up layout and view ids by name through ResUtils, using a static application Context. Calls
 * made before init fail on the null Context, and unknown names give 0.
 */
package com.welvotia.utils.ui;

import android.content.Context;

/**
 * 按名称查找资源id，使用前先init
 */
public class FindResHelper {
    private static Context sContext;

    public static void init(Context c) {
        sContext = c.getApplicationContext();
    }

    public static int RLayout(String name) {
        return ResUtils.getResId(sContext, "layout", name);
    }

    public static int RId(String name) {
        return ResUtils.getResId(sContext, "id", name);
    }
}
