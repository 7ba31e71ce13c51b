/*
 * Converts a value in a TypedValue unit such as dp or sp to pixels, cutting off the fraction, so
 * 10.7px becomes 10.
 */
package com.seldatix.earthonline.livewebcams.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Units {

    public static int toPixels(float value, int unitId,
                               DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(unitId, value, displayMetrics);
    }

}
