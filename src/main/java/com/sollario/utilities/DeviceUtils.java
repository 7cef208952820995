package com.sollario.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Facts about the device's screen.
 */
public class DeviceUtils {

    /** True on a phone: a screen smaller than large (under 600dp on its short side). */
    public static boolean isPhone(Context context) {
        if (context == null) return true;
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return configuration.smallestScreenWidthDp < 600;
        }
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Pixels per density-independent pixel. */
    public static float getScreenDensityScale(Context context) {
        if (context == null) return 1f;
        return context.getResources().getDisplayMetrics().density;
    }

    /** The screen's height and width in pixels, in that order. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.heightPixels, metrics.widthPixels};
    }
}
