package com.priritix.sdk.client.core.ad.internal.api.feed;

/**
 * Stand-in for the AM ad SDK (cannot be had): the events of a feed ad, for the request's
 * listener.
 */
public interface FeedAdListener {
    void onRenderSuccess(FeedAd ad);

    void onRenderFail(FeedAd ad);

    void onAdClicked(FeedAd ad);

    void onAdClosed(FeedAd ad);
}
