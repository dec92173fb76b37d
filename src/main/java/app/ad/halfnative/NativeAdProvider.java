/*
 * Fills a pause-position ad carousel from the provider keys "gdt", "ks", "csj" and "csj-m",
 * reusing unexpired per-slot results that AdCacheManager stores under the key "pause". setAdList
 * must run first, because it sets the ordered slot list and the matching adIds array, and every
 * other method indexes both by slot. loadAds first shows up to three cached ads in the Banner. If
 * that works, it refills the used slots one at a time through loadCachedAds and loadAdAt.
 * Otherwise it requests every slot at once and waits in triggerTimeout until each slot has
 * answered or forceTimeout fills the map. Loaded lists are written back per slot with an expiry
 * time, and filterByPriority decides whether a single video takes the place of the image carousel.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.CacheAdBean;
import com.cydarex.qkvideo.ui.banner.AdPauseImageAdapter;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import app.ad.feed.AdEventListener;
import app.ad.feed.AdSdkInitializer;
import app.ad.feed.CountdownNativeAdRenderer;
import app.model.FlagHolder;
import app.util.AdCacheManager;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

// 加载暂停位原生广告并在 Banner 中轮播
@Deprecated
public class NativeAdProvider {
    /**
     * Log tag used by the width and timeout diagnostics.
     */
    private static final String TAG = "GDTNativeAdProvider";
    private final Activity activity;
    /**
     * Id of the last cached slot put into the banner during loadAds, or empty. Both loading paths
     * skip requesting this id again, so the slot still on screen is not reloaded.
     */
    private String lastAdId;

    /**
     * Used here only behind null checks; pause, resume and destroy3 forward to it when it is set.
     */
    private CountdownNativeAdRenderer adController;
    private NativeUnifiedAD gdtAd;
    /**
     * Destroyed and cleared at the start of each loadAds and destroyed in destroy3; pause only
     * acts on it when it is non-null and of the video pattern.
     */
    private NativeUnifiedADData gdtAdData;
    /**
     * Shared by the cache scan and the sequential loader. 0 means no image ad has been taken yet
     * and 1 means one has; after that, video entries are skipped in the scan and no longer end the
     * sequential chain. Only loadCachedAds resets it to 0.
     */
    private int videoState;
    /**
     * Ad width, 52 percent of the screen width in pixels; for example, 1080 px gives 561.6,
     * truncated to 561. It is passed to the requests and to the banner adapter.
     */
    private int adWidthPx;
    /**
     * Number of slots that must answer before triggerTimeout acts. It starts as adIds.length and
     * can shrink during the cache scan in loadAds.
     */
    private int totalSlots;
    /**
     * Default slot ids, replaced as a whole by setAdList; index i here must match entry i of
     * adList.
     */
    private String[] adIds = {
            "YOUR_AD_ID_1",
            "YOUR_AD_ID_2",
            "YOUR_AD_ID_3",
            "YOUR_AD_ID_4",
            "YOUR_AD_ID_5",
            "YOUR_PAUSE_AD_ID",
    };
    /**
     * Load start time copied into cached entries and the banner adapter.
     */
    private long startTime;
    /**
     * Ordered slot configuration (provider, position, ecpm, validity minutes) set by setAdList. It
     * stays null until then, so loading before setAdList fails on adList.get.
     */
    private List<AdListBean.ListBean> adList;

    private NativeAdCallback callback;
    /**
     * Results keyed by ad id: the SDK's list on success, null on failure or skip. Its key count is
     * the progress counter for the parallel load, so ids in adIds must be distinct for the count
     * to reach totalSlots without forceTimeout.
     */
    private Map<String, Object> loadedAds = new HashMap<>();
    /**
     * Cache list aligned with slot index. Entries are nulled once consumed or expired, and the
     * list is padded with null so set(i) stays in range.
     */
    private List<CacheAdBean> cacheBeans;
    /**
     * adBeans holds one entry per single ad object put into the banner, at most three before
     * filtering; destroy3 releases the SDK objects it holds.
     */
    private List<CacheAdBean> adBeans, pendingBeans;
    /**
     * Total ad objects gathered by the sequential loader from image slots; reaching 3 stops the
     * chain.
     */
    private int loadedCount;
    /**
     * Set only by showBanner. While it is true, the cache scan stops at the next usable entry and
     * loadAds switches to the sequential refill.
     */
    private boolean bannerShown;
    private ViewGroup container;
    private TTNativeExpressAd csjExpressAd;
    private TTFeedAd csjFeedAd;
    /**
     * Cache key under which AdCacheManager stores these slots.
     */
    private String positionKey = "pause";

    public NativeAdProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * 暂停广告。
     */
    public void pause() {
        // Only video-pattern data has playback to pause.
        if (gdtAdData != null) {
            if (gdtAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                gdtAdData.pauseVideo();
            }
        }
        if (adController != null) {
            adController.pause();
        }
    }

    /**
     * 恢复广告。
     */
    public void resume() {
        if (gdtAdData != null) {
            gdtAdData.getAdPatternType();
        }
        if (adController != null) {
            adController.resume();
        }
    }

    /**
     * Releases the current data object, then each ad object held by the banner entries according
     * to its concrete type, then resets the controller. Entries whose data is a whole list match
     * none of the instanceof branches.
     */
    public void destroy3() {

        if(gdtAdData != null){
            gdtAdData.destroy();
        }

        if (adBeans != null && adBeans.size() > 0) {
            for (CacheAdBean adBean : adBeans) {
                if (adBean.getData() instanceof TTNativeExpressAd) {
                    ((TTNativeExpressAd) adBean.getData()).destroy();
                } else if (adBean.getData() instanceof TTFeedAd) {
                    ((TTFeedAd) adBean.getData()).destroy();
                } else if (adBean.getData() instanceof NativeUnifiedADData) {
                    ((NativeUnifiedADData) adBean.getData()).destroy();
                }
            }
        }

        if (adController != null) {
            adController.reset();
        }
    }

    /**
     * Starts a load round. It scans the cache for up to three ads to show at once, then either
     * refills the used slots one by one (banner up) or requests all slots in parallel. Without a
     * network connection it only stores the callback.
     */
    public void loadAds(final String text,
                        final ViewGroup container, final NativeAdCallback callback) {

        this.callback = callback;

        if (!NetworkUtils.isConnected()) {
            return;
        }

        // Reset so that no slot is skipped unless the cache scan below sets it again.
        lastAdId = "";

        adWidthPx = (int) (ScreenUtils.getScreenWidth() * 0.52F);
        LogUtil.logError(TAG, "adWidthInPx:" + adWidthPx);

        // Drops the previous gdt data object before a new round.
        if (gdtAdData != null) {
            gdtAdData.destroy();
            gdtAdData = null;
        }

        this.container = container;
        bannerShown = false;
        // Cached slots from earlier rounds; a missing list becomes empty so the scan and the
        // padding below behave the same.
        cacheBeans = AdCacheManager.getInstance().getAds(positionKey);
        if (cacheBeans == null) {
            cacheBeans = new ArrayList<>();
        }

        // Every slot is expected to answer at first; the scan may lower this.
        totalSlots = adIds.length;

        adBeans = new ArrayList<>();
        // Without a container nothing is taken from the cache, but the requests below still run.
        if (container != null) {

            for (int i = 0; i < cacheBeans.size(); i++) {
                CacheAdBean adBean = cacheBeans.get(i);
                if (adBean == null) {
                    continue;
                }
                // Expired entries are reported through onAdSkip2 with their stored id, priority,
                // position, provider, ecpm and start time. They are then removed from their slot
                // so that slot gets requested again.
                if (System.currentTimeMillis() >= adBean.getValidTime()) {
                    //如果过期了
                    AdData adData = new AdData(adBean.getId(), adBean.getAdPriority(), adBean.getPosition(), adBean.getProvider());
                    adData.setEcpm(adBean.getEcpm());
                    adData.setAeIdTime(adBean.getAdStartTime());
                    callback.onAdSkip2(adData);
                    cacheBeans.set(i, null);
                    continue;
                }

                // "csj" and "csj-m" entries were saved with the screen width of that time. If the
                // width differs now, the entry is skipped but left in the cache.
                int adWidth = ScreenUtils.getScreenWidth();
                if (("csj".equals(adBean.getProvider()) || "csj-m".equals(adBean.getProvider()))
                        && adBean.getAdWidth() != adWidth) {
                    //不是之前的宽度
                    continue;
                }
                int index = adBean.getIndex();
                String adId = adBean.getId();
                // Cached data is the whole list the SDK returned for that slot.
                List dataList = (List) adBean.getData();
                // After the banner is shown, the next usable entry ends the scan and caps
                // totalSlots at that entry's index. For example, if the banner was filled from
                // slots 0 and 1 and the next usable entry is at index 3, totalSlots becomes 3.
                if (bannerShown && totalSlots > index) {
                    // 若横幅已经显示，则缩减需要加载的广告数并停止遍历
                    totalSlots = index;
                    break;
                }

                // Recorded before the video checks, so a video entry skipped just below still
                // becomes lastAdId.
                lastAdId = adId;

                // The first usable entry sets the mode: a video keeps videoState at 0, an image
                // sets it to 1. After an image, further video entries are skipped here.
                if (videoState == 0) {
                    videoState = adBean.isVideo() ? 0 : 1;
                } else {
                    if (adBean.isVideo()) {
                        continue;
                    }
                }

                // Only a Banner container takes ads from the cache, so adBeans stays empty for any
                // other container.
                if (container instanceof Banner) {
                    // Each SDK ad object becomes its own banner entry carrying the slot's
                    // metadata, with the cache index as its priority. Collection stops at three
                    // items overall.
                    for (Object data : dataList) {
                        CacheAdBean iAdBean = new CacheAdBean();
                        iAdBean.setId(adId);
                        iAdBean.setData(data);
                        iAdBean.setAdPriority(index);
                        iAdBean.setProvider(adBean.getProvider());
                        iAdBean.setAdStartTime(adBean.getAdStartTime());
                        iAdBean.setEcpm(adBean.getEcpm());
                        iAdBean.setPosition(adBean.getPosition());
                        adBeans.add(iAdBean);
                        if (adBeans.size() == 3) {
                            break;
                        }
                    }
                    // The slot is consumed even when only part of its list fit into the three
                    // items, so it gets refilled later.
                    cacheBeans.set(i, null);

                    // The banner is shown when three items are collected, at the last cache entry,
                    // or at once when the first usable entry is a video. For example, a cached
                    // slot 0 holding one video item shows a one-item banner without reading
                    // further.
                    if (adBeans.size() == 3
                            || i == cacheBeans.size() - 1
                            || (videoState == 0 && adBean.isVideo())) {
                        showBanner((Banner) container, callback);
                    }
                }
            }

            // Covers a scan that collected fewer than three items without meeting a show
            // condition, for example when the last entries were expired or skipped. adBeans is
            // only filled for a Banner container, so the cast holds.
            if (adBeans.size() > 0) {
                if (!bannerShown) {
                    showBanner((Banner) container, callback);
                }
            }
        }

        // Fresh result map for this round; its key count drives hasAllResults and triggerTimeout.
        loadedAds = new HashMap<>();
        // With the banner already showing, the consumed slots are refilled one at a time.
        // Otherwise every slot is requested at once and the banner is built when all have
        // answered.
        if (bannerShown) {
            loadCachedAds(callback);
        } else {
            for (int i = 0; i < totalSlots; i++) {

                // Grows the cache list by one null per slot so that later set(i) calls in
                // dispatchAds stay in range.
                if (i>= cacheBeans.size()){
                    cacheBeans.add(null);
                }

                // i indexes both adList and adIds, so both must have the length setAdList gave
                // them.
                AdListBean.ListBean adListBean = adList.get(i);
                String adId = adIds[i];

                // The id still on screen from the cache counts as answered with no data, so the
                // total can still be reached.
                if (adId.equals(lastAdId)) {
                    // 排除上一次轮播循环还在显示中的广告
                    loadedAds.put(adId, null);
                    continue;
                }

                // Effectively final copy of the loop index for the listeners below.
                int index = i;
                // Each request is announced through onAdClose2 with the slot's data before it is
                // sent.
                callback.onAdClose2(new AdData(adId, i, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()));
                if ("gdt".equals(adListBean.getProvider())) {
                    NativeADUnifiedListener listener = new NativeADUnifiedListener() {

                        @Override
                        public void onNoAD(AdError adError) {
                            // Once every slot has answered, or forceTimeout has filled the map,
                            // late answers are dropped and no longer change the results.
                            if (hasAllResults()) {
                                return;
                            }
                            // A failed slot still counts as answered, with null data.
                            loadedAds.put(adId, null);
                            callback.onAdError2(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), adError.getErrorCode() + "");
                            triggerTimeout(totalSlots, callback);
                        }

                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> list) {
                            if (hasAllResults()) {
                                return;
                            }
                            if (list != null && list.size() > 0) {
                                // The first ad's title, description and image describe the whole
                                // list in onAdListLoaded.
                                NativeUnifiedADData adData = list.get(0);
                                AdData ad = new AdData(adId, adData.getTitle(), adData.getDesc(), adData.getImgUrl(), index, adListBean.getPosition(), adListBean.getProvider());
                                ad.setEcpm(adListBean.getEcpm());
                                callback.onAdListLoaded(ad, list);
                                loadedAds.put(adId, list);
                            } else {
                                loadedAds.put(adId, null);
                            }
                            // Finishes the round only when this was the last missing slot.
                            triggerTimeout(totalSlots, callback);
                        }
                    };
                    NativeUnifiedAD nativeAd = new NativeUnifiedAD(activity, adId, listener);
                    // Video ads are limited to 5 to 60 seconds, and loadData(3) asks for up to
                    // three ads.
                    nativeAd.setMinVideoDuration(5);
                    nativeAd.setMaxVideoDuration(60);
                    nativeAd.loadData(3);

                } else if ("ks".equals(adListBean.getProvider())) {

                    // "ks" slot ids must be numeric; otherwise parseLong throws a
                    // NumberFormatException, which escapes loadAds.
                    KsScene kssene = new KsScene.Builder(Long.parseLong(adId))
                            .adNum(3)
                            .build();

                    KsAdSDK.getLoadManager().loadNativeAd(kssene, new KsLoadManager.NativeAdListener() {

                        @Override
                        public void onError(int errorCode, String message) {
                            if (hasAllResults()) {
                                return;
                            }
                            loadedAds.put(adId, null);
                            callback.onAdError2(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), errorCode + "");
                            triggerTimeout(totalSlots, callback);
                        }

                        @Override
                        public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                            if (hasAllResults()) {
                                return;
                            }
                            if (list != null && !list.isEmpty()) {
                                KsNativeAd ksTempNativeAd = list.get(0);

                                String ksUrl = "";
                                // Material type 1 takes the video URL; any other type takes the
                                // first image URL, or stays empty when there are no images.
                                if (ksTempNativeAd.getMaterialType() == 1) {
                                    ksUrl = ksTempNativeAd.getVideoUrl();
                                } else {
                                    List<KsImage> lists = ksTempNativeAd.getImageList();
                                    if (lists.size() > 0) {
                                        ksUrl = lists.get(0).getImageUrl();
                                    }
                                }

                                String appName;
                                // Interaction type 1 uses the app name as the title; any other
                                // type uses the product name.
                                if (ksTempNativeAd.getInteractionType() == 1) {
                                    appName = ksTempNativeAd.getAppName();
                                } else {
                                    appName = ksTempNativeAd.getProductName();
                                }

                                AdData data = new AdData(adId, appName, ksTempNativeAd.getAdDescription(), ksUrl, index, adListBean.getPosition(), adListBean.getProvider());
                                data.setEcpm(adListBean.getEcpm());
                                callback.onAdListLoaded(data, list);
                                loadedAds.put(adId, list);
                            } else {
                                loadedAds.put(adId, null);
                                // An empty list is reported as an error with the message "list is
                                // entry" but still counts as answered.
                                callback.onAdError2(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), "list is entry");
                            }
                            triggerTimeout(totalSlots, callback);
                        }
                    });

                } else if ("csj".equals(adListBean.getProvider())) {
                    TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                    // The express size is given in dp, converted from the 52 percent pixel width,
                    // with height 0.
                    int wdp = ConvertUtils.px2dp(adWidthPx);
                    mTTAdNative.loadNativeExpressAd(new AdSlot.Builder()
                            .setCodeId(adId)
                            .setSupportDeepLink(true)
                            .setAdCount(3)
                            .setExpressViewAcceptedSize(wdp, 0)
                            .setAdLoadType(TTAdLoadType.PRELOAD)
                            .build(), new TTAdNative.NativeExpressAdListener() {

                        @Override
                        public void onError(int code, String s) {
                            if (hasAllResults()) {
                                return;
                            }
                            loadedAds.put(adId, null);
                            callback.onAdError2(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), code + "");
                            triggerTimeout(totalSlots, callback);
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                            if (hasAllResults()) {
                                return;
                            }

                            if (list != null && !list.isEmpty()) {
                                callback.onAdListLoaded(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), list);
                                loadedAds.put(adId, list);
                            } else {
                                loadedAds.put(adId, null);
                                callback.onAdError2(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), "list is entry");
                            }
                            triggerTimeout(totalSlots, callback);
                        }
                    });
                } else if ("csj-m".equals(adListBean.getProvider())) {
                    TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                    mTTAdNative.loadFeedAd(new AdSlot.Builder()
                            .setCodeId(adId)
                            .setSupportDeepLink(true)
                            .setAdCount(3)
                            .setImageAcceptedSize(adWidthPx, 0)
                            .setAdLoadType(TTAdLoadType.PRELOAD)
                            .build(), new TTAdNative.FeedAdListener() {

                        @Override
                        public void onError(int code, String s) {
                            if (hasAllResults()) {
                                return;
                            }
                            loadedAds.put(adId, null);
                            callback.onAdError2(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), code + "");
                            triggerTimeout(totalSlots, callback);
                        }

                        @Override
                        public void onFeedAdLoad(List<TTFeedAd> list) {
                            if (hasAllResults()) {
                                return;
                            }

                            if (list != null && !list.isEmpty()) {
                                callback.onAdListLoaded(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), list);
                                loadedAds.put(adId, list);
                            } else {
                                loadedAds.put(adId, null);
                                callback.onAdError2(new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), "list is entry");
                            }
                            triggerTimeout(totalSlots, callback);
                        }
                    });
                } else {
                    // An unknown provider answers on the spot. When the map is already full, this
                    // returns from loadAds itself, so no later slot is requested.
                    if (hasAllResults()) {
                        return;
                    }
                    // Reported without ecpm, then counted as answered with null data.
                    callback.onAdError2(new AdData(adId, i, adListBean.getPosition(), adListBean.getProvider()), "unknown provider");
                    loadedAds.put(adId, null);
                    triggerTimeout(totalSlots, callback);
                }
            }
        }
    }

    /**
     * Ends a parallel round early. While slots are missing and no banner is up, it adds random
     * numeric keys below 100 until the key count reaches totalSlots, then runs triggerTimeout,
     * which reports the real ids still absent as timed out. A repeated random key only overwrites,
     * so the loop runs until enough distinct keys exist. After this, hasAllResults makes every
     * late answer return early.
     */
    public void forceTimeout() {
        if (loadedAds.keySet().size() != totalSlots) {
            if (callback != null && !bannerShown) {
                // 横幅未显示时，用占位结果补齐并触发超时处理
                while (loadedAds.keySet().size() < totalSlots) {
                    Random random = new Random();
                    String randomAdid = "" + random.nextInt(100);
                    loadedAds.put(randomAdid, null);
                }
                triggerTimeout(totalSlots, callback);
            }
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Rebuilds adIds from the slot list so both stay index-aligned. A null or empty list falls
     * back to a single "gdt" slot at position "pause" with the built-in id, so there is always at
     * least one slot.
     */
    public void setAdList(List<AdListBean.ListBean> list) {
        if (list != null && list.size() > 0) {
            adIds = new String[list.size()];
            adList = list;
            for (int i = 0; i < list.size(); i++) {
                adIds[i] = list.get(i).getAd_id();
            }
        } else {
            adList = new ArrayList<>();
            AdListBean.ListBean bean = new AdListBean.ListBean();
            bean.setProvider("gdt");
            bean.setPosition("pause");
            bean.setAd_id("YOUR_PAUSE_AD_ID");
            adIds = new String[]{"YOUR_PAUSE_AD_ID"};
            adList.add(bean);
        }
    }

    /**
     * Entry point of the sequential refill. It reloads the cache list, resets the results, the
     * video state and the item count, then starts the chain at slot 0.
     */
    public void loadCachedAds(final NativeAdCallback callback) {

        this.callback = callback;

        cacheBeans = AdCacheManager.getInstance().getAds(positionKey);

        if (cacheBeans == null) {
            cacheBeans = new ArrayList<>();
        }

        loadedAds = new HashMap<>();
        videoState = 0;
        loadedCount = 0;

        loadAdAt(0);
    }

    /**
     * Walks the slots upward one request at a time; each answer decides whether to stop or to call
     * this again with the next index. The chain ends past the last slot, at the first slot whose
     * cache entry is still valid, or when onLoadResult stops it.
     */
    private void loadAdAt(final int i) {
        // Past the last slot with items loaded, the call below returns at once because the index
        // is out of range. With no items, an empty onAdStatusChanged reports that nothing was
        // loaded.
        if (i >= adList.size()) {
            if (loadedCount > 0) {
                saveAndDispatchAds(i, callback);
            } else {
                callback.onAdStatusChanged(new AdData(""), "");
            }
        } else {

            // Keeps the cache list at least as long as the slot index so the get and set calls
            // stay in range.
            if (i >= cacheBeans.size()) {
                //如果缓存数据数小于最新广告数量
                cacheBeans.add(null);
            }

            CacheAdBean adBean = cacheBeans.get(i);
            // A null entry (never cached, consumed by the banner, or expired) is loaded. A
            // still-valid entry ends the whole chain, so later slots keep their cache.
            if (adBean != null) {
                //如果缓存中的数据不为null，则校验是否过期
                long validTime = adBean.getValidTime();
                if (System.currentTimeMillis() < validTime) {
                    //缓存未过期，不再加载
                    if (loadedCount > 0) {
                        saveAndDispatchAds(i, callback);
                    } else {
                        callback.onAdStatusChanged(new AdData(""), "");
                    }
                    return;
                }
            }

            // Recomputed from the current screen width for each slot.
            adWidthPx = (int) (ScreenUtils.getScreenWidth() * 0.52F);

            AdListBean.ListBean adListBean = adList.get(i);
            final int ad_index = i;
            String adId = adIds[i];
            // The id still showing in the banner is not reloaded; the chain moves on to the next
            // slot.
            if (adId.equals(lastAdId)) {
                //如果当前id和上次横幅广告的id相同，尝试下一个
                loadAdAt(i + 1);
                return;
            }
            callback.onAdClose2(new AdData(adId, i, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()));
            if ("gdt".equals(adListBean.getProvider())) {
                NativeADUnifiedListener listener = new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {

                        // An empty gdt list moves on to the next slot without an error callback.
                        if (list != null && list.size() > 0) {

                            NativeUnifiedADData adData = list.get(0);

                            AdData ad = new AdData(adId, adData.getTitle(), adData.getDesc(), adData.getImgUrl(), ad_index, adListBean.getPosition(), adListBean.getProvider());
                            ad.setEcpm(adListBean.getEcpm());
                            callback.onAdListLoaded(ad, list);
                            loadedAds.put(adId, list);
                            // The first ad's pattern decides whether the slot counts as video.
                            onLoadResult(adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO, ad_index, list.size());
                        } else {
                            loadAdAt(ad_index + 1);
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // A failure reports the error code and moves on to the next slot.
                        callback.onAdError2(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), adError.getErrorCode() + "");
                        loadAdAt(ad_index + 1);
                    }
                };
                NativeUnifiedAD nativeAd = new NativeUnifiedAD(activity, adId, listener);
                nativeAd.setMinVideoDuration(5);
                nativeAd.setMaxVideoDuration(60);
                nativeAd.loadData(3);
            } else if ("ks".equals(adListBean.getProvider())) {
                KsScene kssene = new KsScene.Builder(Long.parseLong(adId))
                        .adNum(3)
                        .build();

                KsAdSDK.getLoadManager().loadNativeAd(kssene, new KsLoadManager.NativeAdListener() {

                    @Override
                    public void onError(int errorCode, String message) {
                        callback.onAdError2(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), errorCode + "");
                        loadAdAt(ad_index + 1);
                    }

                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                        if (list != null && !list.isEmpty()) {

                            KsNativeAd dd = list.get(0);
                            String url = "";
                            if (dd.getMaterialType() == 1) {
                                url = dd.getVideoUrl();
                            } else {
                                List<KsImage> lists = dd.getImageList();
                                if (lists.size() > 0) {
                                    url = lists.get(0).getImageUrl();
                                }
                            }

                            String appName;
                            if (dd.getInteractionType() == 1) {
                                appName = dd.getAppName();
                            } else {
                                appName = dd.getProductName();
                            }

                            AdData ad = new AdData(adId, appName, dd.getAdDescription(), url, ad_index, adListBean.getPosition(), adListBean.getProvider());
                            ad.setEcpm(adListBean.getEcpm());
                            callback.onAdListLoaded(ad, list);
                            loadedAds.put(adId, list);
                            // Material type 1 counts as video, matching the URL choice above.
                            onLoadResult(dd.getMaterialType() == 1, ad_index, list.size());
                        } else {
                            callback.onAdError2(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), "list is entry");
                            loadAdAt(ad_index + 1);
                        }
                    }
                });

            } else if ("csj".equals(adListBean.getProvider())) {
                TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                int wdp = ConvertUtils.px2dp(adWidthPx);
                mTTAdNative.loadNativeExpressAd(new AdSlot.Builder()
                        .setCodeId(adId)
                        .setSupportDeepLink(true)
                        .setAdCount(3)
                        .setExpressViewAcceptedSize(wdp, 0)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .build(), new TTAdNative.NativeExpressAdListener() {

                    @Override
                    public void onError(int code, String s) {
                        callback.onAdError2(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), code + "");
                        loadAdAt(ad_index + 1);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        if (list != null && !list.isEmpty()) {
                            callback.onAdListLoaded(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), list);
                            loadedAds.put(adId, list);
                            TTNativeExpressAd ad = list.get(0);
                            // Video means either the horizontal or the vertical video image mode
                            // of the first ad.
                            onLoadResult(ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL, ad_index, list.size());
                        } else {
                            callback.onAdError2(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), "list is entry");
                            loadAdAt(ad_index + 1);
                        }
                    }
                });
            } else if ("csj-m".equals(adListBean.getProvider())) {
                TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                mTTAdNative.loadFeedAd(new AdSlot.Builder()
                        .setCodeId(adId)
                        .setSupportDeepLink(true)
                        .setAdCount(3)
                        .setImageAcceptedSize(adWidthPx, 0)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .build(), new TTAdNative.FeedAdListener() {

                    @Override
                    public void onError(int code, String s) {
                        callback.onAdError2(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), code + "");
                        loadAdAt(ad_index + 1);
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> list) {
                        if (list != null && !list.isEmpty()) {
                            callback.onAdListLoaded(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), list);
                            loadedAds.put(adId, list);

                            TTFeedAd ad = list.get(0);

                            onLoadResult(ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL, ad_index, list.size());
                        } else {
                            callback.onAdError2(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider(), adListBean.getEcpm()), "list is entry");
                            loadAdAt(ad_index + 1);
                        }
                    }
                });
            } else {
                // An unknown provider is reported, recorded as null and skipped.
                callback.onAdError2(new AdData(adId, ad_index, adListBean.getPosition(), adListBean.getProvider()), "unknown provider");
                loadedAds.put(adId, null);
                loadAdAt(ad_index + 1);
            }
        }
    }

    /**
     * Decides how the chain continues after a slot returns ads. A video slot is saved, and the
     * chain continues only if an image slot came earlier; a video found first ends it. An image
     * slot adds its count and is saved. For example, 2 images from slot 0 then 3 from slot 1 give
     * 5, and the chain stops after slot 1.
     */
    private void onLoadResult(boolean isVideo, int index, int count) {
        if (isVideo) {
            saveAndDispatchAds(index, callback);
            if (videoState == 1) {
                loadAdAt(index + 1);
            }
        } else {
            videoState = 1;
            loadedCount += count;
            // Both branches save the slot; only the running count decides whether another slot is
            // requested.
            if (loadedCount >= 3) {
                saveAndDispatchAds(index, callback);
            } else {
                saveAndDispatchAds(index, callback);
                loadAdAt(index + 1);
            }
        }
    }

    /**
     * Writes one slot's loaded list into the cache list as a single entry, then persists the whole
     * list. An index past the last slot returns before persisting. A slot with no data is not
     * written, but the list is still persisted.
     */
    private void saveAndDispatchAds(int index, NativeAdCallback callback) {

        if (index > adIds.length - 1) {
            return;
        }

        AdListBean.ListBean adListBean = adList.get(index);
        String adId = adIds[index];
        List dataList = (List) loadedAds.get(adId);
        // Only a non-empty result replaces the cache entry; a failed slot keeps whatever the list
        // held.
        if (dataList != null && dataList.size() > 0) {

            LogUtil.logError(TAG, "adpos:pause--ads.size()" + dataList.size());
            // The stored width lets the cache scan in loadAds reject "csj" entries once the screen
            // width changes.
            int materialSize = ScreenUtils.getScreenWidth();

            CacheAdBean adBean = new CacheAdBean();
            adBean.setData(dataList);
            adBean.setId(adId);
            adBean.setAdPriority(index);
            adBean.setPosition(adListBean.getPosition());
            adBean.setProvider(adListBean.getProvider());
            adBean.setAdStartTime(startTime);
            adBean.setAdWidth(materialSize);
            adBean.setEcpm(adListBean.getEcpm());
            adBean.setIndex(index);

            int materiel_valid_time = adListBean.getMateriel_valid_time();
            // Validity is given in minutes, and the cast to long before multiplying keeps large
            // values from overflowing int. For example, 30 minutes gives 30 × 60 × 1000 =
            // 1,800,000 ms added to the current time.
            long millis = (long) materiel_valid_time * 60 * 1000;
            adBean.setValidTime(System.currentTimeMillis()+ millis);
            // Starts as non-video; any single video item in the list marks the whole entry as
            // video.
            adBean.setVideo(false);

            for (Object ded : dataList) {
                if ("gdt".equals(adListBean.getProvider())) {
                    NativeUnifiedADData adData = (NativeUnifiedADData) ded;
                    if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                        //视频广告
                        adBean.setVideo(true);
                    }
                    AdData ad = new AdData(adId, adData.getTitle(), adData.getDesc(), adData.getImgUrl(), index, adListBean.getPosition(), adListBean.getProvider());
                    ad.setEcpm(adListBean.getEcpm());
                    // Each item is announced through onAdPrepared with the slot's data.
                    callback.onAdPrepared(ad);
                } else if ("ks".equals(adListBean.getProvider())) {
                    KsNativeAd dd = (KsNativeAd) ded;
                    String url = "";
                    if (dd.getMaterialType() == 1) {
                        url = dd.getVideoUrl();
                    } else {
                        List<KsImage> lists = dd.getImageList();
                        if (lists.size() > 0) {
                            url = lists.get(0).getImageUrl();
                        }
                    }

                    String appName;
                    if (dd.getInteractionType() == 1) {
                        appName = dd.getAppName();
                    } else {
                        appName = dd.getProductName();
                    }
                    AdData data = new AdData(adId, appName, dd.getAdDescription(), url, index, adListBean.getPosition(), adListBean.getProvider());
                    data.setEcpm(adListBean.getEcpm());

                    callback.onAdPrepared(data);

                    if (dd.getMaterialType() == 1) {
                        adBean.setVideo(true);
                    }
                } else if ("csj".equals(adListBean.getProvider()) || "csj-m".equals(adListBean.getProvider())) {

                    if ("csj".equals(adListBean.getProvider())) {
                        TTNativeExpressAd expressAd = (TTNativeExpressAd) ded;
                        if (expressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || expressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                            adBean.setVideo(true);
                        }
                    } else {
                        TTFeedAd feedAd = (TTFeedAd) ded;
                        if (feedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || feedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                            adBean.setVideo(true);
                        }
                    }

                    // "csj" and "csj-m" items carry no title, description or image in their
                    // AdData.
                    AdData data = new AdData(adId, index, adListBean.getPosition(), adListBean.getProvider());
                    data.setEcpm(adListBean.getEcpm());
                    callback.onAdPrepared(data);
                }
            }
            // Needs cacheBeans to reach this index, which loadAdAt ensures by padding.
            cacheBeans.set(index, adBean);

        }

        // Persists the whole list, null slots included.
        AdCacheManager.getInstance().putAds(positionKey, cacheBeans);
    }

    /**
     * True once the map has as many keys as there are slots, counting nulls for failures and the
     * placeholder keys from forceTimeout.
     */
    private boolean hasAllResults() {
        return loadedAds.keySet().size() >= totalSlots;
    }

    /**
     * Finishes a parallel round, but only when the key count equals totalSlots exactly. Ids absent
     * from the map, which can only happen after forceTimeout padded it, are reported as timed out.
     * Then either a new banner is built from the first three items, or every slot is cached.
     */
    private void triggerTimeout(int totalSlots, NativeAdCallback callback) {
        if (loadedAds.keySet().size() == totalSlots) {
            // 所有广告均已返回结果

            // 回调没有返回结果的广告
            for (int i = 0; i < totalSlots; i++) {
                String adId = adIds[i];
                LogUtil.logError(TAG, "timeOut id:" + adId);
                AdListBean.ListBean adListBean = adList.get(i);
                if (!loadedAds.keySet().contains(adId)) {
                    callback.onAdError2(new AdData(adId, i, adListBean.getPosition(), adListBean.getProvider()), "超时返回");
                }
            }


            if (container != null && !bannerShown) {
                // 横幅未显示，取最多 3 条广告进行展示
                int lastAdPrio = 0;
                adBeans = new ArrayList<>();
                for (String adId : adIds) {
                    AdListBean.ListBean adListBean = adList.get(lastAdPrio);
                    List dataList = (List) loadedAds.get(adId);
                    if (dataList != null) {
                        for (Object data : dataList) {
                            CacheAdBean adBean = new CacheAdBean();
                            adBean.setId(adId);
                            adBean.setData(data);
                            adBean.setAdPriority(lastAdPrio);
                            adBean.setProvider(adListBean.getProvider());
                            adBean.setEcpm(adListBean.getEcpm());
                            adBean.setAdStartTime(startTime);
                            adBean.setPosition(adListBean.getPosition());
                            adBeans.add(adBean);
                            if (adBeans.size() == 3) {
                                break;
                            }
                        }
                    }
                    if (adBeans.size() == 3) {
                        break;
                    }
                    lastAdPrio++;
                }

                // Slots after the one that supplied the third item are cached for later. For
                // example, if slot 0 gives 2 ads and slot 1 gives 3, items 0a, 0b and 1a are
                // shown, lastAdPrio is 1, and slots 2 onward are cached. With fewer than three
                // items the index is past the end, so nothing is cached.
                dispatchAds(lastAdPrio + 1, callback);

                AdCacheManager.getInstance().putAds(positionKey, cacheBeans);

                if (adBeans.size() > 0) {
                    if (container instanceof Banner) {
                        // Same filtering and adapter setup as showBanner, except that the adapter
                        // gets this round's startTime.
                        adBeans = filterByPriority(adBeans);
                        boolean empty = false;
                        for (Iterator<CacheAdBean> iterator = adBeans.iterator(); iterator.hasNext(); ) {
                            CacheAdBean adBean = iterator.next();
                            if ("csj".equals(adBean.getProvider()) || "csj-m".equals(adBean.getProvider())) {
                                empty = true;
                            }
                        }
                        // True when any remaining item comes from "csj" or "csj-m", whatever its
                        // format.
                        callback.setHasVideo(empty);

                        Banner banner = (Banner) container;
                        AdPauseImageAdapter adImageAdapter = new AdPauseImageAdapter(activity, adBeans);

                        adImageAdapter.setListener(callback);
                        adImageAdapter.setAeIdTime(startTime);
                        adImageAdapter.setTagId(adWidthPx);
                        banner.setIndicator(new CircleIndicator(banner.getContext()));
                        banner.setAdapter(adImageAdapter);
                        banner.setVisibility(View.VISIBLE);
                        banner.start();
                    }

                } else {
                    // No item at all: an empty status is reported.
                    callback.onAdStatusChanged(new AdData(""), "");
                }
            } else {
                // With no container, or with a banner already showing, every slot that has results
                // is cached, starting from slot 0.
                dispatchAds(0, callback);
                AdCacheManager.getInstance().putAds(positionKey, cacheBeans);

            }
        }
    }

    /**
     * Recursive version of saveAndDispatchAds over slots i to the end, without persisting; callers
     * persist afterwards. The recursion depth equals the number of slots.
     */
    private void dispatchAds(int i, NativeAdCallback callback) {

        if (i > adIds.length - 1) {
            return;
        }
        AdListBean.ListBean adListBean = adList.get(i);
        String adId = adIds[i];
        List dataList = (List) loadedAds.get(adId);
        if (dataList != null && dataList.size() > 0) {

            CacheAdBean adBean = new CacheAdBean();
            adBean.setData(dataList);
            adBean.setId(adId);
            adBean.setAdPriority(i);
            adBean.setPosition(adListBean.getPosition());
            adBean.setProvider(adListBean.getProvider());
            adBean.setAdStartTime(startTime);
            adBean.setAdWidth(ScreenUtils.getScreenWidth());
            adBean.setEcpm(adListBean.getEcpm());
            adBean.setIndex(i);

            int materiel_valid_time = adListBean.getMateriel_valid_time();
            long millis = (long) materiel_valid_time * 60 * 1000;
            adBean.setValidTime(System.currentTimeMillis() + millis);
            adBean.setVideo(false);

            for (Object ded : dataList) {
                if ("gdt".equals(adListBean.getProvider())) {
                    NativeUnifiedADData adData = (NativeUnifiedADData) ded;
                    if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                        //视频广告
                        adBean.setVideo(true);
                    }
                    AdData ad = new AdData(adId, adData.getTitle(), adData.getDesc(), adData.getImgUrl(), i, adListBean.getPosition(), adListBean.getProvider());
                    ad.setEcpm(adListBean.getEcpm());
                    callback.onAdPrepared(ad);
                } else if ("ks".equals(adListBean.getProvider())) {
                    KsNativeAd dd = (KsNativeAd) ded;
                    String url = "";
                    if (dd.getMaterialType() == 1) {
                        url = dd.getVideoUrl();
                    } else {
                        List<KsImage> lists = dd.getImageList();
                        if (lists.size() > 0) {
                            url = lists.get(0).getImageUrl();
                        }
                    }

                    String appName;
                    if (dd.getInteractionType() == 1) {
                        appName = dd.getAppName();
                    } else {
                        appName = dd.getProductName();
                    }
                    AdData data = new AdData(adId, appName, dd.getAdDescription(), url, i, adListBean.getPosition(), adListBean.getProvider());
                    data.setEcpm(adListBean.getEcpm());

                    callback.onAdPrepared(data);

                    if (dd.getMaterialType() == 1) {
                        adBean.setVideo(true);
                    }
                } else if ("csj".equals(adListBean.getProvider()) || "csj-m".equals(adListBean.getProvider())) {
                    if ("csj".equals(adListBean.getProvider())) {
                        TTNativeExpressAd expressAd = (TTNativeExpressAd) ded;
                        if (expressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || expressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                            adBean.setVideo(true);
                        }
                    } else {
                        TTFeedAd feedAd = (TTFeedAd) ded;
                        if (feedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || feedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                            adBean.setVideo(true);
                        }
                    }

                    AdData data = new AdData(adId, i, adListBean.getPosition(), adListBean.getProvider());
                    data.setEcpm(adListBean.getEcpm());
                    callback.onAdPrepared(data);
                }
            }
            // Needs cacheBeans to reach slot i; the padding in loadAds grows it by one per
            // requested slot.
            cacheBeans.set(i, adBean);
        }
        dispatchAds(i + 1, callback);
    }


    /**
     * Chooses between an image carousel and a single video. minPriority is the lowest priority
     * seen so far, including the current item. A video whose priority is not above it is returned
     * alone; a video with a higher priority is removed from the passed list in place. Callers add
     * items in ascending priority, so a video survives only if it shares the first item's
     * priority. For example, priorities 0 image and 0 video give just the video, while 0 image and
     * 1 video give just the image.
     */
    private List<CacheAdBean> filterByPriority(List<CacheAdBean> adBeans) {
        Iterator<CacheAdBean> iterator = adBeans.iterator();

        // True is posted first; any "csj" or "csj-m" item examined later posts false. EventBus
        // keeps only the latest sticky event of each type, so sticky subscribers then see false.
        EventBus.getDefault().postSticky(new FlagHolder(true));

        // Starts above any expected priority so that the first item sets the minimum.
        int minPriority = 100;

        while (iterator.hasNext()) {
            CacheAdBean adBean = iterator.next();
            if (adBean.getAdPriority() < minPriority) {
                minPriority = adBean.getAdPriority();
            }
            // "gdt" and "ks" image items stay in the list without posting a flag.
            if ("gdt".equals(adBean.getProvider())) {
                NativeUnifiedADData adData = (NativeUnifiedADData) adBean.getData();
                if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    if (adBean.getAdPriority() <= minPriority) {
                        ArrayList<CacheAdBean> newBeans = new ArrayList<>();
                        newBeans.add(adBean);
                        return newBeans;
                    } else {
                        iterator.remove();
                        continue;
                    }
                }
            } else if ("ks".equals(adBean.getProvider())) {
                // Material type 1 counts as video here too.
                KsNativeAd dd = (KsNativeAd) adBean.getData();
                if (dd.getMaterialType() == 1) {
                    if (adBean.getAdPriority() <= minPriority) {
                        ArrayList<CacheAdBean> newBeans = new ArrayList<>();
                        newBeans.add(adBean);
                        return newBeans;
                    } else {
                        iterator.remove();
                        continue;
                    }
                }
            } else if ("csj".equals(adBean.getProvider())) {
                TTNativeExpressAd expressAd = (TTNativeExpressAd) adBean.getData();
                if (expressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || expressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                    if (adBean.getAdPriority() <= minPriority) {
                        EventBus.getDefault().postSticky(new FlagHolder(false));
                        ArrayList<CacheAdBean> newBeans = new ArrayList<>();
                        newBeans.add(adBean);
                        return newBeans;
                    } else {
                        iterator.remove();
                        continue;
                    }
                } else {
                    // A "csj" image item stays in the list, and the flag becomes false.
                    EventBus.getDefault().postSticky(new FlagHolder(false));
                }
            } else if ("csj-m".equals(adBean.getProvider())) {
                TTFeedAd feedAd = (TTFeedAd) adBean.getData();
                if (feedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || feedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                    if (adBean.getAdPriority() <= minPriority) {
                        EventBus.getDefault().postSticky(new FlagHolder(false));
                        ArrayList<CacheAdBean> newBeans = new ArrayList<>();
                        newBeans.add(adBean);
                        return newBeans;
                    } else {
                        iterator.remove();
                        continue;
                    }
                } else {
                    EventBus.getDefault().postSticky(new FlagHolder(false));
                }
            }
        }
        return adBeans;
    }

    /**
     * Shows the items collected from the cache. It filters them, tells the callback whether "csj"
     * or "csj-m" items remain, binds a new adapter with a circle indicator and starts auto-play.
     * The adapter takes the start time of the first remaining item, so adBeans must not be empty;
     * loadAds calls this only after adding items. Setting bannerShown changes how the rest of
     * loadAds proceeds.
     */
    private void showBanner(Banner banner, NativeAdCallback callback) {

        adBeans = filterByPriority(adBeans);
        boolean empty = false;
        for (Iterator<CacheAdBean> iterator = adBeans.iterator(); iterator.hasNext(); ) {
            CacheAdBean adBean = iterator.next();
            if ("csj".equals(adBean.getProvider()) || "csj-m".equals(adBean.getProvider())) {
                empty = true;
            }
        }
        callback.setHasVideo(empty);

        AdPauseImageAdapter adImageAdapter = new AdPauseImageAdapter(activity, adBeans);

        adImageAdapter.setListener(callback);
        adImageAdapter.setAeIdTime(adBeans.get(0).getAdStartTime());
        adImageAdapter.setTagId(adWidthPx);
        banner.setIndicator(new CircleIndicator(banner.getContext()));
        banner.setAdapter(adImageAdapter);
        banner.setVisibility(View.VISIBLE);
        banner.start();
        bannerShown = true;
    }




    /**
     * Receives load results. onAdPrepared is called once per ad object whenever a slot's list is
     * written to the cache.
     */
    public interface NativeAdCallback extends AdEventListener {
        void onAdPrepared(AdData ad);

        /**
         * 传入轮播的广告中是否含有穿山甲广告
         */
        void setHasVideo(boolean hasVideo);
    }

}
