/*
 * Converts dp to pixels using the display density, rounding to nearest: 10dp at density 2.75 gives
 * 27.5 + 0.5, which becomes 28.
 */
package com.welvotia.utils.ui;

import android.content.Context;

public class DimensionUtil {

    public static int dip2px(Context c, float dp) {
        float density = c.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
