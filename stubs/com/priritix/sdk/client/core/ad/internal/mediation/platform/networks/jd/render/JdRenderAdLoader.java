package com.priritix.sdk.client.core.ad.internal.mediation.platform.networks.jd.render;

import android.app.Activity;
import android.view.View;

import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.feed.JADFeed;
import com.jd.ad.sdk.feed.JADFeedListener;
import com.priritix.sdk.client.core.ad.internal.api.feed.FeedAdListener;
import com.priritix.sdk.client.core.ad.internal.api.feed.FeedVideoListener;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdError2;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdRequest;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;
import com.priritix.sdk.client.core.ad.internal.mediation.platform.networks.BaseFeedLoader;
import com.priritix.sdk.client.core.ad.internal.mediation.platform.networks.BaseNativeAd;

import java.util.Collections;

/**
 * Stand-in for the AM ad SDK (cannot be had): the JD loader for ads JD renders itself. It loads
 * one JADFeed for the slot and hands its view over as a feed ad; render, click and close go to
 * the request's FeedAdListener.
 */
public class JdRenderAdLoader extends BaseFeedLoader implements JADFeedListener {

    private JADFeed feed;
    private RenderedAd ad;

    public JdRenderAdLoader(AdRequest request, AdSlotConfig slotConfig) {
        super(request, slotConfig);
    }

    @Override
    public void loadAd() {
        JADSlot slot = new JADSlot.Builder().setSlotID(slotConfig.params.getString(AdSlotConfig.ConfigKey.SLOT_ID)).build();
        feed = new JADFeed(request.context, slot);
        feed.loadAd(this);
    }

    @Override
    public void onLoadSuccess() {
    }

    @Override
    public void onLoadFailure(int code, String msg) {
        onLoadError(new AdError2(code, msg));
    }

    @Override
    public void onRenderSuccess(View view) {
        ad = new RenderedAd(this, view);
        onAdsLoaded(Collections.singletonList(ad));
        if (request.listener instanceof FeedAdListener) {
            ((FeedAdListener) request.listener).onRenderSuccess(ad);
        }
    }

    @Override
    public void onRenderFailure(int code, String msg) {
        onLoadError(new AdError2(code, msg));
    }

    @Override
    public void onExposure() {
        if (ad != null) {
            ad.onExposed();
        }
    }

    @Override
    public void onClick() {
        if (ad != null && request.listener instanceof FeedAdListener) {
            ((FeedAdListener) request.listener).onAdClicked(ad);
        }
    }

    @Override
    public void onClose() {
        if (ad != null && request.listener instanceof FeedAdListener) {
            ((FeedAdListener) request.listener).onAdClosed(ad);
        }
    }

    /** The JD-rendered view as a feed ad. */
    private static class RenderedAd extends BaseNativeAd {
        private final JdRenderAdLoader loader;
        private final View view;

        RenderedAd(JdRenderAdLoader loader, View view) {
            super(loader.request, loader.slotConfig, loader.extras);
            this.loader = loader;
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void render() {
        }

        @Override
        public void renderActivity(Activity activity) {
        }

        @Override
        public void setListener(FeedVideoListener listener) {
        }

        @Override
        public void destroy() {
            loader.feed.destroy();
        }
    }
}
