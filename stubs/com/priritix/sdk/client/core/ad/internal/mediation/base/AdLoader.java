package com.priritix.sdk.client.core.ad.internal.mediation.base;

/**
 * Stand-in for the AM ad SDK (cannot be had): the loader a network adapter makes for one
 * request.
 */
public abstract class AdLoader {

    public abstract void loadAd();
}
