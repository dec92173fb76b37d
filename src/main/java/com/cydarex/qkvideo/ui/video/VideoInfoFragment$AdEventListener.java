/*
 * Reports ad lifecycle events for the video detail screen and turns rendered SDK ads into views
 * for the album adapter. Each lifecycle callback sends its own event code to DmpReporter, always
 * with the adTime given at construction. onAdRendered records whether an ad is "vid" or "pic" in
 * the fragment's ad model, keyed by the ad id, for the gdt, ks, csj-m and csj providers. Later
 * reports read that type back. onAdRendered then hands the wrapped ad to the adapter, which it
 * refreshes or, for csj types, renders. The skip, request and exposure callbacks also act on
 * fragment state.
 */
package com.cydarex.qkvideo.ui.video;

import com.priritix.sdk.client.feedlist.AMExpressAd;
import com.priritix.sdk.client.feedlist.AMNativeAd;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.kwad.sdk.api.KsNativeAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;
import com.cydarex.qkvideo.bean.AdData;

import app.ad.feed.DetailsAdBinder;
import app.ad.feed.DetailsNativeAdView;
import app.ad.feed.FeedAdRenderer;
import app.ad.feed.GdtDetailsNativeAdView;
import app.ad.halfnative.ExpressAdProvider;
import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;

import java.util.List;

/**
 * 广告事件监听器
 */
public class VideoInfoFragment$AdEventListener implements ExpressAdProvider.DetailAdListener {

    /**
     * Holds a time value that this class only reads and writes through the two static accessors
     * below; no callback here sets it.
     */
    private long reportTime;
    public final VideoInfoFragment fragment;
    /**
     * Start time given at construction; it is passed unchanged as the time argument of every
     * DmpReporter report and to showFirstItemAdFor.
     */
    public final long adTime;
    /**
     * When true, onAdSkipped also calls showFirstItemAdFor on the fragment.
     */
    public final boolean showFirstItemAd;

    public VideoInfoFragment$AdEventListener(VideoInfoFragment fragment, long startTime, boolean showFirstAd) {
        this.fragment = fragment;
        this.adTime = startTime;
        this.showFirstItemAd = showFirstAd;
    }

    // 供广告回调读取 reportTime
    public static long getReportTime(VideoInfoFragment$AdEventListener listener) {
        return listener.reportTime;
    }

    // 供广告回调写入 reportTime
    public static long setReportTime(VideoInfoFragment$AdEventListener listener, long reportTime) {
        // Returns the value just written so a caller can use the assignment as an expression.
        listener.reportTime = reportTime;
        return reportTime;
    }

    @Override
    public void onAdLoaded2(AdData adData) {
        // Sends code 401 with the provider's error code and the material type that onAdRendered
        // recorded for this ad id.
        DmpReporter.reportAdEvent(401, adData.getPosition(), adData.getProvider(), adData, adTime, adData.getErrorCode(), VideoInfoFragment.getAdModel(fragment).getAdTypeFormMap(adData.getId()));
    }

    @Override
    public void onAdBidWon(AdData adData) {
        DmpReporter.reportAdEvent(601, adData.getPosition(), adData.getProvider(), adData, adTime, "", VideoInfoFragment.getAdModel(fragment).getAdTypeFormMap(adData.getId()));
    }

    @Override
    public void onAdBidLost(AdData adData) {
        DmpReporter.reportAdEvent(602, adData.getPosition(), adData.getProvider(), adData, adTime, "", VideoInfoFragment.getAdModel(fragment).getAdTypeFormMap(adData.getId()));
    }

    @Override
    public void onAdRendered(AdData adData, Object ad) {
        // The provider string chooses the SDK type the ad object is cast to, and an unmatched
        // provider does nothing. Each branch uses only the first ad in the list. Only the gdt
        // branch checks for a null list; get(0) in every branch needs at least one element.
        if ("gdt".equals(adData.getProvider())) {
            List<NativeUnifiedADData> gdtAds = (List<NativeUnifiedADData>) ad;
            if (gdtAds == null) return;
            NativeUnifiedADData gdtAllAh = gdtAds.get(0);
            // 视频素材
            if (gdtAllAh.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                // Storing "vid" or "pic" under the ad id lets later loaded, bid, cached, skipped,
                // timeout and ready reports send the material type.
                VideoInfoFragment.getAdModel(fragment).setAdTypeMap(adData.getId(), "vid");
            } else {
                VideoInfoFragment.getAdModel(fragment).setAdTypeMap(adData.getId(), "pic");
            }
            GdtDetailsNativeAdView adView = new GdtDetailsNativeAdView();
            adView.setNativeAdObject(gdtAllAh);
            adView.setAdListener(new PrimaryAdCallback(this, adData));
            VideoInfoFragment.getAlbumAdapter(fragment).setSdkAd(adView);
            // needsRebind is set before notifyDataSetChanged so the rebind pass triggered by the
            // refresh sees the flag.
            VideoInfoFragment.getAlbumAdapter(fragment).needsRebind = true;
            VideoInfoFragment.getAlbumAdapter(fragment).notifyDataSetChanged();
        } else if ("ks".equals(adData.getProvider())) {
            List<KsNativeAd> ksAds = (List<KsNativeAd>) ad;
            KsNativeAd ksAd = ksAds.get(0);
            // Material type 1 is recorded as vid; any other value is recorded as pic.
            if (ksAd.getMaterialType() == 1) {
                VideoInfoFragment.getAdModel(fragment).setAdTypeMap(adData.getId(), "vid");
            } else {
                VideoInfoFragment.getAdModel(fragment).setAdTypeMap(adData.getId(), "pic");
            }
            DetailsAdBinder manyBean = new DetailsAdBinder();
            manyBean.setAd(ksAd);
            manyBean.setListener(new SecondaryAdCallback(this, adData));
            VideoInfoFragment.getAlbumAdapter(fragment).setTemplateAd(manyBean);
            VideoInfoFragment.getAlbumAdapter(fragment).needsRebind = true;
            VideoInfoFragment.getAlbumAdapter(fragment).notifyDataSetChanged();
        } else if ("csj-m".equals(adData.getProvider())) {
            List<TTFeedAd> csjFeedAds = (List<TTFeedAd>) ad;
            TTFeedAd csjFeedAd = csjFeedAds.get(0);
            // Image modes 5 and 15 are recorded as vid; every other mode is recorded as pic.
            if ((csjFeedAd.getImageMode() == 5 || csjFeedAd.getImageMode() == 15)) {
                VideoInfoFragment.getAdModel(fragment).setAdTypeMap(adData.getId(), "vid");
            } else {
                VideoInfoFragment.getAdModel(fragment).setAdTypeMap(adData.getId(), "pic");
            }
            // The feed ad goes to the adapter first. Only a mediation express ad then gets a
            // render listener, a dislike callback and render(). This branch never calls
            // notifyDataSetChanged.
            VideoInfoFragment.getAlbumAdapter(fragment).setFeedAd(csjFeedAd);
            MediationNativeManager mediationManager = csjFeedAd.getMediationManager();
            if (mediationManager != null && mediationManager.isExpress()) {
                csjFeedAd.setExpressRenderListener(new MediationRenderCallback(this, adData));
                csjFeedAd.setDislikeCallback(VideoInfoFragment.getHostActivity(fragment), new DislikeCallback(this));
                csjFeedAd.render();
            }
        } else if ("csj".equals(adData.getProvider())) {
            List<TTNativeExpressAd> csjAds = (List<TTNativeExpressAd>) ad;
            TTNativeExpressAd csjAd = csjAds.get(0);
            if ((csjAd.getImageMode() == 5 || csjAd.getImageMode() == 15)) {
                VideoInfoFragment.getAdModel(fragment).setAdTypeMap(adData.getId(), "vid");
            } else {
                VideoInfoFragment.getAdModel(fragment).setAdTypeMap(adData.getId(), "pic");
            }
            VideoInfoFragment.getAlbumAdapter(fragment).setExpressAd(csjAd);
            csjAd.setExpressInteractionListener(new ExpressInteractionCallback(this, adData));
            // The interaction listener is attached before render() so it is in place when
            // rendering starts; this branch does not refresh the adapter.
            csjAd.render();
        } else if ("rener".equals(adData.getProvider())) {
            List<Object> renerAds = (List<Object>) ad;
            Object renerAd = renerAds.get(0);
            // The rener list may hold a native or an express object, and any other type is
            // ignored. Neither case records a vid/pic type.
            if (renerAd instanceof AMNativeAd) {
                DetailsNativeAdView adView = new DetailsNativeAdView();
                adView.setAd((AMNativeAd) renerAd);
                adView.setListener(new TertiaryAdCallback(this, adData));
                VideoInfoFragment.getAlbumAdapter(fragment).setNativeAd(adView);
                VideoInfoFragment.getAlbumAdapter(fragment).needsRebind = true;
                VideoInfoFragment.getAlbumAdapter(fragment).notifyDataSetChanged();
            } else if (renerAd instanceof AMExpressAd) {
                AMExpressAd expressAd = (AMExpressAd) renerAd;
                VideoInfoFragment.getAlbumAdapter(fragment).setAmExpressAd(expressAd);
                expressAd.setInteractionListener(new AmExpressCallback(this, adData));
                // The express ad is rendered and then the adapter is refreshed, so the redraw
                // follows the render call.
                expressAd.render();
                VideoInfoFragment.getAlbumAdapter(fragment).needsRebind = true;
                VideoInfoFragment.getAlbumAdapter(fragment).notifyDataSetChanged();
            }
        } else if ("baidu".equals(adData.getProvider())) {
            List<NativeResponse> baiduAds = (List<NativeResponse>) ad;
            NativeResponse baiduAd = baiduAds.get(0);
            // Baidu ads are wrapped and shown without recording a material type.
            FeedAdRenderer adView = new FeedAdRenderer();
            adView.setNativeResponse(baiduAd);
            adView.setAdListener(new QuaternaryAdCallback(this, adData));
            VideoInfoFragment.getAlbumAdapter(fragment).setThirdPartyAd(adView);
            VideoInfoFragment.getAlbumAdapter(fragment).needsRebind = true;
            VideoInfoFragment.getAlbumAdapter(fragment).notifyDataSetChanged();
        }
    }

    @Override
    public void onAdFailed(AdData adData, String error) {
        // Failures send code 5 with the error text as the error argument and an empty type,
        // because no type lookup is done.
        DmpReporter.reportAdEvent(5, adData.getPosition(), adData.getProvider(), adData, adTime, error, "");
    }

    @Override
    public void onAdRequested(AdData adData) {
        // The fragment is marked as having its ad ready as soon as a request is made, before any
        // load result arrives.
        VideoInfoFragment.setAdReady(fragment, true);
        DmpReporter.reportAdEvent(3, adData.getPosition(), adData.getProvider(), adData, adTime, "", "");
    }

    @Override
    public void onAdClicked(AdData adData) {
    }

    @Override
    public void onAdExposed(AdData adData) {
        // Exposure only stops the fragment's ad timer and reports nothing.
        fragment.adTimer.cancel();
    }

    @Override
    public void onAdCached(AdData adData) {
        String type = adData.getProvider();
        DmpReporter.reportAdEvent(402, adData.getPosition(), type, adData, adTime, "", VideoInfoFragment.getAdModel(fragment).getAdTypeFormMap(adData.getId()));
    }

    @Override
    public void onAdSkipped(AdData adData) {
        String type = adData.getProvider();
        DmpReporter.reportAdEvent(7, adData.getPosition(), type, adData, adTime, "", VideoInfoFragment.getAdModel(fragment).getAdTypeFormMap(adData.getId()));
        // The tracking call always passes "pic" and the fixed half-screen label, whatever type was
        // recorded for the ad.
        EventTracker.trackAdClick7(fragment.getContext(), type, "pic", "半屏图文");
        if (showFirstItemAd) {
            VideoInfoFragment.showFirstItemAdFor(fragment, adTime);
        }
    }

    @Override
    public void onAdTimeout(AdData adData) {
        String type = adData.getProvider();
        DmpReporter.reportAdEvent(8, adData.getPosition(), type, adData, adTime, "", VideoInfoFragment.getAdModel(fragment).getAdTypeFormMap(adData.getId()));
        EventTracker.trackAdClick8(fragment.getContext(), type, "pic", "半屏图文");
    }

    @Override
    public void onAdClosed(AdData adData) {
    }

    @Override
    public void onAdReady(AdData adData) {
        // Sends code 4 with the provider's error code and the recorded material type.
        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, adTime, adData.getErrorCode(), VideoInfoFragment.getAdModel(fragment).getAdTypeFormMap(adData.getId()));
    }
}
