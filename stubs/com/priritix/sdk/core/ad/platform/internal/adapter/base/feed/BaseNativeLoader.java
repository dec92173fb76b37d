package com.priritix.sdk.core.ad.platform.internal.adapter.base.feed;

import android.util.Log;

import com.priritix.sdk.client.core.ad.internal.mediation.base.AdLoader;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdError;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdMeta;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig;
import com.priritix.sdk.core.ad.platform.internal.api.feed.FeedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the base of a network's native loader. It keeps the
 * ads a request produced (or its error) and takes the bidding notices. The stand-in mediation
 * holds no auction: a slot is priced after the load (post) and takes no part in bidding. It is
 * one of the mediation's loaders: loadAd runs the network's requestAd.
 */
public abstract class BaseNativeLoader extends AdLoader {

    protected final AdMeta requestMeta;
    protected final AdSlotConfig config;
    protected final Map<String, Object> extraParams = new HashMap<>();
    private final List<FeedAd> loadedAds = new ArrayList<>();
    private AdError error;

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

    protected void sendWinNotice(Object ad, int price) {
        Log.i("AM", "win notice " + price);
    }

    protected void sendLossNotice(Object ad, int price) {
        Log.i("AM", "loss notice " + price);
    }

    protected void onAdFiltered(int price, int reason) {
        Log.i("AM", "filtered " + price + " reason " + reason);
    }

    protected void onAdsLoaded(List<FeedAd> ads) {
        loadedAds.addAll(ads);
    }

    protected void onLoadError(AdError loadError) {
        this.error = loadError;
        Log.i("AM", "load error " + loadError);
    }
}
