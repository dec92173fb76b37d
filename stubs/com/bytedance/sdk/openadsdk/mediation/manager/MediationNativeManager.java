package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): tells whether a feed ad renders its own
 * (express) view. The stand-in's feed ads always do.
 */
public class MediationNativeManager {

    public boolean isExpress() {
        return true;
    }
}
