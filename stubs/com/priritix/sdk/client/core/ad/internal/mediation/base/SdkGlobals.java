package com.priritix.sdk.client.core.ad.internal.mediation.base;

/**
 * Stand-in for the AM ad SDK (cannot be had): process-wide switches of the mediation.
 */
public class SdkGlobals {
    public static boolean enableLog;
}
