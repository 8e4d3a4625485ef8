/*
 * Converts dp to pixels, rounding to the nearest: 8 dp at density 1.5 gives 12.
 */
package com.fenrinor.dianju.utils;

import android.content.Context;

public class DensityTool {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
