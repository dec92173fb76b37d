package com.jd.ad.sdk.bl.initsdk;

import android.content.Context;

/**
 * Stand-in for the JD ad SDK (cannot be had): records that the SDK was started and with which
 * settings.
 */
public class JADYunSdk {

    private static JADYunSdkConfig config;

    public static void init(Context context, JADYunSdkConfig sdkConfig) {
        config = sdkConfig;
    }
}
