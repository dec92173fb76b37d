/*
 * Runs a waterfall of native ads for one container from a configured list of entries. Each entry's
 * provider is tried in turn, and the code falls through to the next entry on an error, an empty
 * result or a four-second timeout. setAdList fills adList and the parallel adIds array, start
 * resets per-run state and calls loadAdAt(0), and each provider callback either advances the index
 * or hands the first loaded ad to renderAd. A "gdt" entry with bidding 2 is held as a bid instead
 * of being shown; checkPrice compares its eCPM with later prices and, when the bid is higher,
 * renderBidWin shows it and the waterfall ends. Outcomes go to the AdCallback passed to start, and
 * destroy5 stops the timers and releases held ads.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.priritix.sdk.client.AMAdLoadSlot;
import com.priritix.sdk.client.AMAdLoader;
import com.priritix.sdk.client.AMAdSize;
import com.priritix.sdk.client.AMError;
import com.priritix.sdk.client.AMSdk;
import com.priritix.sdk.client.AMVideoConfigs;
import com.priritix.sdk.client.feedlist.AMExpressAd;
import com.priritix.sdk.client.feedlist.AMExpressAdListener;
import com.priritix.sdk.client.feedlist.AMExpressInteractionListener;
import com.priritix.sdk.client.feedlist.AMNativeAd;
import com.priritix.sdk.client.feedlist.AMNativeAdListener;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.blankj.utilcode.util.ConvertUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.constants.AdPatternType;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;

import app.AppConfig;

import app.ad.feed.AdListenerHolder;
import app.ad.feed.AdSdkInitializer;
import app.ad.feed.BaiduNativeAdRenderer;
import app.ad.feed.AdListenerHolder.AdCallback;
import app.ad.feed.GdtHalfScreenCountdownAdView;
import app.ad.feed.HalfScreenAdView2;
import app.ad.feed.NativeAdCountdownRender;
import app.util.DensityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayConnerAdProvider {
    /**
     * Context for every SDK load call, for screen measurement in loadAdAt and for the dislike
     * dialogs in renderAd.
     */
    private final Activity activity;
    private static final String TAG = "PlayConnerLineAdProvider";
    private boolean loaded = false;
    private boolean paused = false;
    /**
     * Set to true by every render branch in renderAd and by renderBidWin once an ad starts being
     * shown.
     */
    private boolean rendered;
    /**
     * Set by destroy5 and cleared by start; while true, loadAdAt and renderAd return at once, so
     * late SDK callbacks neither advance the waterfall nor touch the container.
     */
    private boolean destroyed = false;
    /**
     * Held after rendering so destroy5 and the exposure timer can call destroy on the same feed
     * ad.
     */
    private TTFeedAd csjFeedAd;
    /**
     * Held after rendering so destroy5 and the exposure timer can destroy the express ad.
     */
    private TTNativeExpressAd csjExpressAd;
    private NativeUnifiedAD gdtAd;
    /**
     * The data object currently shown by a GDT-style renderer, set either in renderAd or from
     * bidAdData in renderBidWin; pause and resume forward video control to it.
     */
    private NativeUnifiedADData gdtAdData;
    /**
     * Ids whose four-second timeout already fired in this run; every load callback checks it
     * first, so a late answer for such an id is ignored instead of advancing or rendering a second
     * time.
     */
    private List<String> failedIds;
    /**
     * Loaded bidding ad kept aside while the waterfall continues; while it is null, checkPrice
     * always lets the caller go on.
     */
    private NativeUnifiedADData bidAdData;

    /**
     * Receiver for request, load, error, show, click, close and bid events; it is set by start and
     * must be non-null before loadAdAt runs.
     */
    private AdCallback listener;
    /**
     * View group that every renderer fills; renderAd makes it visible before the price check.
     */
    private ViewGroup container;
    private Map<String, Object> extras = new HashMap<>();


    /**
     * List entry that produced bidAdData; its id, priority, position and provider are copied into
     * the AdData reported on a bid win or loss.
     */
    private AdListBean.ListBean bidBean;
    private HalfScreenAdView2 amRenderer;
    private AMExpressAd amExpressAd;

    public void reset() {
    }
    private GdtHalfScreenCountdownAdView gdtRenderer;
    private NativeAdCountdownRender ksRenderer;
    /**
     * Ad ids by list index, read as adIds[pos] in loadAdAt; setAdList replaces it so that it
     * always has the same length and order as adList.
     */
    private String[] adIds = {"11552000006", "3096324118698864", "7006926199405660", "5046421129004830", "9016829149603988" ,"8056600194832302"};
    public PlayConnerAdProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Waterfall entries set by setAdList; start must not run before it, because loadAdAt reads
     * adList.size() on its first call.
     */
    private List<AdListBean.ListBean> adList;
    /**
     * One-shot four-second timer for the entry being loaded; it is disposed at the start of each
     * loadAdAt call, in renderAd and in destroy5, so only the latest request can time out.
     */
    private Disposable timeoutTimer;
    /**
     * One-shot timer that auto-closes an ad AppConfig.AD_CLOSE_DELAY_MS after exposure; it is
     * started by the express, feed, "rener" express and "baidu" paths and disposed in destroy5.
     */
    private Disposable exposeTimer;
    /**
     * Value stamped onto the AdData of each show (and of each "baidu" click) before it is
     * forwarded.
     */
    private long aeIdTime;


    /**
     * Loads the entry at index and, on any failure, calls itself with index + 1. Indexes from 0 to
     * size - 1 form the first pass, indexes from size to 2 * size - 1 form a second pass over the
     * same entries, and index 2 * size ends the run with onAllFailed. Success paths end in
     * renderAd, except for a bidding "gdt" entry, which is stored and skipped past.
     */
    private void loadAdAt(final int index) {
        if (destroyed) {
            return;
        }
        // Cancels the timer of the previous entry so that it cannot fire after the waterfall has
        // already moved on.
        if (timeoutTimer != null) {
            timeoutTimer.dispose();

        }
        // First pass exhausted: a held bid with any eCPM above 0 wins here, because checkPrice
        // compares it against "0" and renders it, returning false.
        if (index >= adList.size()) {
            if (!checkPrice("0",false)) {
                return;
            }
        }
        // Example with 3 entries: indexes 0 to 2 and 3 to 5 load entries, and index 6 reports
        // onAllFailed.
        if (index >= adList.size() * 2) {
            listener.onAllFailed(new AdData(""), "");
            return;
        }
        // Wraps the index into the list, so index 4 of a 3-entry list loads entry 1 again.
        final int pos = index % adList.size();
        AdListBean.ListBean listBean = adList.get(pos);
        // Price entries (bidding other than 2) are compared with the held bid before loading; if
        // the bid pays more, it is shown and this entry is never requested.
        if (listBean.getBidding () != 2) { //bidding的在单独竞价下调用
            if (!checkPrice(listBean.getEcpm(),false)) {
                return;
            }
        }
        DensityUtils.measureScreen(activity);
        // Requested ad width is a quarter of the screen width in pixels, so a 1080 px wide screen
        // gives 270.
        int minWidth = (int) (DensityUtils.getScreenWidth(activity) * 0.25f);
        final String adId = adIds[pos];
        final int priority = listBean.getPriority();
        AdData adData = new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
        adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
        // The request is reported before the load starts, with bid type "bidding" for bidding 2
        // and "pd" otherwise.
        listener.onAdRequest(adData);
        // If no callback has advanced or rendered within 4 seconds, the id is marked failed, the
        // next entry is tried and a timeout error is reported.
        timeoutTimer = Observable.timer(4, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Must be added before loadAdAt(index + 1) so that a late SDK answer for this id
                // is dropped by the failedIds checks.
                failedIds.add(adId);
                loadAdAt(index + 1);
                listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider()), "超时返回");
            }
        });
        if ("ks".equals(listBean.getProvider())) {
            // The "ks" path needs a numeric id; Long.parseLong throws NumberFormatException for
            // any other string before the load starts.
            KsScene scene = new KsScene.Builder(Long.parseLong(adId)).adNum(1).build();

            KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                @Override
                public void onError(int code, String msg) {
                    if (failedIds.contains(adId)) {
                        return;
                    }
                    listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                    if (failedIds.contains(adId)) {
                        return;
                    }
                    if (list == null || list.isEmpty()) {
                        listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is empty");
                        loadAdAt(index + 1);
                        return;
                    }
                    final KsNativeAd ad = list.get(0);
                    String triggerUrl = "";
                    // Material type 1 takes the video URL; any other type takes the first image
                    // URL, or the empty string when there are no images.
                    if (ad.getMaterialType() == 1) {//视频
                        triggerUrl = ad.getVideoUrl();
                    } else {//单图
                        List<KsImage> mKsImages = ad.getImageList();
                        if (mKsImages.size() > 0) {
                            triggerUrl = mKsImages.get(0).getImageUrl();
                        }
                    }
                    String title;
                    // Interaction type 1 uses the app name as the title, and any other type uses
                    // the product name.
                    if (ad.getInteractionType() == 1) {//下载类广告
                        title = ad.getAppName();
                    } else {
                        title = ad.getProductName();
                    }
                    AdData adData = new AdData(adId, title, ad.getAdDescription(), triggerUrl, priority, listBean.getPosition(), listBean.getProvider());
                    adData.setEcpm(listBean.getEcpm());
                    listener.onAdLoaded(adData, list);
                    // Only the first ad of the list is shown, even if the SDK returned more.
                    renderAd(list.get(0), adData);
                }
            });
        } else if ("gdt".equals(listBean.getProvider())) {
            // The local variable hides the gdtAd field; the loader is kept only by this block.
            NativeUnifiedAD gdtAd = new NativeUnifiedAD(activity, adId, new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    if (failedIds.contains(adId)) {
                        return;
                    }
                    if (list == null || list.size() <= 0) {
                        listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is empty");
                        loadAdAt(index + 1);
                        return;
                    }
                    NativeUnifiedADData bean = list.get(0);
                    AdData adData = new AdData(adId, bean.getTitle(), bean.getDesc(), bean.getImgUrl(), priority, listBean.getPosition(), listBean.getProvider());
                    adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                    // A bidding entry reports the eCPM returned with the ad, while a price entry
                    // reports the configured eCPM from the list.
                    adData.setEcpm(listBean.getBidding() == 2 ? bean.getECPM() + "" : listBean.getEcpm());
                    listener.onAdLoaded(adData, list);
                    // A bidding ad is not shown here: it becomes the held bid and the waterfall
                    // continues, so each later price entry is compared with it in checkPrice.
                    if (listBean.getBidding() == 2) {
                        bidAdData = bean;
                        bidBean = listBean;
                        loadAdAt(index + 1);
                    } else {
                        renderAd(list.get(0), adData);
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    if (failedIds.contains(adId)) {
                        return;
                    }
                    AdData adData = new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                    adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                    listener.onAdError(adData, adError.getErrorCode() + "");
                    loadAdAt(index + 1);
                }
            });
            // Only video creatives from 5 to 60 seconds long are requested; loadData(1) asks for a
            // single ad.
            gdtAd.setMinVideoDuration(5);
            gdtAd.setMaxVideoDuration(60);
            gdtAd.loadData(1);
        } else if ("csj".equals(listBean.getProvider())) {

            TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
            // Express slots take their size in dp, so the 270 px example becomes 90 dp on a 3x
            // screen; height 0 leaves the height to the SDK.
            int widthDp = ConvertUtils.px2dp(minWidth);
            mTTAdNative.loadNativeExpressAd(new AdSlot.Builder()
                    .setCodeId(adId)
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(widthDp, 0)
                            .setAdLoadType(TTAdLoadType.LOAD)
                            .build(),
                    new TTAdNative.NativeExpressAdListener() {

                        @Override
                        public void onError(int code, String message) {
                            if (failedIds.contains(adId)) {
                                return;
                            }
                            listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                            loadAdAt(index + 1);
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            if (failedIds.contains(adId)) {
                                return;
                            }
                            if (ads == null || ads.isEmpty()) {
                                listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is empty");
                                loadAdAt(index + 1);
                                return;
                            }
                            AdData adData = new AdData(adId, priority, listBean.getPosition(), listBean.getProvider());
                            adData.setEcpm(listBean.getEcpm());
                            listener.onAdLoaded(adData, ads);
                            renderAd(ads.get(0), adData);
                        }
                    });
        } else if ("csj-m".equals(listBean.getProvider())) {

            TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                // Unlike the express path, this feed slot receives minWidth in pixels, not
                // converted to dp.
                mTTAdNative.loadFeedAd(new AdSlot.Builder()
                                .setCodeId(adId)
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setImageAcceptedSize(minWidth, 0)
                                .setAdLoadType(TTAdLoadType.LOAD)
                                .build(),
                        new TTAdNative.FeedAdListener() {

                            @Override
                            public void onError(int code, String message) {
                                if (failedIds.contains(adId)) {
                                    return;
                                }
                                listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                                loadAdAt(index + 1);
                            }


                            @Override
                            public void onFeedAdLoad(List<TTFeedAd> list) {
                                if (failedIds.contains(adId)) {
                                    return;
                                }
                                if (list == null || list.isEmpty()) {
                                    listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is empty");
                                    loadAdAt(index + 1);
                                    return;
                                }
                                AdData adData = new AdData(adId, priority, listBean.getPosition(), listBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                listener.onAdLoaded(adData, list);
                                renderAd(list.get(0), adData);
                            }
                        });
        } else if ("rener".equals(listBean.getProvider())) {
            int width = minWidth;
            // Integer division runs before the multiplication: width 270 gives 270 / 16 = 16, then
            // 16 * 9 = 144 rather than 151.
            int height = width / 16 * 9;
            AMAdSize size = new AMAdSize(width, height);
            AMAdLoadSlot slot =
                    new AMAdLoadSlot.Builder()
                            .setSlotId(adId)
                            .setVideoConfig(buildVideoConfigs())
                            .setAdCount(1) //指定请求几条广告
                            .setSSBidToken(null)
                            .setAMAdSize(size) //指定请求广告的宽高
                            .build();
            final AMAdLoader adLoader = AMSdk.makeAdLoader(slot);
            // Rendering type 1 loads a native ad that HalfScreenAdView2 binds; any other value
            // loads an express ad that draws its own view.
            if (listBean.getRendering_type() == 1) {
                adLoader.loadNativeAd(activity, new AMNativeAdListener() {
                    @Override
                    public void onAdLoadFail(AMError amError) {
                        if (failedIds.contains(adId)) {
                            return;
                        }
                        listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), amError.code + "");
                        loadAdAt(index + 1);
                    }

                    @Override
                    public void onAdLoaded(List<AMNativeAd> list) {
                        if (failedIds.contains(adId)) {
                            return;
                        }
                        if (list == null || list.isEmpty()) {
                            listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is empty");
                            loadAdAt(index + 1);
                            return;
                        }
                        AdData adData = new AdData(adId, priority, listBean.getPosition(), listBean.getProvider());
                        adData.setEcpm(listBean.getEcpm());
                        listener.onAdLoaded(adData, list);
                        renderAd(list.get(0), adData);
                    }
                });
            } else {
                adLoader.loadExpressAd(activity, new AMExpressAdListener() {
                    @Override
                    public void onAdLoadFail(AMError amError) {
                        //拉取失败
                        if (failedIds.contains(adId)) {
                            return;
                        }
                        listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), amError.code + "");

                        loadAdAt(index + 1);
                    }

                    @Override
                    public void onAdLoaded(List<AMExpressAd> list) {
                        //拉取成功
                        if (failedIds.contains(adId)) {
                            return;
                        }
                        if (list == null || list.isEmpty()) {
                            listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is empty");
                            loadAdAt(index + 1);
                            return;
                        }
                        AdData adData = new AdData(adId, priority, listBean.getPosition(), listBean.getProvider());
                        adData.setEcpm(listBean.getEcpm());
                        listener.onAdLoaded(adData, list);
                        renderAd(list.get(0), adData);

                    }
                });
            }
        } else if ("baidu".equals(listBean.getProvider())) {
            // Both onNativeFail and onNoAd below move to the next entry, so either kind of "baidu"
            // failure advances the waterfall.
            BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(activity, adId);
            mBaiduNativeManager.setAppSid("YOUR_BAIDU_APP_SID");
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            mBaiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
                @Override
                public void onNativeFail(int code, String msg) {
                    if (failedIds.contains(adId)) {
                        return;
                    }
                    listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onNativeLoad(List<NativeResponse> list) {
                    if (failedIds.contains(adId)) {
                        return;
                    }
                    if (list == null || list.isEmpty()) {
                        listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is empty");
                        loadAdAt(index + 1);
                        return;
                    }
                    AdData adData = new AdData(adId, priority, listBean.getPosition(), listBean.getProvider());
                    adData.setEcpm(listBean.getEcpm());
                    listener.onAdLoaded(adData, list);
                    renderAd(list.get(0), adData);
                }

                @Override
                public void onNoAd(int code, String msg) {
                    if (failedIds.contains(adId)) {
                        return;
                    }
                    listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onVideoDownloadSuccess() {

                }

                @Override
                public void onVideoDownloadFailed() {

                }

                @Override
                public void onLpClosed() {

                }
            });
        } else {
            // A provider string that matches no branch is reported and skipped at once; its timer
            // has already started and is disposed by the next loadAdAt call.
            listener.onAdError(new AdData(adId, priority, listBean.getPosition(), listBean.getProvider()), "unknown provider");
            loadAdAt(index + 1);
        }
    }

    /**
     * Stops this run: later loads and renders become no-ops, shown ads and renderers are released,
     * and both timers are disposed. References are not cleared, and start clears only gdtAdData.
     */
    public void destroy5() {
        destroyed = true;
        if (gdtAdData != null) {
            gdtAdData.destroy();
        }

        if (amExpressAd != null) {
            amExpressAd.destroy();
        }
        if (gdtRenderer != null) {
            gdtRenderer.onStop();
        }
        if (ksRenderer != null) {
            ksRenderer.resetCountdown();
        }
        if (csjExpressAd != null) {
            csjExpressAd.destroy();
        }
        if (amRenderer != null) {
            amRenderer.stop();
        }
        if (csjFeedAd != null){
            csjFeedAd.destroy();

        }

        if (exposeTimer != null) {
            exposeTimer.dispose();

        }

        if (timeoutTimer != null) {
            timeoutTimer.dispose();

        }
    }
    /**
     * 构建视频配置项
     */
    public AMVideoConfigs buildVideoConfigs() {
        // Video options for the "rener" slot built in loadAdAt: muted autoplay, a muted detail
        // page, user controls, a cover image and a progress bar.
        AMVideoConfigs.Builder builder = new AMVideoConfigs.Builder();
        builder.setAutoPlayMuted(true);
        builder.setAutoPlayPolicy(1);
        builder.setEnableDetailPage(true);
        builder.setDetailPageMuted(true);
        builder.setEnableUserControl(true);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        return builder.build();
    }
    /**
     * Begins a new run: the failed-id list, the destroyed flag, the held bid and the shown GDT
     * data are reset before loading from index 0. The slotId argument is not read.
     */
    public void start(String slotId, ViewGroup container, AdCallback listener) {
        this.listener = listener;
        // A fresh list means ids that timed out in a previous run are tried normally again.
        failedIds = new ArrayList<>();
        destroyed = false;
        bidAdData = null;
        bidBean = null;
        if (gdtAdData != null) {
            gdtAdData.destroy();
            gdtAdData = null;
        }
        this.container = container;
        extras = new HashMap<>();
        this.loadAdAt(0);
    }

    /**
     *
     * 设置广告列表
     */
    public void setAdList(List<AdListBean.ListBean> list) {
        // A non-empty list is used as given, and adIds is rebuilt from each entry's ad id in the
        // same order.
        if (list != null && list.size() > 0) {
            adIds = new String[list.size()];
            adList = list;
            for (int i = 0; i < list.size(); i++) {
                adIds[i] = list.get(i).getAd_id();
            }
        } else {
            // A null or empty list becomes one "gdt" entry for position "play-conner", so the
            // waterfall always has at least one entry.
            adList = new ArrayList<>();
            AdListBean.ListBean listBean = new AdListBean.ListBean();
            listBean.setProvider("gdt");
            listBean.setPosition("play-conner");
            listBean.setAd_id("9026688310880408");
            listBean.setMateriel_valid_time(60);
            adIds = new String[]{"9026688310880408"};
            adList.add(listBean);
        }
    }


    /**
     * Stored and stamped onto each AdData at show time; a new value applies to shows that happen
     * after this call.
     */
    public void setAeIdTimeValue(long value) {
        this.aeIdTime = value;
    }

    /**
     * Pauses GDT video only when the shown ad is a native video, then pauses the countdown of
     * whichever renderer exists.
     */
    public void pause() {
        if (gdtAdData != null) {
            if (gdtAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                gdtAdData.pauseVideo();
            }
        }

        if (gdtRenderer!= null)
            gdtRenderer.onPause();
        if (gdtRenderer!= null)
            gdtRenderer.onPause();
        if (ksRenderer != null)
            ksRenderer.pauseCountdown();
    }

    /**
     * Mirror of pause: resumes native video and the renderer countdowns.
     */
    public void resume() {
        if (gdtAdData != null) {
            if (gdtAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                gdtAdData.resumeVideo();
            }
        }

        if (gdtRenderer!= null)
            gdtRenderer.onResume();
        if (ksRenderer != null)
            ksRenderer.resumeCountdown();
    }

    /**
     * Returns false only when the held bid beats webEcpm and has been rendered through
     * renderBidWin; the caller must then stop. Any other case returns true, so the caller goes on:
     * no bid held, an unparsable price, or a bid that loses.
     */
    private boolean checkPrice(String webEcpm, boolean isPushEvent) {
        if(bidAdData == null){
            return true;
        }

        int codeEcpm;
        int bidEcpm;
        try{
            // A price that is not an integer (null, empty or decimal) ends up in the catch, and
            // the caller continues as if no bid were held.
            codeEcpm = Integer.parseInt(webEcpm);
            bidEcpm = bidAdData.getECPM();
        }catch (Exception e){
            return true;
        }
        AdData adData = new AdData(bidBean.getAd_id(), bidAdData.getTitle(), bidAdData.getDesc(),bidAdData.getImgUrl(),bidBean.getPriority(),bidBean.getPosition(),bidBean.getProvider());
        adData.setAeIdTime(aeIdTime);
        adData.setEcpm(bidAdData.getECPM()+"");
        adData.setBidtype(bidBean.getBidding() == 2? "bidding" : "pd");

        Map<String, Object> extraParams = new HashMap<>();
        // The comparison is strict: a bid of 120 wins over "100", while a bid of 100 against "100"
        // counts as a loss and the waterfall ad is kept.
        if(bidEcpm > codeEcpm) { //胜出
            renderBidWin(bidBean);
            return false;
        } else {  //竞败
            // A loss is reported to the bid SDK and the listener only when the caller asks for it;
            // renderAd does, while loadAdAt does not. The held bid is not cleared afterwards.
            if (isPushEvent) {
                //上报Loss
                extraParams.put("lossReason", 1); // 未胜出
                extraParams.put("adnId", "2");
                bidAdData.sendLossNotification(extraParams); //失败上报
                listener.onBidLoss(adData);
            }
        }
        return true;
    }


    /**
     * Shows a loaded waterfall ad in the container, unless the held bid pays more. Each provider
     * branch wires its SDK callbacks to the listener, always passing this method's adData instead
     * of the data the renderer supplies.
     */
    private void renderAd(Object ad, AdData adData) {
        if (destroyed) {
            return;
        }
        // Loading succeeded, so the pending timeout must not fire and advance the waterfall behind
        // an ad already on screen.
        if (timeoutTimer != null) {
            timeoutTimer.dispose();

        }
        container.setVisibility(View.VISIBLE);

        // Reports a bid loss when the loaded ad pays at least as much; otherwise the bid is shown
        // instead and this loaded ad is dropped.
        if (!checkPrice(adData.getEcpm(), true)) {
            return;
        }

        if ("ks".equals(adData.getProvider())) {
            rendered = true;
            final KsNativeAd ksAd = (KsNativeAd) ad;

            ksRenderer = new NativeAdCountdownRender();
            // Only dislike, close, show and click are forwarded from this renderer; its other
            // events are ignored.
            ksRenderer.render(ksAd, container, new AdCallback() {
                @Override
                public void onActionClick(AdData data) {

                }

                @Override
                public void onBidWin(AdData data) {

                }

                @Override
                public void onBidLoss(AdData data) {

                }

                @Override
                public void onDislike(AdData data) {
                    listener.onDislike(adData);
                }

                @Override
                public void onAdClose(AdData data) {
                    listener.onAdClose(adData);
                }

                @Override
                public void onAdError(AdData data, String errorMsg) {

                }

                @Override
                public void onAdRequest(AdData data) {

                }

                @Override
                public void onAdStatus(AdData data) {

                }

                @Override
                public void onAdShow(AdData data) {
                    // The show time is stamped just before forwarding, so the latest
                    // setAeIdTimeValue value is used.
                    adData.setAeIdTime(aeIdTime);
                    listener.onAdShow(adData);
                }

                @Override
                public void onAdLoaded(AdData data, List<?> list) {

                }

                @Override
                public void onAdClick(AdData data) {
                    listener.onAdClick(adData);
                }

                @Override
                public void onAllFailed(AdData data, String msg) {

                }
            });
        } else if ("gdt".equals(adData.getProvider())) {
            rendered = true;
            // Stored in the field so that pause, resume and destroy5 act on the ad now shown.
            gdtAdData = (NativeUnifiedADData) ad;

            gdtRenderer = new GdtHalfScreenCountdownAdView();
            gdtRenderer.render(gdtAdData, container, new AdCallback() {
                @Override
                public void onActionClick(AdData data) {
                    listener.onAdClick(adData);
                }

                @Override
                public void onBidWin(AdData data) {

                }

                @Override
                public void onBidLoss(AdData data) {

                }

                @Override
                public void onDislike(AdData data) {
                    listener.onDislike(adData);
                }

                @Override
                public void onAdClose(AdData data) {
                    // The ad is destroyed before the close is reported, so the listener sees it
                    // already released.
                    if (gdtAdData != null) {
                        gdtAdData.destroy();
                    }
                    listener.onAdClose(adData);
                }

                @Override
                public void onAdError(AdData data, String errorMsg) {

                }

                @Override
                public void onAdRequest(AdData data) {

                }

                @Override
                public void onAdStatus(AdData data) {

                }

                @Override
                public void onAdShow(AdData data) {
                    adData.setAeIdTime(aeIdTime);
                    listener.onAdShow(adData);
                }

                @Override
                public void onAdLoaded(AdData data, List<?> list) {

                }

                @Override
                public void onAdClick(AdData data) {
                    listener.onAdClick(adData);
                }

                @Override
                public void onAllFailed(AdData data, String msg) {

                }
            });
        } else if ("csj".equals(adData.getProvider())) {
            rendered = true;
            csjExpressAd = (TTNativeExpressAd) ad;

            // Any dislike option picked in the dialog is reported as onDislike; a cancelled dialog
            // reports nothing.
            csjExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    listener.onDislike(adData);
                }

                @Override
                public void onCancel() {

                }
            });

            csjExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    listener.onAdClick(adData);
                }

                @Override
                public void onAdShow(View view, int type) {
                    adData.setAeIdTime(aeIdTime);
                    listener.onAdShow(adData);

                    // After AppConfig.AD_CLOSE_DELAY_MS the ad is destroyed and a close is
                    // reported with an empty AdData, not the shown ad's data.
                    exposeTimer = Observable.timer(AppConfig.AD_CLOSE_DELAY_MS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (csjExpressAd != null) {
                                csjExpressAd.destroy();
                            }
                            listener.onAdClose(new AdData(""));
                        }
                    });


                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // The express view is detached from any earlier parent before it is added,
                    // because a view can have only one parent; the container's old content is
                    // cleared first.
                    View expressAdView = csjExpressAd.getExpressAdView();
                    DensityUtils.removeFromParent(expressAdView);
                    container.removeAllViews();
                    container.addView(expressAdView);

                }
            });
            // Nothing is added to the container until onRenderSuccess fires; a render failure
            // shows nothing and does not advance the waterfall.
            csjExpressAd.render();
        } else if ("csj-m".equals(adData.getProvider())) {
            rendered = true;
            csjFeedAd = (TTFeedAd) ad;

            csjFeedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    listener.onDislike(adData);
                }

                @Override
                public void onCancel() {

                }
            });

            // The feed ad is rendered in express mode, and its view is placed in the container
            // only once onRenderSuccess fires.
            csjFeedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                @Override
                public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                    View adView = csjFeedAd.getAdView();
                    DensityUtils.removeFromParent(adView);
                    container.removeAllViews();
                    container.addView(adView);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }

                @Override
                public void onAdClick() {
                    listener.onAdClick(adData);

                }

                @Override
                public void onAdShow() {

                    adData.setAeIdTime(aeIdTime);
                    listener.onAdShow(adData);

                    // Same auto-close as the express path: destroy after the delay, then report a
                    // close with an empty AdData.
                    exposeTimer = Observable.timer(AppConfig.AD_CLOSE_DELAY_MS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (csjFeedAd != null) {
                                csjFeedAd.destroy();
                            }
                            listener.onAdClose(new AdData(""));
                        }
                    });
                }
            });
            csjFeedAd.render();
        } else if ("rener".equals(adData.getProvider())) {
            rendered = true;
            // The ad type depends on which loader the rendering type chose in loadAdAt: native ads
            // go to HalfScreenAdView2, express ads are drawn by the SDK.
            if (ad instanceof AMNativeAd) {
                AMNativeAd amNativeAd = (AMNativeAd) ad;
                amRenderer = new HalfScreenAdView2();
                amRenderer.bindAd(amNativeAd, container, new AdListenerHolder.AdCallback() {
                    @Override
                    public void onAdShow(AdData data) {
                        adData.setAeIdTime(aeIdTime);
                        listener.onAdShow(adData);
                    }

                    @Override
                    public void onAdClick(AdData data) {
                        listener.onAdClick(adData);
                    }

                    @Override
                    public void onAllFailed(AdData data, String msg) {

                    }

                    @Override
                    public void onAdStatus(AdData data) {

                    }

                    @Override
                    public void onAdClose(AdData data) {
                        listener.onAdClose(adData);
                    }

                    @Override
                    public void onAdLoaded(AdData data, List<?> list) {

                    }

                    @Override
                    public void onAdRequest(AdData data) {

                    }

                    @Override
                    public void onAdError(AdData data, String msg) {
                        listener.onAdError(adData, msg);
                    }

                    @Override
                    public void onDislike(AdData data) {
                        listener.onDislike(adData);
                    }
                });
            } else if (ad instanceof AMExpressAd) {
                amExpressAd = (AMExpressAd) ad;
                amExpressAd.setInteractionListener(new AMExpressInteractionListener() {

                    @Override
                    public void onADOpenOverlay(AMExpressAd amExpressAd) {


                    }

                    @Override

                    public void onADCloseOverlay(AMExpressAd amExpressAd) {


                    }

                    @Override

                    public void onADLeftApplication(AMExpressAd amExpressAd) {


                    }

                    @Override

                    public void onAdClicked(AMExpressAd amExpressAd) {


                        listener.onAdClick(adData);


                    }

                    @Override

                    public void onAdExposed(AMExpressAd amExpressAd) {

                        adData.setAeIdTime(aeIdTime);
                        listener.onAdShow(adData);

                        exposeTimer = Observable.timer(AppConfig.AD_CLOSE_DELAY_MS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (amExpressAd != null) {
                                    amExpressAd.destroy();
                                }
                                listener.onAdClose(new AdData(""));
                            }
                        });

                    }

                    @Override

                    public void onAdClosed(AMExpressAd amExpressAd) {

                        listener.onAdClose(adData);

                    }

                    @Override

                    public void onAdError(AMError amError) {

                        listener.onAdError(adData, amError.code + "");

                    }


                    @Override

                    public void onRenderFail(AMExpressAd amExpressAd) {


                    }

                    @Override

                    public void onRenderSuccess(AMExpressAd amExpressAd) {

                    }


                });

                // Unlike the other express paths, the view is added straight after render()
                // instead of waiting for onRenderSuccess.
                amExpressAd.render();
                View view = amExpressAd.getView();
                DensityUtils.removeFromParent(view);
                container.removeAllViews();
                container.addView(view);
            }
        } else if ("baidu".equals(adData.getProvider())) {
            rendered = true;
            NativeResponse ad1 = (NativeResponse) ad;
            // Show and click are forwarded with the show time stamped; errors and dislikes from
            // this renderer are ignored.
            new BaiduNativeAdRenderer().show2(ad1, container, new AdListenerHolder.AdCallback() {
                @Override
                public void onAdShow(AdData data) {
                    adData.setAeIdTime(aeIdTime);
                    listener.onAdShow(adData);

                    // Starts the delayed auto-close after exposure; the callback destroys
                    // csjFeedAd if one is held, then reports a close with an empty AdData.
                    exposeTimer = Observable.timer(AppConfig.AD_CLOSE_DELAY_MS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (csjFeedAd != null) {
                                csjFeedAd.destroy();
                            }
                            listener.onAdClose(new AdData(""));
                        }
                    });

                }

                @Override
                public void onAdClick(AdData data) {
                    adData.setAeIdTime(aeIdTime);
                    listener.onAdClick(adData);
                }

                @Override
                public void onAllFailed(AdData data, String msg) {

                }

                @Override
                public void onAdStatus(AdData data) {

                }

                @Override
                public void onAdClose(AdData data) {
                    listener.onAdClose(adData);
                }

                @Override
                public void onAdLoaded(AdData data, List<?> list) {

                }

                @Override
                public void onAdRequest(AdData data) {

                }

                @Override
                public void onAdError(AdData data, String msg) {
                }

                @Override
                public void onDislike(AdData data) {
                }
            });
        }
    }

    /**
     * 竞价胜出后展示优量汇广告并上报获胜
     */
    private void renderBidWin(AdListBean.ListBean data) {
        // Shows the held bid after checkPrice found it higher: the listener gets onBidWin, the SDK
        // gets a win notice with the bid's own eCPM as expectCostPrice, and then the ad is
        // rendered with a countdown view like a normal "gdt" entry.
        rendered = true;
        // From here on, pause, resume and destroy5 act on the bid ad through gdtAdData.
        gdtAdData = bidAdData;
        AdData adData = new AdData(data.getAd_id(), data.getPriority(), data.getPosition(), data.getProvider());
        adData.setEcpm(bidAdData.getECPM()+"");
        adData.setBidtype("bidding");
        listener.onBidWin(adData);
        Map<String, Object> extras = new HashMap<>();
        // The expected cost sent with the win notice is the bid's own eCPM, not the price it beat.
        extras.put("expectCostPrice", bidAdData.getECPM());

        bidAdData.sendWinNotification(extras); //上报获胜



        gdtRenderer = new GdtHalfScreenCountdownAdView();
        // The container is made visible here because this path can start from loadAdAt without
        // going through renderAd.
        container.setVisibility(View.VISIBLE);
        gdtRenderer.render(gdtAdData, container, new AdCallback() {
            @Override
            public void onActionClick(AdData ad) {
                listener.onAdClick(adData);
            }

            @Override
            public void onBidWin(AdData ad) {

            }

            @Override
            public void onBidLoss(AdData ad) {

            }

            @Override
            public void onDislike(AdData ad) {
                listener.onDislike(adData);
            }

            @Override
            public void onAdClose(AdData ad) {
                if (gdtAdData != null) {
                    gdtAdData.destroy();
                }
                listener.onAdClose(adData);
            }

            @Override
            public void onAdError(AdData ad, String errorMsg) {

            }

            @Override
            public void onAdRequest(AdData ad) {

            }

            @Override
            public void onAdStatus(AdData ad) {

            }

            @Override
            public void onAdShow(AdData ad) {
                adData.setAeIdTime(aeIdTime);
                listener.onAdShow(adData);
            }

            @Override
            public void onAdLoaded(AdData ad, List<?> list) {

            }

            @Override
            public void onAdClick(AdData ad) {
                listener.onAdClick(adData);
            }

            @Override
            public void onAllFailed(AdData ad, String msg) {

            }
        });

    }
}
