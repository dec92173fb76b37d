package com.priritix.sdk.client.core.ad.internal.mediation.platform.networks;

import com.priritix.sdk.client.core.ad.internal.api.feed.FeedAd;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdRequest;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;
import com.priritix.sdk.client.core.ad.internal.mediation.base.view.AdContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the base of a network's feed ad: the request it
 * answers, its bid and track data, and the time it was exposed.
 */
public abstract class BaseNativeAd implements FeedAd {

    protected final AdRequest adRequest;
    protected final AdSlotConfig slotConfig;
    public final Map<String, Object> extra;
    protected final Map<String, Object> bidData = new HashMap<>();
    public final Map<String, Object> trackData = new HashMap<>();
    private long exposedAt;

    public BaseNativeAd(AdRequest adRequest, AdSlotConfig slotConfig, Map<String, Object> extra) {
        this.adRequest = adRequest;
        this.slotConfig = slotConfig;
        this.extra = extra;
    }

    /** The container the ad's view is in; none until the network adapter builds one. */
    @Override
    public AdContainer getContainer() {
        return null;
    }

    public void onExposed() {
        exposedAt = System.currentTimeMillis();
    }
}
