package com.priritix.sdk.core.ad.platform.internal.adapter.base.feed;

import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdMeta;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig;
import com.priritix.sdk.core.ad.platform.internal.api.feed.FeedAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the base of a network's self-rendered feed ad: the
 * request it answers, its bid info and track record, its container, and its exposure and clicks.
 */
public abstract class BaseNativeAd implements FeedAd {

    protected final AdMeta meta;
    protected final AdSlotConfig slotConfig;
    protected final Map<String, Object> extras;
    protected final Map<String, Object> bidInfo = new HashMap<>();
    protected final Map<String, Object> trackRecord = new HashMap<>();
    /** Raw: network adapters keep either their outer or their media container in it. */
    protected WeakReference containerRef;
    protected InteractionListener interactionListener;
    protected long exposureTime;
    protected int clickCount;

    public BaseNativeAd(AdMeta meta, AdSlotConfig slotConfig, Map<String, Object> extras) {
        this.meta = meta;
        this.slotConfig = slotConfig;
        this.extras = extras;
    }

    /** Tells the listener, if any, that the ad was exposed. */
    protected void onExposed(InteractionListener listener) {
        if (listener != null) {
            listener.onAdExposed();
        }
    }
}
