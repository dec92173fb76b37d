package com.priritix.sdk.client.core.ad.internal.util;

import android.util.Log;

import com.priritix.sdk.client.core.ad.internal.mediation.base.SdkGlobals;

/**
 * Stand-in for the AM ad SDK (cannot be had): the mediation's log, written while
 * SdkGlobals.enableLog is on.
 */
public class AdLog {

    public static void log(String message) {
        logTag("AM", message);
    }

    public static void logTag(String tag, String message) {
        if (SdkGlobals.enableLog) {
            Log.d(tag, message);
        }
    }
}
