/*
 * Converts dp to pixels by display density, rounded; e.g. 10 dp at density 2.0 gives 20 px.
 */
package com.ralmeto.tosguide.utils;

import android.content.Context;

public class MathUtils {

    public static int dp2px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
