package com.priritix.sdk.client.core.ad.internal.mediation.platform.networks;

import android.util.Log;

import com.priritix.sdk.client.core.ad.internal.api.feed.FeedAd;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdError2;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdLoader;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdRequest;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the base of a network's feed loader. It keeps the
 * ads a load produced (or its error) and takes the bidding notices. The stand-in mediation holds
 * no auction: a slot is standard and in no bidding group.
 */
public abstract class BaseFeedLoader extends AdLoader {

    protected final AdRequest request;
    protected final AdSlotConfig slotConfig;
    protected final Map<String, Object> extras = new HashMap<>();
    private final List<FeedAd> loadedAds = new ArrayList<>();
    private AdError2 error;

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

    protected void sendWinNotice(Object ad, int price) {
        Log.i("AM", "win notice " + price);
    }

    protected void sendLossNotice(Object ad, int price) {
        Log.i("AM", "loss notice " + price);
    }

    protected void onBidFiltered(int price, int reason) {
        Log.i("AM", "filtered " + price + " reason " + reason);
    }

    protected void onAdsLoaded(List<FeedAd> ads) {
        loadedAds.addAll(ads);
    }

    protected void onLoadError(AdError2 loadError) {
        this.error = loadError;
        Log.i("AM", "load error " + loadError);
    }
}
