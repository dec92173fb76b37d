package com.priritix.sdk.core.ad.platform.internal.util;

import android.content.Context;

/**
 * Stand-in for the AM ad SDK (cannot be had): screen measures.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
