package com.priritix.sdk.client.core.ad.internal.mediation.base;

/**
 * Stand-in for the AM ad SDK (cannot be had): the entry of one network adapter.
 */
public abstract class AdProvider {

    public abstract boolean isSupported();

    public abstract AdLoader createLoader(AdRequest request, AdSlotConfig slotConfig);

    public abstract AdLoader createRenderer(AdRequest request, AdSlotConfig slotConfig);
}
