package com.priritix.sdk.core.ad.platform.internal.api.video;

import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdError;

/**
 * Stand-in for the AM ad SDK (cannot be had): the video events of a feed ad.
 */
public interface VideoListener {
    void onVideoLoading();

    void onVideoLoaded(int duration);

    void onVideoReady();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError error);
}
