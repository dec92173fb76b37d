package com.priritix.sdk.client.core.ad.internal.mediation.platform.networks;

import com.priritix.sdk.client.core.ad.internal.api.feed.FeedAd;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdError2;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdRequest;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;

import java.util.HashMap;
import java.util.Map;

import standin.PlainAdLoader;

/**
 * Stand-in for the AM ad SDK (cannot be had): the base of a network's feed loader. It keeps the
 * ads a load produced (or its error) and takes the bidding notices. The stand-in mediation holds
 * no auction: a slot is standard and in no bidding group.
 */
public abstract class BaseFeedLoader extends PlainAdLoader<FeedAd, AdError2> {

    protected final AdRequest request;
    protected final AdSlotConfig slotConfig;
    protected final Map<String, Object> extras = new HashMap<>();

    public BaseFeedLoader(AdRequest request, AdSlotConfig slotConfig) {
        this.request = request;
        this.slotConfig = slotConfig;
    }

    protected boolean group() {
        return false;
    }

    protected boolean isStandard() {
        return true;
    }

    protected void onBidFiltered(int price, int reason) {
        filtered(price, reason);
    }
}
