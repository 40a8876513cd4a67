/*
 * Resolves a resource id from type and name in the Context's own package; getIdentifier returns 0
 * when nothing matches.
 */
package com.welvotia.utils.ui;

import android.content.Context;

public class ResUtils {

    /**
     * 按类型和名称取资源id
     */
    public static int getResId(Context c, String type, String name) {
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }
}
