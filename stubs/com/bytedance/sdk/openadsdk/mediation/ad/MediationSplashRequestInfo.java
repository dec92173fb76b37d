package com.bytedance.sdk.openadsdk.mediation.ad;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): the fallback splash network of a mediated
 * splash request (network name, slot id, app id, app key). The stand-in has no other networks,
 * so it is taken and not used.
 */
public abstract class MediationSplashRequestInfo {

    public MediationSplashRequestInfo(String adnName, String codeId, String appId, String appKey) {
    }
}
