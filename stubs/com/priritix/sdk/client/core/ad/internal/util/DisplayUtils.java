package com.priritix.sdk.client.core.ad.internal.util;

import android.content.Context;

/**
 * Stand-in for the AM ad SDK (cannot be had): screen measures.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Converts px to dp. */
    public static float convertSize(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
