package com.priritix.sdk.core.ad.platform.internal.adapter.base.feed;

import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdError;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdMeta;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig;
import com.priritix.sdk.core.ad.platform.internal.api.feed.FeedAd;

import java.util.HashMap;
import java.util.Map;

import standin.PlainAdLoader;

/**
 * Stand-in for the AM ad SDK (cannot be had): the base of a network's native loader. It keeps the
 * ads a request produced (or its error) and takes the bidding notices. The stand-in mediation
 * holds no auction: a slot is priced after the load (post) and takes no part in bidding. It is
 * one of the mediation's loaders: loadAd runs the network's requestAd.
 */
public abstract class BaseNativeLoader extends PlainAdLoader<FeedAd, AdError> {

    protected final AdMeta requestMeta;
    protected final AdSlotConfig config;
    protected final Map<String, Object> extraParams = new HashMap<>();

    public BaseNativeLoader(AdMeta requestMeta, AdSlotConfig config) {
        this.requestMeta = requestMeta;
        this.config = config;
    }

    public abstract void requestAd();

    @Override
    public void loadAd() {
        requestAd();
    }

    protected boolean isBid() {
        return false;
    }

    protected boolean isPost() {
        return true;
    }

    protected void onAdFiltered(int price, int reason) {
        filtered(price, reason);
    }
}
