package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): the constants the code reads.
 */
public class TTAdConstant {
    public static final int IMAGE_MODE_LARGE_IMG = 3;
    public static final int IMAGE_MODE_VIDEO = 5;
    public static final int IMAGE_MODE_VIDEO_VERTICAL = 15;
    public static final int NETWORK_STATE_3G = 3;
    public static final int NETWORK_STATE_WIFI = 4;
}
