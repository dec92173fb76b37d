/*
 * Loads one JADFeed ad for a slot and turns its callbacks into mediation events. loadAd
 * initializes the SDK, sizes the slot, reports an event and starts the load with this object as
 * the JADFeedListener. onRenderSuccess is where the ad becomes usable: it applies price filtering
 * and win/loss notices, wraps the feed in a JdFeedAdView held in adItem, and hands it to
 * onAdsLoaded and the listener. Exposure and click callbacks then track against that adItem, and
 * the click check uses the time recorded at exposure.
 */
package com.priritix.sdk.jd.feed;

import android.view.View;

import com.priritix.sdk.client.core.ad.internal.api.AdSize;
import com.priritix.sdk.client.core.ad.internal.api.AdSourceType;
import com.priritix.sdk.client.core.ad.internal.api.feed.FeedAd;
import com.priritix.sdk.client.core.ad.internal.api.feed.FeedAdListener;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdError2;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdEventReport;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdRequest;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdTracker;
import com.priritix.sdk.client.core.ad.internal.mediation.base.view.AdContainer;
import com.priritix.sdk.client.core.ad.internal.mediation.platform.networks.BaseFeedLoader;
import com.priritix.sdk.jd.ad.JdSdkManager;
import com.priritix.sdk.client.core.ad.internal.util.AdLog;
import com.priritix.sdk.client.core.ad.internal.util.DisplayUtils;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.feed.JADFeed;
import com.jd.ad.sdk.feed.JADFeedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JdFeedLoader extends BaseFeedLoader implements JADFeedListener {

    private static String TAG = "AMEPH_JD";

    public JADFeed feedAd;
    /**
     * Stays null until onRenderSuccess builds it. Click and exposure callbacks do nothing before
     * then, while close and render-fail pass it on as it is.
     */
    public JdFeedAdView adItem;
    /**
     * Set at each exposure and passed to checkClick; it is 0 until the first exposure.
     */
    private long lastExposureTime;

    public JdFeedLoader(
            AdRequest p,
            AdSlotConfig s) {
        super(p, s);
    }

    @Override
    public void loadAd() {
        // A missing APP_ID gives an empty string, and JdSdkManager ignores every init call after
        // the first.
        JdSdkManager.init(request.context, slotConfig.params.optString(AdSlotConfig.ConfigKey.APP_ID, ""));
        AdSize sz = request.adSize;
        float width = 0;
        float height = 0;
        if (sz.getWidth() > 0) {
            width = sz.getWidth();
        }
        if (sz.getWidth() > 0) {
            height = sz.getHeight();
        }
        // A non-positive dimension makes the slot full screen width with a 16:9 height. For
        // example, a screen width of 1080 gives a height of 607.5, which the int cast below
        // truncates to 607.
        if (width <= 0 || height <= 0) {
            width = DisplayUtils.getScreenWidth(request.context);
            height = 0.5625f * width;
        }
        AdLog.logTag(TAG, "width = " + width + ", height = " + height);
        JADSlot jadSlot = new JADSlot.Builder()
                .setSlotID(slotConfig.params.getString(AdSlotConfig.ConfigKey.SLOT_ID))
                .setSize(DisplayUtils.convertSize(request.context, (int) width), DisplayUtils.convertSize(request.context, (int) height))
                .setCloseButtonHidden(false)
                .build();
        feedAd = new JADFeed(request.context, jadSlot);
        // The event is sent before feedAd.loadAd, so it precedes every listener callback.
        new AdEventReport(request, slotConfig).setEvent(0).send();
        // Results arrive through the JADFeedListener methods below. Load success is only logged;
        // the ad is delivered in onRenderSuccess.
        feedAd.loadAd(this);
        AdLog.logTag(
                TAG,
                "load"
        );
    }

    // 广告点击
    @Override
    public void onClick() {
        AdLog.logTag(
                TAG,
                "onADClicked"
        );
        AdEventReport tracker = new AdEventReport(request, slotConfig);
        if (adItem != null) {
            // Only a click that checkClick reports as first reaches onAdClicked. The event report
            // and the state update are sent for every click that has an adItem.
            boolean first = tracker.put(AdEventReport.Key.EXTRA, adItem.extra)
                    .checkClick(slotConfig, adItem.getContainer(), lastExposureTime, adItem.trackData);
            tracker.send();
            AdTracker.updateState(adItem.trackData, false, true);
            if (first) {
                if (request.listener instanceof FeedAdListener) {
                    ((FeedAdListener) request.listener).onAdClicked(adItem);
                }
            }
        }
    }

    @Override
    public void onClose() {
        AdLog.logTag(
                TAG,
                "onADClosed"
        );
        // The close event is reported and the listener is told even while adItem is still null.
        new AdEventReport(request, slotConfig).setEvent(4).send();
        if (request.listener instanceof FeedAdListener) {
            ((FeedAdListener) request.listener).onAdClosed(adItem);
        }
    }

    @Override
    public void onExposure() {
        AdLog.logTag(
                TAG,
                "onADExposure"
        );
        if (adItem != null) {
            // No separate click views are registered, only the container itself.
            View[] clickViews = {};
            AdContainer con = adItem.getContainer();
            AdTracker.attach(con, adItem.trackData);
            AdTracker.registerExposure(
                    request.trackingId,
                    adItem.trackData,
                    AdSourceType.INFORMATION_FLOW,
                    con,
                    clickViews,
                    new WeakReference<View>(con),
                    null
            );
            AdTracker.reportImpression(request.trackingId, slotConfig.getTrackers(), slotConfig.getTrackerExtras());
            // Cost is reported only when costInfo serializes to non-null bytes.
            byte[] costs = request.costInfo.toBytes();
            if (costs != null) {
                AdTracker.reportCost(request.trackingId, costs);
            }
            // The time is recorded after the trackers run, and onClick's checkClick measures from
            // it.
            lastExposureTime = System.currentTimeMillis();
            AdTracker.updateState(adItem.trackData, true, true);
            adItem.onExposed();
        }
    }

    @Override
    public void onLoadFailure(int i, String s) {
        AdLog.logTag(
                TAG,
                "onNoAD"
        );
        // The failure reaches the base class as an AdError2 carrying the SDK's code and message.
        onLoadError(new AdError2(i, s));
    }

    @Override
    public void onLoadSuccess() {
        AdLog.logTag(
                TAG,
                "onADLoaded"
        );
    }

    @Override
    public void onRenderFailure(int i, String s) {
        AdLog.logTag(
                TAG,
                "onRenderFail"
        );
        // adItem is null here unless an earlier render succeeded.
        if (request.listener instanceof FeedAdListener) {
            ((FeedAdListener) request.listener).onRenderFail(adItem);
        }
    }

    @Override
    public void onRenderSuccess(View view) {
        AdLog.logTag(
                TAG,
                "onRenderSuccess"
        );
        List<FeedAd> ads = new ArrayList<>();
        // A null view or feed skips wrapping; onAdsLoaded then gets an empty list, and the
        // listener gets whatever adItem held.
        if (view != null && feedAd != null) {
            boolean canDo = group();
            boolean preHit = true;
            // Win and loss notices are sent only for standard slots. A non-standard slot skips
            // price filtering, so preHit stays true.
            boolean standard = isStandard();
            int price = feedAd.getExtra().getPrice();
            if (standard) {
                // When group() allows it and the price fails canShow, the ad is dropped with a
                // loss notice at 0. Otherwise a win notice is sent with the actual price.
                if (canDo && !JdSdkManager.canShow(slotConfig, price)) {
                    preHit = false;
                    sendLossNotice(feedAd, 0);
                }
                if (preHit) {
                   sendWinNotice(feedAd, price);
                }
            }
            if (!preHit) {
                // A filtered ad returns before onAdsLoaded and the render-success callback, and
                // its price goes to onBidFiltered instead.
                onBidFiltered(price, 0);
                return;
            }
            // The wrapper's constructor sends the price report for this feed.
            adItem = new JdFeedAdView(
                    feedAd,
                    view,
                    request,
                    slotConfig,
                    extras
            );
            ads.add(adItem);

        }
        onAdsLoaded(ads);
        if (request.listener instanceof FeedAdListener) {
            ((FeedAdListener) request.listener).onRenderSuccess(adItem);
        }
    }
}
