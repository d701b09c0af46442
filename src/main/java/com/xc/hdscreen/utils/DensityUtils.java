/*
 * Converts dp to whole pixels by screen density, rounding half up: 3dp at density 1.5 gives 5px.
 */
package com.xc.hdscreen.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtils {

    public static int dp2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
