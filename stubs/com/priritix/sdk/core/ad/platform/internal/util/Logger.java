package com.priritix.sdk.core.ad.platform.internal.util;

import android.util.Log;

/**
 * Stand-in for the AM ad SDK (cannot be had): the mediation's log.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
