/*
 * Multiplies a value by a factor and truncates toward zero, either directly or against the screen
 * width in pixels.
 */
package com.privolor.livewallpaper.analytics;

import android.content.Context;

public class DisplayUtils {

    public static int scale(float value, float factor) {
        return (int)(value * factor);
    }

    public static int scaleToScreenWidth(Context ctx, float factor) {
        // A null context yields -1 rather than a width.
        if (ctx == null) return -1;
        float screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        return scale(screenWidth, factor);
    }
}
