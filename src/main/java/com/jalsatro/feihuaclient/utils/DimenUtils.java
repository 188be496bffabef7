/*
 * Converts dp to whole pixels with the display density, truncating the result: 1.5 dp at density 3
 * gives 4.
 */
package com.jalsatro.feihuaclient.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp转px
 */
public class DimenUtils {



    public static int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

}
