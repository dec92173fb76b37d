package com.priritix.sdk.client.core.ad.internal.api.feed;

import android.app.Activity;
import android.view.View;

import com.priritix.sdk.client.core.ad.internal.mediation.base.view.AdContainer;

/**
 * Stand-in for the AM ad SDK (cannot be had): a feed ad as the mediation hands it to the app.
 */
public interface FeedAd {
    View getView();

    AdContainer getContainer();

    void render();

    void renderActivity(Activity activity);

    void setListener(FeedVideoListener listener);

    void destroy();
}
