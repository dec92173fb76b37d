package com.priritix.sdk.client.core.ad.internal.api.feed;

import com.priritix.sdk.client.core.ad.internal.mediation.base.AdError2;

/**
 * Stand-in for the AM ad SDK (cannot be had): the video events of a feed ad.
 */
public interface FeedVideoListener {
    void onVideoInit(FeedAd ad);

    void onVideoLoading(FeedAd ad);

    void onVideoCached(FeedAd ad);

    void onVideoReady(FeedAd ad, long duration);

    void onVideoStart(FeedAd ad);

    void onVideoPause(FeedAd ad);

    void onVideoComplete(FeedAd ad);

    void onVideoError(FeedAd ad, AdError2 error);

    void onVideoPageOpen(FeedAd ad);

    void onVideoPageClose(FeedAd ad);
}
