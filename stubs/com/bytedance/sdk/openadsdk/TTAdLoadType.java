package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): whether a request shows at once or
 * preloads.
 */
public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
