/*
 * Loads banner ads slot by slot across several ad SDKs, keeps each fill in a per-slot cache with
 * an expiry time, and later shows the cached ad with the highest eCPM in a container view.
 * setAdList must run before startLoading or showAd, because it fills adList and the parallel adIds
 * array that loadAdAt and notifyAdReady read by position. startLoading walks the slots from 0
 * through loadAdAt, which keeps one request in flight and moves on only when a slot is skipped or
 * fails. notifyAdReady turns each fill into a CacheAdBean at the same index and saves the list
 * under "banner" in AdCacheManager. showAd takes a cache list, drops expired entries, renders the
 * best entry with its SDK, clears that slot and then calls startLoading to refill.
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
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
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
import com.cydarex.qkvideo.bean.CacheAdBean;

import app.ad.feed.AdEventListener;
import app.ad.feed.AdListenerHolder;
import app.ad.feed.AdSdkInitializer;
import app.ad.feed.BaiduFeedAd;
import app.ad.feed.BannerNativeAdView;
import app.ad.feed.FeedAdBinder;
import app.ad.feed.GdtHalfScreenNativeAdView2;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one banner container. It holds the slot list, the cache, the chosen id and
 * the currently shown ad, and the SDK callbacks it registers update these fields whenever they
 * fire.
 */
public class BannerAdProvider2 {
    private final static String TAG = "BannerAdProvider";
    /**
     * Slot configuration in waterfall order; adList.get(i), adIds[i] and cache.get(i) all describe
     * the same slot. It is assigned only by setAdList.
     */
    private List<AdListBean.ListBean> adList;
    /**
     * Ad unit ids copied from adList by setAdList, with the same length and order. It starts
     * empty, so until setAdList runs, notifyAdReady returns at once for any index.
     */
    private String adIds[] = new String[0];
    /**
     * Id of the cached ad picked by the latest showAd. loadAdAt skips any slot with this id, so
     * the refill that follows a show does not request the ad that was just chosen.
     */
    private String bestAdId;
    /**
     * Receiver for request, load, cache, show and error events. Every startLoading and showAd call
     * replaces it, and SDK callbacks read the field when they fire, so late results go to the
     * newest callback.
     */
    private BannerCallback callback;
    private Activity activity;
    /**
     * Load-cycle stamp from setStartTime. notifyAdReady copies it into each new CacheAdBean, and
     * it becomes the aeIdTime of rener show data and bidding results.
     */
    private long startTime;
    /**
     * Raw SDK results keyed by ad unit id: the list the SDK returned, or null for an empty fill.
     * notifyAdReady reads the entry that loadAdAt has just written, and startLoading replaces the
     * whole map at the start of each pass.
     */
    private Map<String, Object> loadedAds = new HashMap<>();
    /**
     * Per-slot cached ads aligned with adList, where null marks an empty slot. loadAdAt grows it
     * by one null per visited index so that notifyAdReady can set that index, and showAd swaps in
     * the list it is given.
     */
    private List<CacheAdBean> cache;
    /**
     * Loader created in the constructor. The csj and csj-m branches of loadAdAt build a fresh
     * loader for each request instead of using this one.
     */
    private TTAdNative adNative;
    /**
     * Binder for the ks ad last shown by showAd; each ks show replaces it.
     */
    private FeedAdBinder ksRenderer;

    /**
     * The Activity is needed by the SDK requests, the screen-width measurements and the dislike
     * callbacks. The constructor only prepares the loader, so setAdList must still be called
     * before any loading or showing.
     */
    public BannerAdProvider2(Activity activity) {
        adNative = AdSdkInitializer.getAdManager().createAdNative(activity);
        this.activity = activity;
    }

    /**
     * 依次加载广告
     */
    private void loadAdAt(int index) {
        // Requests the slot at index, and the SDK callbacks continue the waterfall. Error paths
        // call loadAdAt(index + 1); fill paths store the result and call notifyAdReady, which ends
        // the chain. A pass therefore stops at the first fill, at the end of adList, or at the
        // first slot whose cached ad is still valid. Example: with cache [null, valid, null], slot
        // 0 is requested; if it fails, slot 1 returns here and slot 2 is never requested.
        if (index >= adList.size()) {
            return;
        }
        // adList and adIds are read at the same index, so both must come from the same setAdList
        // call.
        AdListBean.ListBean adinfo = adList.get(index);

        // The chain visits indexes one at a time from 0, so adding a single null is enough to make
        // cache.get(index) here and cache.set(index, …) in notifyAdReady valid.
        if (index >= cache.size()) {
            cache.add(null);
        }
        CacheAdBean cacheAdBean = cache.get(index);
        int adPriority = adinfo.getPriority();
        // A slot whose cached ad is still before its validTime ends the whole pass instead of
        // being skipped. Expired entries fall through, and the slot is requested again.
        if (cacheAdBean != null) {
            long cacheTime = cacheAdBean.getValidTime();
            if (System.currentTimeMillis() < cacheTime) {
                return;
            }
        }

        // Slots with bidding 2 are never requested here; setAdList records such a slot as
        // biddingBean for resolveBidding. The pass moves straight on to the next slot.
        if (adinfo.getBidding() == 2) {
            loadAdAt(index + 1);
            return;
        }

        // adIds holds the same id as adinfo.getAd_id(), copied by setAdList.
        String ad_id = adIds[index];

        // Skips the id that showAd just chose. Its slot was cleared when it was shown, so without
        // this check the refill would request that unit again right away.
        if (ad_id.equals(bestAdId)) {
            loadAdAt(index + 1);
            return;
        }

        // Banner width in pixels: the screen width less 16 dp on each side. csj converts it to dp,
        // while csj-m and rener pass the pixel value as it is.
        int adWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 16 * 2);
        // onAdRequest fires for every slot that reaches this point, unknown providers included,
        // before any SDK call is made.
        callback.onAdRequest(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()));
        // ks: one native ad per request. The ad id must parse as a long for this provider; a
        // non-numeric id makes Long.parseLong throw out of loadAdAt.
        if ("ks".equals(adinfo.getProvider())) {
            long adId = Long.parseLong(ad_id);
            KsScene scene = new KsScene.Builder(adId).adNum(1).build();
            KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                @Override
                public void onError(int code, String msg) {
                    callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()), code + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
                    // A non-empty list counts as a fill even though only its first ad is described
                    // or later cached.
                    if (adList != null && !adList.isEmpty()) {
                        KsNativeAd ksNativeAd = adList.get(0);
                        String imgUrl = "";
                        String mediaType = "pic";
                        String title = "";
                        // Material type 1 is labelled vid and uses the video URL as the image URL.
                        // Any other type uses the first image URL, or an empty string when the
                        // image list is empty.
                        if (ksNativeAd.getMaterialType() == 1) {
                            mediaType = "vid";
                            imgUrl = ksNativeAd.getVideoUrl();
                        } else {
                            List<KsImage> imageList = ksNativeAd.getImageList();
                            if (imageList.size() > 0) {
                                imgUrl = imageList.get(0).getImageUrl();
                            }
                        }
                        // Interaction type 1 takes the app name as the title; any other type takes
                        // the product name.
                        if (ksNativeAd.getInteractionType() == 1) {
                            title = ksNativeAd.getAppName();
                        } else {
                            title = ksNativeAd.getProductName();
                        }
                        AdData data = new AdData(ad_id, title, ksNativeAd.getAdDescription(), imgUrl,
                                adPriority, adinfo.getPosition(), adinfo.getProvider());
                        data.setEcpm(adinfo.getEcpm());
                        data.setAdType(mediaType);
                        // onAdLoaded receives the raw SDK list, and the same list is kept in
                        // loadedAds so that notifyAdReady can cache it.
                        callback.onAdLoaded(data, adList);
                        loadedAds.put(ad_id, adList);
                    } else {
                        // 没广告填充
                        loadedAds.put(ad_id, null);
                        // An empty fill reports an error but, unlike onError, does not move on to
                        // the next slot. notifyAdReady then finds null, caches nothing, and the
                        // pass ends here.
                        callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(),
                                adinfo.getEcpm()), "list is entry");
                    }
                    // Runs for both the filled and the empty case, which ends the ks pass.
                    notifyAdReady(index, callback);
                }
            });
        } else if ("gdt".equals(adinfo.getProvider())) {
            // gdt: unified native ad. Unlike ks and csj, an empty list here stores null without
            // any onAdError call, and only onNoAD advances to the next slot.
            NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(activity, ad_id, new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> adList) {
                    if (adList != null && adList.size() > 0) {
                        NativeUnifiedADData nativeUnifiedADData = adList.get(0);
                        String mediaType = "pic";
                        // Only the NATIVE_VIDEO pattern is labelled vid; every other pattern
                        // counts as pic.
                        if (nativeUnifiedADData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            mediaType = "vid";
                        }
                        AdData data = new AdData(ad_id, nativeUnifiedADData.getTitle(), nativeUnifiedADData.getDesc(),
                                nativeUnifiedADData.getImgUrl(), adPriority, adinfo.getPosition(), adinfo.getProvider());
                        data.setEcpm(adinfo.getEcpm());
                        data.setAdType(mediaType);
                        callback.onAdLoaded(data, adList);
                        loadedAds.put(ad_id, adList);
                    } else {
                        // 没广告填充
                        loadedAds.put(ad_id, null);
                    }
                    notifyAdReady(index, callback);
                }

                @Override
                public void onNoAD(AdError adError) {
                    AdData data = new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm());
                    callback.onAdError(data, adError.getErrorCode() + "");
                    loadAdAt(index + 1);
                }
            });

            // Sets the accepted video duration range to 5 through 60. The request itself starts
            // only at loadData(1), after the listener and limits are in place.
            nativeUnifiedAD.setMinVideoDuration(5);
            nativeUnifiedAD.setMaxVideoDuration(60);
            nativeUnifiedAD.loadData(1);
        } else if ("csj".equals(adinfo.getProvider())) {
            // The width is handed to the SDK in dp with a height of 0. Example: 1000 px at density
            // 2.5 gives 400 dp.
            int expressViewWidth = ConvertUtils.px2dp(adWidth);
            TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(ad_id) // 广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressViewWidth, 0) // 期望模板广告view的size,单位dp
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()), code+"");
                    loadAdAt(index + 1);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    if (ads != null && !ads.isEmpty()) {
                        TTNativeExpressAd ttNativeExpressAd = ads.get(0);
                        AdData data;
                        String imgType = "pic";
                        // Image modes 5 and 15 are the only ones labelled vid. showAd applies the
                        // same test to choose between video listeners and the 5-second picture
                        // timer.
                        if (ttNativeExpressAd.getImageMode() == 5 || ttNativeExpressAd.getImageMode() == 15) {
                            imgType = "vid";
                        }
                        data = new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(),adinfo.getEcpm());
                        data.setAdType(imgType);
                        callback.onAdLoaded(data, ads);
                        // The express-ad list is stored under the same id, so the csj branch of
                        // notifyAdReady can cast it back to List<TTNativeExpressAd>.
                        loadedAds.put(ad_id, ads);
                    } else {
                        // 没广告填充
                        loadedAds.put(ad_id, null);
                        callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()), "list is entry");
                    }
                    notifyAdReady(index, callback);
                }
            });
        } else if ("csj-m".equals(adinfo.getProvider())) {
            // csj-m: a feed ad loaded with loadFeedAd rather than an express ad. Its accepted
            // image size is the pixel width, not dp, with height 0.
            TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(ad_id) // 广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setImageAcceptedSize(adWidth, 0)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()), code+"");
                    loadAdAt(index + 1);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    if (ads != null && !ads.isEmpty()) {
                        TTNativeAd ttNativeExpressAd = ads.get(0);
                        AdData data;
                        String imgType = "pic";
                        // Same vid rule as csj; TTFeedAd is read through its TTNativeAd view for
                        // the image mode.
                        if (ttNativeExpressAd.getImageMode() == 5 || ttNativeExpressAd.getImageMode() == 15) {
                            imgType = "vid";
                        }
                        data = new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(),adinfo.getEcpm());
                        data.setAdType(imgType);
                        callback.onAdLoaded(data, ads);
                        // Stored as a List<TTFeedAd>, which the csj-m branch of notifyAdReady
                        // expects.
                        loadedAds.put(ad_id, ads);
                    } else {
                        // 没广告填充
                        loadedAds.put(ad_id, null);
                        callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()), "list is entry");
                    }
                    notifyAdReady(index, callback);
                }
            });
        } else if ("rener".equals(adinfo.getProvider())) {
            AMAdLoader adLoader = null;
            // The pixel width is passed as it is; the height may be 0.
            AMAdSize adSize = new AMAdSize(adWidth, 0);  // 期望展示的原生广告信息流的宽度高度，后者可传0
            AMAdLoadSlot adLoadSlot = new AMAdLoadSlot.Builder()
                    .setSlotId(ad_id) // 设置原生广告信息流的广告位ID
                    .setVideoConfig(getVideoConfigs())
                    .setAdCount(1)
                    .setAMAdSize(adSize)
                    .setSSBidToken(null)
                    .build();
            adLoader = AMSdk.makeAdLoader(adLoadSlot);
            // rendering_type 1 loads native ads that showAd binds into BannerNativeAdView. Any
            // other value loads express ads whose view comes from the SDK.
            if (adinfo.getRendering_type() == 1) {
                adLoader.loadNativeAd(activity, new AMNativeAdListener() {
                    @Override
                    public void onAdLoadFail(AMError amError) {
                        callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()), amError.code+"");
                        loadAdAt(index + 1);
                    }

                    @Override
                    public void onAdLoaded(List<AMNativeAd> list) {
                        AdData data;
                        // These loaders have no empty-list check. The list is reported and stored
                        // as it is, and notifyAdReady caches its first element only when the list
                        // is non-empty.
                        data = new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(),adinfo.getEcpm());
                        // rener fills are always labelled pic, here and in notifyAdReady.
                        data.setAdType("pic");
                        callback.onAdLoaded(data, list);
                        loadedAds.put(ad_id, list);
                        notifyAdReady(index, callback);
                    }
                });
            } else {
                adLoader.loadExpressAd(activity, new AMExpressAdListener() {
                    @Override
                    public void onAdLoaded(List<AMExpressAd> list) {
                        AdData data;
                        data = new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(),adinfo.getEcpm());
                        data.setAdType("pic");
                        callback.onAdLoaded(data, list);
                        loadedAds.put(ad_id, list);
                        notifyAdReady(index, callback);
                    }

                    @Override
                    public void onAdLoadFail(AMError amError) {
                        callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()), amError.code+"");
                        loadAdAt(index + 1);
                    }
                });
            }
        } else if ("baidu".equals(adinfo.getProvider())) {
            // baidu: a new BaiduNativeManager is built for each request, and the app sid is set on
            // it before loadFeedAd.
            BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(activity, ad_id);
            mBaiduNativeManager.setAppSid("YOUR_BAIDU_APP_SID");
            RequestParameters requestParameters = (new RequestParameters.Builder()).downloadAppConfirmPolicy(1).build();

            mBaiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
                @Override
                public void onVideoDownloadSuccess() {

                }

                @Override
                public void onVideoDownloadFailed() {

                }

                @Override
                public void onNativeLoad(List<NativeResponse> nativeResponses) {
                    NativeResponse data = nativeResponses.get(0);
                    // VIDEO material is labelled vid; every other material is labelled pic.
                    String mediaType = data.getMaterialType() == NativeResponse.MaterialType.VIDEO ? "vid" : "pic";
                    AdData adData = new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm());
                    adData.setAdType(mediaType);
                    callback.onAdLoaded(adData, nativeResponses);
                    // Stored under the ad id for the baidu branch of notifyAdReady.
                    loadedAds.put(ad_id, nativeResponses);
                    notifyAdReady(index, callback);
                }

                @Override
                public void onNativeFail(int errorCode, String message) {
                    AdData adData = new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm());
                    callback.onAdError(adData, errorCode + "");
                    loadAdAt(index + 1);
                }

                // No fill is handled like a failure: the code is reported and the next slot is
                // tried.
                @Override
                public void onNoAd(int errorCode, String message) {
                    AdData adData = new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm());
                    callback.onAdError(adData, errorCode + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onLpClosed() {

                }
            });
        } else {
            // An unrecognised provider string is reported and skipped, so the pass carries on with
            // the next slot.
            callback.onAdError(new AdData(ad_id, adPriority, adinfo.getPosition(), adinfo.getProvider(), adinfo.getEcpm()), "unknown provider");
            loadAdAt(index + 1);
        }

    }

    /**
     * Video settings for rener slots: muted autoplay under policy 1, a detail page that is enabled
     * and muted, user controls, a cover image and a progress bar. A new config object is built on
     * every call.
     */
    public AMVideoConfigs getVideoConfigs() {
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
     * Turns the first ad that loadAdAt stored for this slot into a CacheAdBean at cache[index] and
     * reports it with onAdCached. It then saves the whole cache under "banner" in AdCacheManager.
     * A null or empty result caches nothing, but the save still runs. cache must already reach
     * index, which the padding in loadAdAt provides.
     */
    private void notifyAdReady(int index, AdListenerHolder.AdCallback callback) {
        // Guards against an index past adIds. adList is read at the same index, so both must keep
        // the same length.
        if (index > (adIds.length - 1)) {
            return;
        }
        AdListBean.ListBean adinfo = adList.get(index);
        int adPriority = adinfo.getPriority();
        String ad_id = adIds[index];
        if ("gdt".equals(adinfo.getProvider())) {
            // Unchecked cast. The gdt branch of loadAdAt stores a List<NativeUnifiedADData> under
            // this id, so the provider string must match the one that loaded it.
            List<NativeUnifiedADData> nativeUnifiedADDataList = (List<NativeUnifiedADData>) loadedAds.get(ad_id);
            if (nativeUnifiedADDataList != null && nativeUnifiedADDataList.size() > 0) {
                NativeUnifiedADData nativeUnifiedADData = nativeUnifiedADDataList.get(0);
                CacheAdBean<NativeUnifiedADData> nativeUnifiedADDataCacheAdBean = new CacheAdBean<>();
                nativeUnifiedADDataCacheAdBean.setData(nativeUnifiedADData);
                nativeUnifiedADDataCacheAdBean.setId(ad_id);
                nativeUnifiedADDataCacheAdBean.setAdPriority(adPriority);
                nativeUnifiedADDataCacheAdBean.setIndex(index);
                nativeUnifiedADDataCacheAdBean.setEcpm(adinfo.getEcpm());
                nativeUnifiedADDataCacheAdBean.setPosition(adinfo.getPosition());
                nativeUnifiedADDataCacheAdBean.setProvider(adinfo.getProvider());
                nativeUnifiedADDataCacheAdBean.setAdStartTime(startTime);
                int materiel_valid_time = adinfo.getMateriel_valid_time();
                // Expiry is now plus materiel_valid_time minutes. The 60L factor makes the product
                // a long, so a large minute count does not overflow int. Example: 60 minutes gives
                // now + 3,600,000 ms, after which showAd reports onAdExpired and loadAdAt requests
                // the slot again.
                nativeUnifiedADDataCacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                // Overwrites the slot, including any expired entry, at the same position as its
                // adList entry. showAd relies on this when it calls adList.get(index) for a cached
                // ad.
                cache.set(index, nativeUnifiedADDataCacheAdBean);
                AdData data = new AdData(ad_id, nativeUnifiedADData.getTitle(), nativeUnifiedADData.getDesc(), nativeUnifiedADData.getImgUrl(),
                        adPriority,
                        adinfo.getPosition(), adinfo.getProvider());
                data.setEcpm(adinfo.getEcpm());
                // gdt and ks cached events carry title, description and image. The csj, csj-m,
                // baidu and rener events carry only id, priority, position, provider and ecpm.
                callback.onAdCached(data);
            }
        } else if ("ks".equals(adinfo.getProvider())) {
            // Only the raw list was kept, so the image URL and title are recomputed with the same
            // rules loadAdAt used for its onAdLoaded data.
            List<KsNativeAd> ksNativeAdList = (List<KsNativeAd>) loadedAds.get(ad_id);
            if (ksNativeAdList != null && ksNativeAdList.size() > 0) {
                KsNativeAd ksNativeAd = ksNativeAdList.get(0);
                String imgUrl = "";
                String title = "";
                if (ksNativeAd.getMaterialType() == 1) {
                    imgUrl = ksNativeAd.getVideoUrl();
                } else {
                    List<KsImage> imageList = ksNativeAd.getImageList();
                    if (imageList.size() > 0) {
                        imgUrl = imageList.get(0).getImageUrl();
                    }
                }
                if (ksNativeAd.getInteractionType() == 1) {
                    title = ksNativeAd.getAppName();
                } else {
                    title = ksNativeAd.getProductName();
                }
                // Built field by field like the gdt entry. Only the data type differs, and showAd
                // casts it back to KsNativeAd.
                CacheAdBean<KsNativeAd> nativeUnifiedADDataCacheAdBean = new CacheAdBean<>();
                nativeUnifiedADDataCacheAdBean.setData(ksNativeAd);
                nativeUnifiedADDataCacheAdBean.setId(ad_id);
                nativeUnifiedADDataCacheAdBean.setAdPriority(adPriority);
                nativeUnifiedADDataCacheAdBean.setIndex(index);
                nativeUnifiedADDataCacheAdBean.setEcpm(adinfo.getEcpm());
                nativeUnifiedADDataCacheAdBean.setPosition(adinfo.getPosition());
                nativeUnifiedADDataCacheAdBean.setProvider(adinfo.getProvider());
                nativeUnifiedADDataCacheAdBean.setAdStartTime(startTime);
                int materiel_valid_time = adinfo.getMateriel_valid_time();
                nativeUnifiedADDataCacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                cache.set(index, nativeUnifiedADDataCacheAdBean);
                AdData data = new AdData(ad_id, title, ksNativeAd.getAdDescription(), imgUrl,
                        adPriority,
                        adinfo.getPosition(), adinfo.getProvider());
                data.setEcpm(adinfo.getEcpm());
                callback.onAdCached(data);
            }
        } else if ("csj".equals(adinfo.getProvider())) {
            // The list must be the List<TTNativeExpressAd> stored by the csj branch of loadAdAt.
            List<TTNativeExpressAd> list = (List<TTNativeExpressAd>) loadedAds.get(ad_id);
            if (list != null && list.size() > 0) {
                TTNativeExpressAd mTTAd = list.get(0);
                CacheAdBean<TTNativeExpressAd> nativeUnifiedADDataCacheAdBean = new CacheAdBean<>();
                nativeUnifiedADDataCacheAdBean.setData(mTTAd);
                nativeUnifiedADDataCacheAdBean.setId(ad_id);
                nativeUnifiedADDataCacheAdBean.setAdPriority(adPriority);
                nativeUnifiedADDataCacheAdBean.setIndex(index);
                nativeUnifiedADDataCacheAdBean.setEcpm(adinfo.getEcpm());
                nativeUnifiedADDataCacheAdBean.setPosition(adinfo.getPosition());
                nativeUnifiedADDataCacheAdBean.setProvider(adinfo.getProvider());
                nativeUnifiedADDataCacheAdBean.setAdStartTime(startTime);
                // csj, csj-m, baidu and rener entries also record the screen width in dp. gdt and
                // ks entries leave it unset.
                nativeUnifiedADDataCacheAdBean.setAdWidth((int) DensityUtils.getScreenWidthDp(activity));
                int materiel_valid_time = adinfo.getMateriel_valid_time();
                nativeUnifiedADDataCacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                cache.set(index, nativeUnifiedADDataCacheAdBean);
                AdData data = new AdData(ad_id,
                        adPriority,
                        adinfo.getPosition(), adinfo.getProvider());
                data.setEcpm(adinfo.getEcpm());
                callback.onAdCached(data);
            }
        } else if ("csj-m".equals(adinfo.getProvider())) {
            // The list must be the List<TTFeedAd> stored by the csj-m branch of loadAdAt.
            List<TTFeedAd> list = (List<TTFeedAd>) loadedAds.get(ad_id);
            if (list != null && list.size() > 0) {
                TTFeedAd mTTAd = list.get(0);
                CacheAdBean<TTFeedAd> nativeUnifiedADDataCacheAdBean = new CacheAdBean<>();
                nativeUnifiedADDataCacheAdBean.setData(mTTAd);
                nativeUnifiedADDataCacheAdBean.setId(ad_id);
                nativeUnifiedADDataCacheAdBean.setAdPriority(adPriority);
                nativeUnifiedADDataCacheAdBean.setIndex(index);
                nativeUnifiedADDataCacheAdBean.setEcpm(adinfo.getEcpm());
                nativeUnifiedADDataCacheAdBean.setPosition(adinfo.getPosition());
                nativeUnifiedADDataCacheAdBean.setProvider(adinfo.getProvider());
                nativeUnifiedADDataCacheAdBean.setAdStartTime(startTime);
                nativeUnifiedADDataCacheAdBean.setAdWidth((int) DensityUtils.getScreenWidthDp(activity));
                int materiel_valid_time = adinfo.getMateriel_valid_time();
                nativeUnifiedADDataCacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                cache.set(index, nativeUnifiedADDataCacheAdBean);
                AdData data = new AdData(ad_id,
                        adPriority,
                        adinfo.getPosition(), adinfo.getProvider());
                data.setEcpm(adinfo.getEcpm());
                callback.onAdCached(data);
            }
        } else if ("baidu".equals(adinfo.getProvider())) {
            // The list must be the List<NativeResponse> stored by the baidu branch of loadAdAt.
            List<NativeResponse> nativeUnifiedADDataList = (List<NativeResponse>) loadedAds.get(ad_id);
            if (nativeUnifiedADDataList != null && nativeUnifiedADDataList.size() > 0) {
                NativeResponse nativeUnifiedADData = nativeUnifiedADDataList.get(0);
                CacheAdBean<NativeResponse> nativeUnifiedADDataCacheAdBean = new CacheAdBean<>();
                nativeUnifiedADDataCacheAdBean.setData(nativeUnifiedADData);
                nativeUnifiedADDataCacheAdBean.setId(ad_id);
                nativeUnifiedADDataCacheAdBean.setEcpm(adinfo.getEcpm());
                nativeUnifiedADDataCacheAdBean.setAdPriority(adPriority);
                nativeUnifiedADDataCacheAdBean.setIndex(index);
                nativeUnifiedADDataCacheAdBean.setPosition(adinfo.getPosition());
                nativeUnifiedADDataCacheAdBean.setProvider(adinfo.getProvider());
                nativeUnifiedADDataCacheAdBean.setAdStartTime(startTime);
                nativeUnifiedADDataCacheAdBean.setAdWidth((int) DensityUtils.getScreenWidthDp(activity));
                int materiel_valid_time = adinfo.getMateriel_valid_time();
                nativeUnifiedADDataCacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                cache.set(index, nativeUnifiedADDataCacheAdBean);
                AdData data = new AdData(ad_id,
                        adPriority,
                        adinfo.getPosition(), adinfo.getProvider());
                // baidu takes adType from the material type, rener always reports pic, and the
                // other branches leave adType unset on the cached event.
                if (nativeUnifiedADData.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                    data.setAdType("vid");
                } else {
                    data.setAdType("pic");
                }
                data.setEcpm(adinfo.getEcpm());
                callback.onAdCached(data);
            }
        } else if ("rener".equals(adinfo.getProvider())) {
            // A rener list holds either AMNativeAd or AMExpressAd depending on rendering_type. The
            // element is therefore cached as Object, and showAd tells the two apart with
            // instanceof.
            List<Object> list = (List<Object>) loadedAds.get(ad_id);
            if (list != null && list.size() > 0) {
                Object o = list.get(0);

                CacheAdBean<Object> nativeUnifiedADDataCacheAdBean = new CacheAdBean<>();
                nativeUnifiedADDataCacheAdBean.setData(o);
                nativeUnifiedADDataCacheAdBean.setId(ad_id);
                nativeUnifiedADDataCacheAdBean.setEcpm(adinfo.getEcpm());
                nativeUnifiedADDataCacheAdBean.setAdPriority(adPriority);
                nativeUnifiedADDataCacheAdBean.setIndex(index);
                nativeUnifiedADDataCacheAdBean.setPosition(adinfo.getPosition());
                nativeUnifiedADDataCacheAdBean.setProvider(adinfo.getProvider());
                nativeUnifiedADDataCacheAdBean.setAdStartTime(startTime);
                nativeUnifiedADDataCacheAdBean.setAdWidth((int) DensityUtils.getScreenWidthDp(activity));
                int materiel_valid_time = adinfo.getMateriel_valid_time();
                nativeUnifiedADDataCacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                cache.set(index, nativeUnifiedADDataCacheAdBean);
                AdData data = new AdData(ad_id,
                        adPriority,
                        adinfo.getPosition(), adinfo.getProvider());
                data.setAdType("pic");
                data.setEcpm(adinfo.getEcpm());
                callback.onAdCached(data);
            }
        }
        // Runs after every branch, even when nothing was cached, handing AdCacheManager this
        // object's current list under "banner".
        AdCacheManager.getInstance().putAds("banner", cache);
    }

    /**
     * 开始加载
     */
    public void startLoading(BannerCallback callback) {
        // Stores the callback before any request, because the SDK callbacks read the field. The
        // cache is fetched from AdCacheManager only when this object has none yet; after showAd it
        // is the list showAd was given. loadedAds is replaced so results from an earlier pass are
        // not reused, and setAdList must already have run.
        this.callback = callback;
        if (cache == null) {
            cache = AdCacheManager.getInstance().getAds("banner");
        }
        loadedAds = new HashMap<>();
        loadAdAt(0);
    }

    /**
     * Decides whether a cached ad priced at ecpm may be shown against the gdt ad held in gdtAd;
     * true means show it. With no gdtAd, or when either price cannot be read, the cached ad wins.
     * If gdtAd bids strictly more, the cached ad is held back and false is returned. Otherwise
     * gdtAd gets a loss notice and onBiddingLoss is raised. Example: "300" against 450 gives
     * false; "450" against 450 gives true with a loss notice.
     */
    private boolean resolveBidding(String ecpm) {
        // No competing gdt ad, so the cached ad may show. showAd clears gdtAd before its bidding
        // checks, so they end here.
        if (gdtAd == null) {
            return true;
        }
        int winnerPrices;
        int ecpm1;
        try {
            // A non-numeric ecpm, or an exception from getECPM, lands in the catch and lets the
            // cached ad show.
            winnerPrices = Integer.parseInt(ecpm);
            ecpm1 = gdtAd.getECPM();
        } catch (Exception e) {
            return true;
        }
        // The result takes id, priority, position and provider from biddingBean, the bidding slot
        // recorded by setAdList, and takes the creative and price from gdtAd.
        AdData data = new AdData(biddingBean.getAd_id(), gdtAd.getTitle(), gdtAd.getDesc(),
                gdtAd.getImgUrl(), biddingBean.getPriority(), biddingBean.getPosition(), biddingBean.getProvider());
        data.setAeIdTime(startTime);
        data.setEcpm(gdtAd.getECPM() + "");
        // bidtype is "bidding" for a slot with bidding 2 and "pd" otherwise.
        data.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
        Map<String, Object> biddingResult = new HashMap<>();
        // Strict comparison, so a tie goes to the cached ad.
        if (ecpm1 > winnerPrices) {
            // 3s后如果广告没显示则触发回调
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing) {
                        return;
                    }
                    callback.onAdShowTimeout(new AdData(""), "");
                }
            }, 3000);
            return false;
        }
        // 竞败通知
        biddingResult.put("lossReason", 1);
        // The loss notice sends only these two fixed entries; the winning price is not part of the
        // map.
        biddingResult.put("adnId", "2");
        gdtAd.sendLossNotification(biddingResult);
        callback.onBiddingLoss(data);
        return true;
    }

    /**
     * A non-empty list is kept by reference, and its ids are copied into adIds in the same order.
     * The last entry with bidding 2 becomes biddingBean, which keeps its old value when the new
     * list has none. A null or empty list is replaced by one default gdt slot at position banner
     * with a 60-minute material lifetime, so the waterfall has at least one slot.
     */
    public void setAdList(List<AdListBean.ListBean> adList) {
        if (adList != null && adList.size() > 0) {
            this.adIds = new String[adList.size()];
            this.adList = adList;
            for (int i = 0; i < adList.size(); i++) {
                if (adList.get(i).getBidding() == 2) {
                    biddingBean = adList.get(i);
                }
                this.adIds[i] = adList.get(i).getAd_id();
            }
        } else {
            // The fallback slot sets no priority, ecpm or bidding, so those fields keep the bean's
            // defaults.
            this.adList = new ArrayList<>();
            AdListBean.ListBean adinfo = new AdListBean.ListBean();
            adinfo.setProvider("gdt");
            adinfo.setPosition("banner");
            adinfo.setAd_id("YOUR_GDT_POS_ID");
            adinfo.setMateriel_valid_time(60);
            this.adIds = new String[]{"YOUR_GDT_POS_ID"};
            this.adList.add(adinfo);
        }
    }

    /**
     * Applies only to CacheAdBeans created after the call; entries already cached keep their own
     * start time.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Set once an ad is placed in the container and cleared at the start of each showAd. While it
     * is true, showAd leaves cached gdt, ks, csj and csj-m ads in the cache and only records their
     * priority.
     */
    private boolean isShowing;
    /**
     * Smallest priority value among the cached ads that showAd passed over while the container was
     * busy. It starts at 0 and is only ever lowered.
     */
    private int shownPriority;
    /**
     * View from the latest showAd; resolveBidding posts its timeout check on it.
     */
    private ViewGroup container;
    /**
     * Renderer of the gdt ad being shown; each gdt show replaces it.
     */
    private GdtHalfScreenNativeAdView2 gdtRenderer;
    /**
     * gdt ad currently shown. showAd destroys it before choosing anything else, and resolveBidding
     * compares prices against it.
     */
    private NativeUnifiedADData gdtAd;
    /**
     * Slot with bidding 2 recorded by setAdList. resolveBidding reports its results under this
     * slot's id, priority, position and provider.
     */
    private AdListBean.ListBean biddingBean;
    /**
     * Key of the last reported show: cached start time and id joined as text, so 1000 and "abc"
     * give "1000abc". A show callback that produces the same key returns early, so repeated
     * exposures of one cached ad are reported once. The field is shared by all providers and
     * calls.
     */
    private String lastShownKey = "";


    /**
     * Shows the highest-eCPM unexpired ad from list in decorView, then starts a refill. In order
     * it cancels the picture timer, releases the shown gdt ad, adopts list as the cache, reports
     * and clears expired entries while picking the best one, sizes the container unless
     * haveBindView, renders the ad through its SDK, clears that slot and calls startLoading. It is
     * synchronized, so two showAd calls on one object run one at a time.
     */
    synchronized public void showAd(List<CacheAdBean> list, ViewGroup decorView, boolean haveBindView, BannerCallback callback) {
        this.callback = callback;
        this.container = decorView;
        // Cancels the 5-second picture timer of an earlier csj or csj-m show, so it cannot report
        // onAdFinish while the new ad is up.
        if (this.timerDisposable != null) {
            this.timerDisposable.dispose();
        }
        // The ad shown by a previous call is replaced by this one, so the container is free again.
        isShowing = false;
        // Releases the previous gdt ad. With gdtAd cleared here, resolveBidding finds no
        // competitor during this call.
        if (this.gdtAd != null) {
            this.gdtAd.destroy();
            this.gdtAd = null;
        }
        // The given list becomes the working cache. Entries are nulled in place when they expire
        // or are shown, and the startLoading call at the end refills this same list.
        this.cache = list;
        int cachedShowAdIndex = -1;
        // Best eCPM so far, starting at -2. Only integer ecpm strings take part, an ecpm of -2 or
        // lower is never picked, and the strict > keeps the earliest slot on ties. Example: "120",
        // "abc", "300", "300" pick index 2.
        final int[] maxPrices = {-2};
        for (int j = 0; j < cache.size(); j++) {
            CacheAdBean<Object> tempCache = cache.get(j);
            if (tempCache != null) {
                long cacheTime = tempCache.getValidTime();
                // An entry counts as expired once the clock reaches validTime. It is reported with
                // its own cached data and then cleared, so loadAdAt will request the slot again.
                if (System.currentTimeMillis() >= cacheTime) {
                    AdData data = new AdData(tempCache.getId(), tempCache.getAdPriority(),
                            tempCache.getPosition(),
                            tempCache.getProvider());
                    data.setAeIdTime(tempCache.getAdStartTime());
                    data.setEcpm(tempCache.getEcpm());
                    callback.onAdExpired(data);
                    cache.set(j, null);
                } else {
                    String ecpm = tempCache.getEcpm();
                    String ad_id = tempCache.getId();
                    if (MediaUtils.isInt(ecpm)) {
                        int ecpmInt = Integer.parseInt(ecpm);
                        if (ecpmInt > maxPrices[0]) {
                            cachedShowAdIndex = j;
                            maxPrices[0] = ecpmInt;
                            // bestAdId follows the running winner and ends as the chosen id. When
                            // no entry qualifies, it keeps the value from an earlier call.
                            bestAdId = ad_id;
                        }
                    }
                }
            }
        }

        LogUtil.logError(TAG, "cachedShowAdIndex:" + cachedShowAdIndex);
        // With no candidate, the container is left as it is and only the refill pass runs.
        if (cachedShowAdIndex != -1) {
            final CacheAdBean<Object> nativeUnifiedADDataCacheAdBean = cache.get(cachedShowAdIndex);
            final String ad_id = nativeUnifiedADDataCacheAdBean.getId();
            final int adPriority = nativeUnifiedADDataCacheAdBean.getAdPriority();
            final String ecpm = nativeUnifiedADDataCacheAdBean.getEcpm();
            final int index = cachedShowAdIndex;
            // Cache and adList must line up by index, since notifyAdReady stores each entry at its
            // slot index.
            final AdListBean.ListBean listBean = adList.get(index);
            this.bestAdId = ad_id;
            // Unless the caller has already laid out decorView, it is sized here. The width is the
            // screen width less 32 dp; csj and csj-m wrap their height, and the others use 16:9.
            // Example: a width of 1000 px gives 1000 * 9 / 16 = 562 px with integer division.
            if (!haveBindView) {
                ViewGroup.LayoutParams layoutParams = decorView.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(16 * 2);
                if ("csj-m".equals(listBean.getProvider()) || "csj".equals(listBean.getProvider())) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.height = layoutParams.width * 9 / 16;
                }
                LogUtil.logError(TAG, "layoutParams.height:" + layoutParams.height);
                decorView.setLayoutParams(layoutParams);
                decorView.setVisibility(View.VISIBLE);
            }
            LogUtil.logError(TAG, "nativeUnifiedADDataCacheAdBean.getProvider():" + nativeUnifiedADDataCacheAdBean.getProvider());
            // gdt: shown only when the container is free and resolveBidding allows it. On success
            // the slot is cleared, so the ad cannot be shown twice or reported as expired later.
            if ("gdt".equals(nativeUnifiedADDataCacheAdBean.getProvider())) {
                final NativeUnifiedADData nativeUnifiedADData = (NativeUnifiedADData) nativeUnifiedADDataCacheAdBean.getData();
                if (!isShowing && decorView != null) {
                    if (resolveBidding(ecpm)) {
                        // Kept in gdtAd so the next showAd can destroy it and the wrapper
                        // callbacks can read its title, description and image.
                        this.gdtAd = nativeUnifiedADData;
                        isShowing = true;
                        gdtRenderer = new GdtHalfScreenNativeAdView2();
                        cache.set(index, null);
                        String mediaType = "pic";
                        if (gdtAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            mediaType = "vid";
                        }
                        final String finalMediaType = mediaType;
                        // The renderer's events are wrapped again with this ad's cached id,
                        // priority, position and provider, plus the slot's configured ecpm. Events
                        // with empty bodies here are not passed on.
                        gdtRenderer.render(gdtAd, decorView, new BannerCallback() {
                            @Override
                            public void onVideoStart() {
                                callback.onVideoStart();
                            }

                            @Override
                            public void onAdDislike(AdData data) {
                                AdData adData = new AdData(ad_id, gdtAd.getTitle(), gdtAd.getDesc(),
                                        gdtAd.getImgUrl(), adPriority, nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setAdType(finalMediaType);
                                callback.onAdDislike(adData);
                            }

                            @Override
                            public void onAdFinish(AdData data) {
                                AdData adData = new AdData(ad_id, gdtAd.getTitle(), gdtAd.getDesc(),
                                        gdtAd.getImgUrl(), adPriority, nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setAdType(finalMediaType);
                                callback.onAdFinish(adData);
                            }

                            @Override
                            public void onAdShow(AdData data) {
                                AdData adData = new AdData(ad_id, gdtAd.getTitle(), gdtAd.getDesc(),
                                        gdtAd.getImgUrl(), adPriority, nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider());
                                // Of the wrapped events, only the show event carries the cached
                                // load start time as aeIdTime.
                                adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setAdType(finalMediaType);
                                callback.onAdShow(adData);
                            }

                            @Override
                            public void onAdClick(AdData data) {
                                AdData adData = new AdData(ad_id, gdtAd.getTitle(), gdtAd.getDesc(),
                                        gdtAd.getImgUrl(), adPriority, nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setAdType(finalMediaType);
                                callback.onAdClick(adData);
                            }

                            @Override
                            public void onAdCached(AdData data) {
                            }

                            @Override
                            public void onAdUpdated(AdData data) {
                            }

                            @Override
                            public void onBiddingLoss(AdData data) {
                            }

                            @Override
                            public void onAdError(AdData data, String msg) {
                            }

                            @Override
                            public void onAdRequest(AdData data) {
                            }

                            @Override
                            public void onAdExpired(AdData data) {
                            }

                            @Override
                            public void onAdLoaded(AdData data, List<?> ads) {
                            }

                            @Override
                            public void onAdShowTimeout(AdData data, String msg) {
                            }
                        });
                    }
                } else {
                    // While the container is busy, a still-valid gdt ad only lowers shownPriority
                    // and stays in the cache.
                    if (nativeUnifiedADData.isValid()) {
                        // 如果当前显示的广告优先级小于缓存中的广告，记录该优先级
                        if (shownPriority > adPriority) {
                            shownPriority = adPriority;
                        }
                    }
                }
            } else if ("ks".equals(nativeUnifiedADDataCacheAdBean.getProvider())) {
                // ks: same flow as gdt, rendered by FeedAdBinder. Image URL, title and media type
                // are recomputed with the rules used in loadAdAt.
                final KsNativeAd ksNativeAd = (KsNativeAd) nativeUnifiedADDataCacheAdBean.getData();
                if (!isShowing && decorView != null) {
                    if (resolveBidding(ecpm)) {
                        isShowing = true;
                        cache.set(index, null);
                        ksRenderer = new FeedAdBinder();
                        String media = "vid";
                        String imgUrl = "";
                        if (ksNativeAd.getMaterialType() == 1) {
                            imgUrl = ksNativeAd.getVideoUrl();
                        } else {
                            List<KsImage> imageList = ksNativeAd.getImageList();
                            if (imageList.size() > 0) {
                                imgUrl = imageList.get(0).getImageUrl();
                            }
                        }
                        String title = "";
                        if (ksNativeAd.getInteractionType() == 1) {
                            title = ksNativeAd.getAppName();
                        } else {
                            title = ksNativeAd.getProductName();
                        }
                        if (ksNativeAd.getMaterialType() == 1) {
                            media = "vid";
                        } else {
                            media = "pic";
                        }
                        final String finalImgUrl = imgUrl;
                        final String finalTitle = title;
                        final String finalMedia = media;
                        // Every forwarded event carries the recomputed title and image together
                        // with the ad's own description.
                        ksRenderer.render(ksNativeAd, decorView, new BannerCallback() {
                            @Override
                            public void onVideoStart() {
                                callback.onVideoStart();
                            }

                            @Override
                            public void onAdDislike(AdData data) {
                                AdData adData = new AdData(ad_id, finalTitle, ksNativeAd.getAdDescription(), finalImgUrl,
                                        adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setAdType(finalMedia);
                                callback.onAdDislike(adData);
                            }

                            @Override
                            public void onAdFinish(AdData data) {
                                AdData adData = new AdData(ad_id, finalTitle, ksNativeAd.getAdDescription(), finalImgUrl,
                                        adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setAdType(finalMedia);
                                callback.onAdFinish(adData);
                            }

                            @Override
                            public void onAdShow(AdData data) {
                                AdData adData = new AdData(ad_id, finalTitle, ksNativeAd.getAdDescription(), finalImgUrl,
                                        adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider());
                                adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setAdType(finalMedia);
                                callback.onAdShow(adData);
                            }

                            @Override
                            public void onAdClick(AdData data) {
                                AdData adData = new AdData(ad_id, finalTitle, ksNativeAd.getAdDescription(), finalImgUrl,
                                        adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setAdType(finalMedia);
                                callback.onAdClick(adData);
                            }

                            @Override
                            public void onAdCached(AdData data) {
                            }

                            @Override
                            public void onAdUpdated(AdData data) {
                            }

                            @Override
                            public void onBiddingLoss(AdData data) {
                            }

                            @Override
                            public void onAdError(AdData data, String msg) {
                            }

                            @Override
                            public void onAdRequest(AdData data) {
                            }

                            @Override
                            public void onAdExpired(AdData data) {
                            }

                            @Override
                            public void onAdLoaded(AdData data, List<?> ads) {
                            }

                            @Override
                            public void onAdShowTimeout(AdData data, String msg) {
                            }
                        });
                    }
                } else {
                    // 如果当前显示的广告优先级小于缓存中的广告，记录该优先级
                    if (shownPriority > adPriority) {
                        shownPriority = adPriority;
                    }
                }
            } else if ("csj".equals(nativeUnifiedADDataCacheAdBean.getProvider())) {
                // csj: express ad that the SDK renders into its own view, which is added to the
                // container once rendering succeeds.
                final TTNativeExpressAd mTTAd = (TTNativeExpressAd) nativeUnifiedADDataCacheAdBean.getData();
                if (!isShowing && decorView != null) {
                    if (resolveBidding(ecpm)) {
                        isShowing = true;
                        String imgType = "pic";
                        if (mTTAd.getImageMode() == 5 || mTTAd.getImageMode() == 15) {
                            imgType = "vid";
                        }
                        // The slot is cleared before the listeners are attached, so the ad counts
                        // as used even if rendering later fails.
                        cache.set(index, null);
                        final String finalImgType = imgType;
                        // Video ads report onAdFinish on completion or on a video error. Picture
                        // ads have no end event, so a 5-second timer on the main thread reports
                        // onAdFinish for them instead.
                        if (mTTAd.getImageMode() == 5 || mTTAd.getImageMode() == 15) {
                            mTTAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                                @Override
                                public void onVideoLoad() {

                                }

                                @Override
                                public void onVideoError(int errorCode, int extraCode) {
                                    callback.onAdFinish(new AdData(ad_id, adPriority,
                                            nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm()));
                                }

                                @Override
                                public void onVideoAdStartPlay() {
                                    callback.onVideoStart();
                                }

                                @Override
                                public void onVideoAdPaused() {

                                }

                                @Override
                                public void onVideoAdContinuePlay() {

                                }

                                @Override
                                public void onProgressUpdate(long current, long duration) {

                                }

                                @Override
                                public void onVideoAdComplete() {
                                    callback.onAdFinish(new AdData(ad_id, adPriority,
                                            nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm()));
                                }

                                @Override
                                public void onClickRetry() {

                                }
                            });
                        } else {
                            // Kept in the static timerDisposable so the next showAd can cancel it.
                            timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                                   @Override
                                                   public void accept(Long aLong) throws Exception {
                                                       LogUtil.logError(TAG, "Observable-id " + ad_id);
                                                       callback.onAdFinish(new AdData(ad_id, adPriority,
                                                               nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm()));
                                                   }
                                               }
                                    );
                        }
                        // A dislike choice is reported as onAdDislike with the slot's configured
                        // ecpm; the chosen position and value are not passed on.
                        mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                AdData adData = new AdData(ad_id, adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm());
                                adData.setAdType(finalImgType);
                                callback.onAdDislike(adData);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onShow() {

                            }
                        });

                        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                AdData adData = new AdData(ad_id, adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm());
                                adData.setAdType(finalImgType);
                                callback.onAdClick(adData);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                // Repeated show callbacks for the same cached ad are dropped by
                                // the lastShownKey check.
                                if (lastShownKey.equals(nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId())){
                                    return;
                                }
                                lastShownKey = nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId();
                                AdData adData = new AdData(ad_id, adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm());
                                adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                                adData.setAdType(finalImgType);
                                callback.onAdShow(adData);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {

                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                // The rendered view is detached from any former parent before the
                                // container is emptied and the view added, because an Android view
                                // can have only one parent.
                                final View expressAdView = mTTAd.getExpressAdView();
                                DensityUtils.removeFromParent(expressAdView);
                                decorView.removeAllViews();
                                decorView.addView(expressAdView);
                            }
                        });
                        // Rendering starts only after every listener is attached, so
                        // onRenderSuccess reaches the listener that inserts the view.
                        mTTAd.render();
                    }
                } else {
                    // 如果当前显示的广告优先级小于缓存中的广告，记录该优先级
                    if (shownPriority > adPriority) {
                        shownPriority = adPriority;
                    }
                }
            } else if ("csj-m".equals(nativeUnifiedADDataCacheAdBean.getProvider())) {
                // csj-m: feed ad rendered through MediationExpressRenderListener. Otherwise it is
                // handled like csj, including the 5-second timer for pictures.
                final TTFeedAd mTTAd = (TTFeedAd) nativeUnifiedADDataCacheAdBean.getData();
                if (!isShowing && decorView != null) {
                    if (resolveBidding(ecpm)) {
                        isShowing = true;
                        cache.set(index, null);
                        String imgType = "pic";
                        if (mTTAd.getImageMode() == 5 || mTTAd.getImageMode() == 15) {
                            imgType = "vid";
                        }
                        final String finalImgType = imgType;
                        // Same image-mode test as in loadAdAt decides between video listeners and
                        // the timer.
                        if (mTTAd.getImageMode() == 5 || mTTAd.getImageMode() == 15) {
                            mTTAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                                @Override
                                public void onVideoLoad(TTFeedAd ttFeedAd) {

                                }

                                @Override
                                public void onVideoError(int errorCode, int extraCode) {
                                    callback.onAdFinish(new AdData(ad_id, adPriority,
                                            nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm()));
                                }

                                @Override
                                public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                                    callback.onVideoStart();
                                }

                                @Override
                                public void onVideoAdPaused(TTFeedAd ttFeedAd) {

                                }

                                @Override
                                public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {

                                }

                                @Override
                                public void onProgressUpdate(long current, long duration) {

                                }

                                @Override
                                public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                                    callback.onAdFinish(new AdData(ad_id, adPriority,
                                            nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm()));
                                }

                            });
                        } else {
                            // Shares the static timerDisposable with csj, so only the latest
                            // picture timer can be cancelled by the next showAd.
                            timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                                   @Override
                                                   public void accept(Long aLong) throws Exception {
                                                       LogUtil.logError(TAG, "Observable-id " + ad_id);
                                                       callback.onAdFinish(new AdData(ad_id, adPriority,
                                                               nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm()));
                                                   }
                                               }
                                    );
                        }
                        mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                AdData adData = new AdData(ad_id, adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm());
                                adData.setAdType(finalImgType);
                                callback.onAdDislike(adData);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onShow() {

                            }
                        });

                        mTTAd.setExpressRenderListener(new MediationExpressRenderListener() {
                            @Override
                            public void onAdClick() {
                                AdData adData = new AdData(ad_id, adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm());
                                adData.setAdType(finalImgType);
                                callback.onAdClick(adData);
                            }

                            @Override
                            public void onAdShow() {
                                // Same lastShownKey check as csj, so one cached ad is reported as
                                // shown once.
                                if (lastShownKey.equals(nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId())){
                                    return;
                                }

                                lastShownKey = nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId();
                                AdData adData = new AdData(ad_id, adPriority,
                                        nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), listBean.getEcpm());
                                adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                                adData.setAdType(finalImgType);
                                callback.onAdShow(adData);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                LogUtil.logError(TAG, "onRenderFail");
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                                // getAdView supplies the rendered view, which replaces whatever
                                // the container held.
                                final View expressAdView = mTTAd.getAdView();
                                decorView.removeAllViews();
                                decorView.addView(expressAdView);
                            }
                        });
                        // Called after the render listener is set, so onRenderSuccess can place
                        // the view.
                        mTTAd.render();
                    }
                } else {
                    // 如果当前显示的广告优先级小于缓存中的广告，记录该优先级
                    if (shownPriority > adPriority) {
                        shownPriority = adPriority;
                    }
                }
            } else if ("rener".equals(nativeUnifiedADDataCacheAdBean.getProvider())) {
                // rener: no bidding or isShowing check. Any non-null cached object is shown, its
                // slot is cleared and the container is made visible.
                Object data = nativeUnifiedADDataCacheAdBean.getData();
                if (data != null) {
                    isShowing = true;
                    decorView.setVisibility(View.VISIBLE);
                    cache.set(index, null);
                    // One AdData instance is shared by every event of this ad. Its aeIdTime starts
                    // as this provider's startTime, and the show callbacks overwrite it with the
                    // cached start time.
                    AdData adData = new AdData(ad_id, listBean.getPriority(), listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                    adData.setAeIdTime(startTime);
                    // rendering_type 1 cached an AMNativeAd, which is bound into
                    // BannerNativeAdView; other types cached an AMExpressAd.
                    if (data instanceof AMNativeAd) {
                        AMNativeAd nativeAd = (AMNativeAd) data;
                        new BannerNativeAdView().bindView(nativeAd, decorView, new AdEventListener() {
                            @Override
                            public void onAdReady(AdData data) {
                                callback.onAdDislike(adData);
                            }

                            @Override
                            public void onAdShow2(AdData data) {
                                // Same once-per-ad show rule as the other providers.
                                if (lastShownKey.equals(nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId())){
                                    return;
                                }
                                lastShownKey = nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId();
                                adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                                callback.onAdShow(adData);
                            }

                            @Override
                            public void onAdClick2(AdData data) {
                                callback.onAdClick(adData);
                            }

                            @Override
                            public void onAdClose2(AdData data) {

                            }

                            @Override
                            public void onAdSkip2(AdData data) {

                            }

                            @Override
                            public void onAdError2(AdData data, String msg) {
                                callback.onAdError(adData, msg);
                            }

                            @Override
                            public void onAdListLoaded(AdData data, List<?> nativeAds) {

                            }

                            @Override
                            public void onCountdownFinish(AdData data) {
                                // The end of the native view's countdown is reported as
                                // onAdFinish.
                                callback.onAdFinish(adData);
                            }

                            @Override
                            public void onAdStatusChanged(AdData data, String status) {

                            }
                        });

                    } else if (data instanceof AMExpressAd) {
                        AMExpressAd nativeAd = (AMExpressAd) data;
                        nativeAd.setInteractionListener(new AMExpressInteractionListener() {
                            @Override
                            public void onRenderSuccess(AMExpressAd amExpressAd) {
                            }

                            @Override
                            public void onRenderFail(AMExpressAd amExpressAd) {
                            }

                            @Override
                            public void onAdExposed(AMExpressAd amExpressAd) {
                                // Exposure is reported as onAdShow once per cached ad, through the
                                // lastShownKey check.
                                if (lastShownKey.equals(nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId())){
                                    return;
                                }
                                lastShownKey = nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId();
                                adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                                callback.onAdShow(adData);
                            }

                            @Override
                            public void onAdClicked(AMExpressAd amExpressAd) {
                                callback.onAdClick(adData);
                            }

                            @Override
                            public void onAdClosed(AMExpressAd amExpressAd) {
                                // Closing the express ad is reported as onAdFinish.
                                callback.onAdFinish(adData);
                            }

                            @Override
                            public void onAdError(AMError amError) {
                                callback.onAdError(adData, amError.code + "");
                            }

                            @Override
                            public void onADLeftApplication(AMExpressAd amExpressAd) {

                            }

                            @Override
                            public void onADCloseOverlay(AMExpressAd amExpressAd) {

                            }

                            @Override
                            public void onADOpenOverlay(AMExpressAd amExpressAd) {

                            }
                        });
                        // The view is taken right after render() and placed at once, without
                        // waiting for onRenderSuccess; it is detached from any former parent
                        // first.
                        nativeAd.render();
                        View expressAdView = nativeAd.getView();
                        DensityUtils.removeFromParent(expressAdView);
                        decorView.removeAllViews();
                        decorView.addView(expressAdView);
                    }
                }
            } else if ("baidu".equals(nativeUnifiedADDataCacheAdBean.getProvider())) {
                // baidu: like rener, there is no bidding or isShowing check. BaiduFeedAd binds the
                // response, and its events carry the cached ecpm rather than the slot's configured
                // one.
                Object data = nativeUnifiedADDataCacheAdBean.getData();
                if (data != null) {
                    isShowing = true;
                    decorView.setVisibility(View.VISIBLE);
                    cache.set(index, null);
                    NativeResponse loader = (NativeResponse) data;
                    String mediaType = loader.getMaterialType() == NativeResponse.MaterialType.VIDEO ? "vid" : "pic";
                    final String finalMediaType = mediaType;
                    new BaiduFeedAd().bindAd(loader, decorView, new BannerCallback() {
                        @Override
                        public void onVideoStart() {
                            callback.onVideoStart();
                        }

                        @Override
                        public void onAdCached(AdData data) {
                            // onAdCached from BaiduFeedAd is forwarded here, while the gdt and ks
                            // wrappers leave it out.
                            AdData adData = new AdData(ad_id, adPriority,
                                    nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), nativeUnifiedADDataCacheAdBean.getEcpm());
                            adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                            adData.setAdType(finalMediaType);
                            callback.onAdCached(adData);
                        }

                        @Override
                        public void onAdDislike(AdData data) {
                            AdData adData = new AdData(ad_id, adPriority,
                                    nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), nativeUnifiedADDataCacheAdBean.getEcpm());
                            adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                            adData.setAdType(finalMediaType);
                            callback.onAdDislike(adData);
                        }

                        @Override
                        public void onAdFinish(AdData data) {
                            AdData adData = new AdData(ad_id, adPriority,
                                    nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), nativeUnifiedADDataCacheAdBean.getEcpm());
                            adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                            adData.setAdType(finalMediaType);
                            callback.onAdFinish(adData);
                        }

                        @Override
                        public void onAdShow(AdData data) {
                            // Same once-per-ad show rule, keyed on the cached start time and id.
                            if (lastShownKey.equals(nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId())){
                                return;
                            }
                            lastShownKey = nativeUnifiedADDataCacheAdBean.getAdStartTime() + nativeUnifiedADDataCacheAdBean.getId();
                            AdData adData = new AdData(ad_id, adPriority,
                                    nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), nativeUnifiedADDataCacheAdBean.getEcpm());
                            adData.setAeIdTime(nativeUnifiedADDataCacheAdBean.getAdStartTime());
                            adData.setAdType(finalMediaType);
                            callback.onAdShow(adData);
                        }

                        @Override
                        public void onAdClick(AdData data) {
                            AdData adData = new AdData(ad_id, adPriority,
                                    nativeUnifiedADDataCacheAdBean.getPosition(), nativeUnifiedADDataCacheAdBean.getProvider(), nativeUnifiedADDataCacheAdBean.getEcpm());
                            callback.onAdClick(adData);
                        }

                        @Override
                        public void onAdUpdated(AdData data) {
                        }

                        @Override
                        public void onBiddingLoss(AdData data) {
                        }

                        @Override
                        public void onAdError(AdData data, String msg) {
                        }

                        @Override
                        public void onAdRequest(AdData data) {
                        }

                        @Override
                        public void onAdExpired(AdData data) {
                        }

                        @Override
                        public void onAdLoaded(AdData data, List<?> ads) {
                        }

                        @Override
                        public void onAdShowTimeout(AdData data, String msg) {
                        }
                    });
                }
            }
        }
        // The refill runs after every showAd, with or without a shown ad. A shown slot is now
        // null, but its id equals bestAdId, so loadAdAt skips it and carries on with the later
        // slots.
        startLoading(callback);
    }

    /**
     * Adds onVideoStart to the shared ad callback; showAd forwards it when a shown video ad starts
     * playing.
     */
    public interface BannerCallback extends AdListenerHolder.AdCallback {
        void onVideoStart();
    }


    /**
     * Timer that ends a shown csj or csj-m picture ad after 5 seconds. Being static, it is shared
     * by every instance, so any showAd cancels the pending timer no matter which instance started
     * it.
     */
    private static Disposable timerDisposable;

}
