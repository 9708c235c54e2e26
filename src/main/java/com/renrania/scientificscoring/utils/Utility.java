/*
 * Converts dp to pixels with the system density, rounding half up: density 2.75 and 10 dp give
 * 27.5 + 0.5, which truncates to 28.
 */
package com.renrania.scientificscoring.utils;

import android.content.res.Resources;

public class Utility {

    public static int dp2Px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
