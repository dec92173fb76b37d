/*
 * Runs an ad auction for a detail-page feed slot across several ad SDKs, choosing the SDK branch
 * from each slot's provider string. requestAds fires every allowed slot at once. Each SDK listener
 * stores its result in the requests map under the slot's ad id and calls dispatchWhenReady, which
 * picks a winner once the map holds maxRequests keys, whether from real answers or from timed-out
 * slots that fillPlaceholders fills in. The winner is weighed against a still-valid cached ad,
 * handed to DetailAdListener.onAdRendered, and the other returned PD ads are merged into
 * AdCacheManager under the page position for later rounds. startLoad is a second, sequential path
 * that tries slots one by one and stores the first hit in the cache list; it and fillPlaceholders
 * read the slots, adIds, position and maxRequests left by setSlots and requestAds.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priritix.sdk.client.AMAdLoadSlot;
import com.priritix.sdk.client.AMAdLoader;
import com.priritix.sdk.client.AMAdSize;
import com.priritix.sdk.client.AMError;
import com.priritix.sdk.client.AMSdk;
import com.priritix.sdk.client.AMVideoConfigs;
import com.priritix.sdk.client.feedlist.AMExpressAd;
import com.priritix.sdk.client.feedlist.AMExpressAdListener;
import com.priritix.sdk.client.feedlist.AMNativeAd;
import com.priritix.sdk.client.feedlist.AMNativeAdListener;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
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
import com.qq.e.comm.util.AdError;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.CacheAdBean;

import app.AppConfig;
import app.ad.feed.AdSdkInitializer;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 *  详情页信息流广告：gdt、ks、csj、csj-m、rener、baidu
 **/
public class ExpressAdProvider {

    private static final String TAG = "TTAdExpressProvider";
    /**
     * Native loader taken from the shared SDK manager for this activity; it serves the csj and
     * csj-m branches of both load paths.
     */
    private TTAdNative adNative;
    private Activity activity;

    private boolean initialized = false;
    /**
     * When true, dispatchWhenReady reports the returned PD ads as cached and saves the cache list,
     * but shows no winner. It changes only through setStopped.
     */
    private boolean stopped = false;
    private boolean started = false;
    private boolean hasCallback = false;
    /**
     * The first cached ad for this position that is still within its valid time and whose bidding
     * flag is not 2, chosen in requestAds. It caps how many slots are requested, is the fallback
     * when no fresh ad returns, and is the price a bidding ad must beat. It is null when no entry
     * qualifies.
     */
    private CacheAdBean topCache;
    /**
     * Per-position cache list read from AdCacheManager. requestAds nulls discarded entries in
     * place rather than removing them, and the sequential path keeps entry i matched to slot i,
     * padding with null where needed.
     */
    private List<CacheAdBean> cacheBeans;
    /**
     * Number of leading slots requested this round. It starts at adIds.length and may be lowered
     * by updateLimitByEcpm; the round is complete when requests holds exactly this many keys.
     */
    private int maxRequests;
    /**
     * Reset to an empty string by requestAds; loadAdAt skips any slot whose id equals it.
     */
    private String lastId;

    /**
     * Round results keyed by ad id: a list of SDK ad objects, an empty list or null for a failed
     * or empty answer, and null for placeholder keys. Completion is judged by the key count, not
     * the values, and dispatchWinner later sets the winner's value to null.
     */
    private Map<String, Object> requests = new HashMap<>();
    /**
     * Cache beans for the returned non-bidding ads, filled by pickBestCandidate and rebuilt empty
     * by requestAds. After a winner is shown they are merged into AdCacheManager, and the ones
     * that were not shown are reported as cached.
     */
    private List<CacheAdBean> bidCandidates;
    /**
     * Slot configs in order. Every loop in this class indexes slots and adIds together, so slot i
     * always belongs to adIds[i].
     */
    private List<AdListBean.ListBean> slots;
    private TTNativeExpressAd expressAd;
    private FrameLayout container;
    /**
     * Ad ids in slot order, rebuilt by setSlots or by requestAds' default slot.
     */
    private String[] adIds;
    /**
     * Stamped onto cache beans and winner reports as the ad start time; only setStartTime changes
     * it.
     */
    private long startTime;
    /**
     * Slot config used to describe the gdt bidding ad in win and loss reports. It is the last slot
     * passed to setSlots with bidding flag 2.
     */
    private AdListBean.ListBean biddingSlot;
    /**
     * The gdt bidding ad returned this round, captured by pickBestCandidate and cleared by
     * requestAds. While it is set, dispatchWinner sends it a win or loss notification.
     */
    private NativeUnifiedADData biddingData;

    /**
     * Creates the csj loader for this activity and keeps the activity for every SDK call that
     * needs a context.
     */
    public ExpressAdProvider(Activity activity) {
        adNative = AdSdkInitializer.getAdManager().createAdNative(activity);
        this.activity = activity;
    }


    /**
     * Builds the video settings passed into every rener load slot; each builder line carries its
     * own note.
     */
    public AMVideoConfigs createVideoConfigs() {
        AMVideoConfigs.Builder videoConfigsBuilder = new AMVideoConfigs.Builder();
        videoConfigsBuilder.setAutoPlayMuted(true); // 自动播放是否静音
        videoConfigsBuilder.setAutoPlayPolicy(1); // 自动播放策略
        videoConfigsBuilder.setEnableDetailPage(true); // 是否启动点击进入落地页、详情页播放视频
        videoConfigsBuilder.setDetailPageMuted(true); // 详情页是否静音
        videoConfigsBuilder.setEnableUserControl(true); // 是否自定义播放控制栏
        videoConfigsBuilder.setNeedCoverImage(true); // 是否需要显示封面
        videoConfigsBuilder.setNeedProgressBar(true); // 是否显示进度条
        AMVideoConfigs videoConfigs = videoConfigsBuilder.build();
        return videoConfigs;
    }


    public boolean isStopped() {
        return stopped;
    }

    /**
     * Receives every report from both load paths: requested, ready, failed, cached or discarded,
     * bid won or lost, and the final rendered winner. Most calls come from inside SDK listeners,
     * so they arrive in the order the networks answer.
     */
    public interface DetailAdListener {

        /**
         * Reports an ad that loaded but was kept for later instead of shown. This covers late PD
         * answers, entries stored by reportCachedAd, and returned PD ads that lost in
         * reportAllCached.
         */
        void onAdLoaded2(AdData data);

        /**
         * Reports that the gdt bidding ad was shown; its AdData carries the live bid price.
         */
        void onAdBidWon(AdData data);

        void onAdBidLost(AdData data);//竞价广告价格不如PD

        /**
         * Carries the round's winner. The view argument is a List holding the single SDK ad
         * object, which the listener must cast according to the provider.
         */
        void onAdRendered(AdData data, Object view);

        void onAdClicked(AdData data);

        /**
         * errorMsg holds the SDK error code as text, or a fixed marker such as "超时返回" for slots
         * that never answered or "unknown provider".
         */
        void onAdFailed(AdData data, String errorMsg);


        /**
         * Fired once per slot just before that slot's SDK request starts.
         */
        void onAdRequested(AdData data);

        void onAdExposed(AdData data);

        /**
         * 缓存广告被丢弃
         */
        void onAdCached(AdData adData);

        void onAdClosed(AdData data);
        void onAdSkipped(AdData data);
        void onAdReady(AdData data);
        void onAdTimeout(AdData data);
    }

    /**
     * Replaced by each requestAds or startLoad call. The listeners built in requestAds capture
     * that method's own parameter, while the sequential path and fillPlaceholders read this field.
     */
    private DetailAdListener callback;

    /**
     * Takes the slot list for the next round and builds adIds in the same order. A null or empty
     * list leaves the previous slots and ids in place. When several slots have bidding flag 2, the
     * last one becomes biddingSlot.
     */
    public void setSlots(List<AdListBean.ListBean> bean) {
        if (bean != null && bean.size() > 0) {
            adIds = new String[bean.size()];
            this.slots = bean;
            for (int i = 0; i < bean.size(); i++) {
                if (bean.get(i).getBidding() == 2) {
                    biddingSlot = bean.get(i);
                }
                adIds[i] = bean.get(i).getAd_id();
            }
        }
    }

    /**
     * Cache key for AdCacheManager, "detail" or "detail-mango", chosen in requestAds from the
     * channel. startLoad and every cache write reuse it.
     */
    private String position;

    /**
     * 请求广告
     */
    public void requestAds(String channel, DetailAdListener callback) {
        // Starts a parallel round: it resets per-round state, sorts the cached ads, limits the
        // request count and fires one SDK request per allowed slot. Results come back through the
        // per-provider listeners below, and each one calls dispatchWhenReady, so the answer that
        // completes the map triggers the choice of winner.
        this.callback = callback;
        // The scaled height from computeAdScale is stored in the static scale field before any
        // request starts.
        scale = computeAdScale(activity);
        lastId = "";

        bidCandidates = new ArrayList<>();

        // With no slots configured, a single csj slot is built from the channel so the round still
        // makes one request. adIds is set to match that slot.
        if (slots == null) {
            slots = new ArrayList<>();
            AdListBean.ListBean slot = new AdListBean.ListBean();
            if (Objects.equals(channel, AppConfig.DETAIL_CHANNEL)) {
                adIds = new String[]{"952722240"};//详情页广告位ID
                slot.setAd_id("952722240");
                slot.setProvider("csj");
                slot.setPosition("detail");
            } else {
                adIds = new String[]{"952597466"};
                slot.setAd_id("952597466");
                slot.setProvider("csj");
                slot.setPosition("detail-mango");

            }

            slots.add(slot);
        }


        position = Objects.equals(channel, AppConfig.DETAIL_CHANNEL) ? "detail" : "detail-mango";
        // A null list from the cache manager is treated as an empty cache.
        cacheBeans = AdCacheManager.getInstance().getAds(position);
        if (cacheBeans == null) {
            cacheBeans = new ArrayList<>();
        }


        // Every slot is allowed until updateLimitByEcpm narrows the count. finished, topCache and
        // biddingData are reset so nothing from the previous round carries into this one.
        maxRequests = adIds.length;
        finished = false;
        topCache = null;
        biddingData = null;
        // Walks the cache in order and stops at the first entry that is still valid and has a
        // bidding flag other than 2; that entry becomes topCache and stays stored. Each non-null
        // entry before it, whether expired or bidding, is reported through onAdCached and nulled.
        // Entries after the chosen one are not looked at. Example: [expired A, valid bidding B,
        // valid PD C, D] reports A and B, picks C and leaves D alone.
        for (int i = 0; i < cacheBeans.size(); i++) {
            CacheAdBean cache = cacheBeans.get(i);
            if (cache != null) {
                long validTime = cache.getValidTime();
                //缓存可用时且非竞价广告，直接展示广告
                if (System.currentTimeMillis() < validTime) {
                    if (cache.getBidding() != 2) {
                        topCache = cache;
                        break;
                    }
                }
                AdData data = new AdData(cache.getId(), cache.getAdPriority(), cache.getPosition(), cache.getProvider());
                data.setEcpm(cache.getEcpm());
                data.setAeIdTime(cache.getAdStartTime());
                callback.onAdCached(data);
                cacheBeans.set(i, null);
            }
        }
        // Saves the nulled list back so the discarded entries are not offered again.
        AdCacheManager.getInstance().putAds(position, cacheBeans);

        // A usable cached ad lowers maxRequests, so slots priced at or below it are not requested.
        if (topCache != null) {
            updateLimitByEcpm();
        }
        // A new map gives this round a key count of zero.
        requests = new HashMap<>();
        // When updateLimitByEcpm cuts the limit to zero, an empty map is already complete.
        // dispatchWhenReady then runs at once and falls back to topCache, and the loop below makes
        // no requests.
        if (maxRequests == 0) {
            dispatchWhenReady(callback);
        }
        // Requests the first maxRequests slots at once. Each listener captures the id, slot and
        // priority of its own slot.
        for (int i = 0; i < maxRequests; i++) {
            final String id = adIds[i];
            final AdListBean.ListBean slot = slots.get(i);
            final int priority = slot.getPriority();
            AdData adData = new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm());
            // A bidding flag of 2 is reported as "bidding" and any other value as "pd"; the same
            // rule recurs in the reports below.
            adData.setBidtype(slot.getBidding() == 2 ? "bidding" : "pd");
            callback.onAdRequested(adData);

            // gdt branch: one native ad is loaded, with the video length limits set after the
            // listener is attached.
            if ("gdt".equals(slot.getProvider())) {
                final int finalI = i;
                NativeUnifiedAD adManager = new NativeUnifiedAD(activity, id, new NativeADUnifiedListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        if (hasReachedRequestLimit()) {
                            return;
                        }
                        AdData adData = new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm());
                        adData.setBidtype(slot.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdFailed(adData, "" + adError.getErrorCode());
                        requests.put(id, new ArrayList<>());
                        dispatchWhenReady(callback);
                    }

                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        if (list != null && list.size() > 0) {
                            NativeUnifiedADData data = list.get(0);
                            AdData adData = new AdData(id, data.getTitle(), data.getDesc(), data.getImgUrl(), priority, slot.getPosition(), slot.getProvider());
                            // For bidding slots the ad's live ECPM replaces the configured price.
                            adData.setEcpm(slot.getBidding() == 2 ? data.getECPM() + "" : slot.getEcpm());
                            adData.setBidtype(slot.getBidding() == 2 ? "bidding" : "pd");
                            // A success that arrives once the map already holds maxRequests keys
                            // came too late for the auction. A PD ad is cached for the next round
                            // and reported through onAdLoaded2, while a bidding ad is told it lost
                            // with reason 1. Its list is still stored below, which normally adds a
                            // key beyond maxRequests, so dispatchWhenReady's equality check does
                            // not pick a second winner.
                            if (hasReachedRequestLimit()) {
                                adData.setErrorCode("超时返回");
                                if (slot.getBidding() != 2) {
                                    CacheAdBean cacheAdBean = createCacheBean(finalI, slot, data, slot.getEcpm());
                                    callback.onAdLoaded2(adData);
                                    AdCacheManager.getInstance().addAd(position, cacheAdBean);
                                } else {
                                    //竞价广告超时，失败
                                    Map<String, Object> info = new HashMap<>();
                                    info.put("lossReason", 1);
                                    info.put("adnId", "2");
                                    data.sendLossNotification(info);
                                    callback.onAdBidLost(adData);
                                    LogUtil.logError(TAG, "比价失败");
                                }
                            }
                            // onAdReady fires for timely and late answers alike. Storing the list
                            // is what lets pickBestCandidate see the ad.
                            callback.onAdReady(adData);
                            requests.put(id, list);
                        } else {
                            // An empty answer stores null. The key still counts toward completion,
                            // but pickBestCandidate finds no ad there.
                            requests.put(id, null);
                        }
                        dispatchWhenReady(callback);
                    }

                });
                adManager.setMinVideoDuration(5);
                adManager.setMaxVideoDuration(30);
                adManager.loadData(1);

            } else if ("ks".equals(slot.getProvider())) {
                // The ks scene needs a numeric slot id; Long.parseLong throws
                // NumberFormatException on any other id before a request is made.
                KsScene scene = new KsScene.Builder(Long.parseLong(id)).adNum(1).build();
                KsLoadManager loadManager = KsAdSDK.getLoadManager();
                final int finalI = i;
                loadManager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {

                    @Override
                    public void onError(int i, String s) {
                        if (hasReachedRequestLimit()) {
                            return;
                        }
                        requests.put(id, null);
                        // ks failures store null rather than an empty list; both count as an
                        // answer that holds no ad.
                        callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm()), i + "");
                        dispatchWhenReady(callback);
                    }

                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                        if (list != null && !list.isEmpty()) {
                            KsNativeAd data = list.get(0);
                            String imgUrl;
                            // Material type 1 uses the video URL as the picture field. Otherwise
                            // the first image URL is used, or an empty string when there is no
                            // image. Interaction type 1 takes the app name as the title; any other
                            // type takes the product name.
                            if (data.getMaterialType() == 1) {
                                imgUrl = data.getVideoUrl();
                            } else {
                                List<KsImage> imgUrls = data.getImageList();
                                imgUrl = imgUrls.size() > 0 ? imgUrls.get(0).getImageUrl() : "";
                            }
                            String title = data.getInteractionType() == 1 ? data.getAppName() : data.getProductName();
                            AdData adData = new AdData(id, title, data.getAdDescription(), imgUrl, priority, slot.getPosition(), slot.getProvider());
                            // ks ads on this path report the configured slot price, not a live
                            // bid.
                            adData.setEcpm(slot.getEcpm());
                            if (hasReachedRequestLimit()) {
                                adData.setErrorCode("超时返回");
                                if (slot.getBidding() != 2) {
                                    CacheAdBean cacheAdBean = createCacheBean(finalI, slot, data, slot.getEcpm());
                                    callback.onAdLoaded2(adData);
                                    AdCacheManager.getInstance().addAd(position, cacheAdBean);
                                }
                            }
                            callback.onAdReady(adData);
                            requests.put(id, list);
                        } else {
                            requests.put(id, null);
                            callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm()), "list is entry");
                        }
                        dispatchWhenReady(callback);

                    }


                });
            } else if ("csj".equals(slot.getProvider())) {
                // The requested width in dp is the screen width less 32dp, computed in pixels and
                // then converted back. Example: 1080px at density 3 gives 1080 - 96 = 984px, which
                // is 328dp.
                int widthPx = DensityUtils.getScreenWidth(activity) - ConvertUtils.dp2px(32);
                final float mExpressViewWidth = ConvertUtils.px2dp(widthPx);

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(id)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(mExpressViewWidth, 0f) //期望模板广告view的size,单位dp
                        .setAdLoadType(TTAdLoadType.PRELOAD)//推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
                        .build();
                final int finalI = i;
                // onError follows the same drop-if-full rule as gdt. On load, the list is stored
                // even when null or empty, so every answer counts as one key.
                adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (hasReachedRequestLimit()) {
                            return;
                        }
                        callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm()), i + "");
                        requests.put(id, new ArrayList<>());

                        dispatchWhenReady(callback);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        if (list != null && list.size() > 0) {
                            TTNativeExpressAd ad = list.get(0);
                            AdData adData = new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm());
                            if (hasReachedRequestLimit()) {
                                adData.setErrorCode("超时返回");
                                if (slot.getBidding() != 2) {
                                    CacheAdBean cacheAdBean = createCacheBean(finalI, slot, ad, slot.getEcpm());
                                    callback.onAdLoaded2(adData);
                                    AdCacheManager.getInstance().addAd(position, cacheAdBean);
                                }
                            }
                            callback.onAdReady(adData);
                        }
                        requests.put(id, list);
                        dispatchWhenReady(callback);

                    }
                });
            } else if ("csj-m".equals(slot.getProvider())) {
                // csj-m asks for a feed ad whose image width is given in pixels, not in dp as in
                // the csj branch.
                int widthPx = DensityUtils.getScreenWidth(activity) - ConvertUtils.dp2px(32);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(id)
                        .setImageAcceptedSize(widthPx, 0)    //模板两图没有高度限制
                        .setAdCount(1)
                        .build();
                final int finalI = i;
                adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

                    @Override
                    public void onError(int i, String s) {
                        if (hasReachedRequestLimit()) {
                            return;
                        }
                        callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm()), i + "");
                        requests.put(id, new ArrayList<>());
                        dispatchWhenReady(callback);
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> list) {
                        if (list != null && list.size() > 0) {
                            TTFeedAd ad = list.get(0);
                            AdData adData = new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm());
                            if (hasReachedRequestLimit()) {
                                adData.setErrorCode("超时返回");
                                if (slot.getBidding() != 2) {
                                    CacheAdBean cacheAdBean = createCacheBean(finalI, slot, ad, slot.getEcpm());
                                    callback.onAdLoaded2(adData);
                                    AdCacheManager.getInstance().addAd(position, cacheAdBean);
                                }
                            }
                            callback.onAdReady(adData);
                        }
                        requests.put(id, list);
                        dispatchWhenReady(callback);

                    }
                });
            } else if ("rener".equals(slot.getProvider())) {
                // The ad height is two sevenths of the screen width, using integer division.
                // Example: width 1080 gives 1080 / 7 = 154, times 2 = 308.
                int width = ScreenUtils.getScreenWidth();
                AMAdSize adSize = new AMAdSize(width, width / 7 * 2);
                final AMAdLoader amAdLoader = AMSdk.makeAdLoader(new AMAdLoadSlot.Builder()
                        .setSlotId(id)// 广告位ID
                        .setVideoConfig(createVideoConfigs())// 广告视频控制参数
                        .setAdCount(1)
                        .setAMAdSize(adSize)
                        .setSSBidToken(null)
                        .build());

                // Rendering type 1 loads a native ad and any other value loads an express ad. Both
                // listeners follow the same late-answer and failure rules as the csj branch.
                if (slot.getRendering_type() == 1) {
                    amAdLoader.loadNativeAd(activity, new AMNativeAdListener() {

                        @Override
                        public void onAdLoaded(List<AMNativeAd> list) {
                            if (list != null && list.size() > 0) {
                                AMNativeAd ad = list.get(0);
                                AdData adData = new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm());
                                if (hasReachedRequestLimit()) {
                                    adData.setErrorCode("超时返回");
                                    if (slot.getBidding() != 2) {
                                        CacheAdBean cacheAdBean = createCacheBean(priority, slot, ad, slot.getEcpm());
                                        callback.onAdLoaded2(adData);
                                        AdCacheManager.getInstance().addAd(position, cacheAdBean);
                                    }
                                }
                                callback.onAdReady(adData);
                            }
                            requests.put(id, list);
                            dispatchWhenReady(callback);
                        }

                        @Override
                        public void onAdLoadFail(AMError ad) {

                            if (hasReachedRequestLimit()) {
                                return;
                            }
                            callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm()), ad.code + "");
                            requests.put(id, new ArrayList<>());
                            dispatchWhenReady(callback);
                        }
                    });


                } else {
                    final int fi = i;
                    amAdLoader.loadExpressAd(activity, new AMExpressAdListener() {
                        @Override
                        public void onAdLoaded(List<AMExpressAd> list) {
                            if (list != null && list.size() > 0) {
                                AMExpressAd ad = list.get(0);
                                AdData adData = new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm());
                                if (hasReachedRequestLimit()) {
                                    adData.setErrorCode("超时返回");
                                    if (slot.getBidding() != 2) {
                                        CacheAdBean cacheAdBean = createCacheBean(fi, slot, ad, slot.getEcpm());
                                        callback.onAdLoaded2(adData);
                                        AdCacheManager.getInstance().addAd(position, cacheAdBean);
                                    }
                                }
                                callback.onAdReady(adData);
                            }
                            requests.put(id, list);
                            dispatchWhenReady(callback);
                        }

                        @Override
                        public void onAdLoadFail(AMError ad) {

                            if (hasReachedRequestLimit()) {
                                return;
                            }
                            callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm()), ad.code + "");
                            requests.put(id, new ArrayList<>());
                            dispatchWhenReady(callback);
                        }
                    });
                }
            } else if ("baidu".equals(slot.getProvider())) {
                // This local loader shadows the adNative field only inside this branch.
                BaiduNativeManager adNative = new BaiduNativeManager(activity, id);
                adNative.setAppSid("YOUR_BAIDU_APP_SID");//百度分配
                RequestParameters parameter = new RequestParameters.Builder()
                        .downloadAppConfirmPolicy(1)
                        .build();

                final int fi = i;

                adNative.loadFeedAd(parameter, new BaiduNativeManager.FeedAdListener() {

                    @Override
                    public void onNativeLoad(List<NativeResponse> list) {
                        if (list != null && list.size() > 0) {
                            NativeResponse ad = list.get(0);
                            AdData adData = new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm());
                            if (hasReachedRequestLimit()) {
                                adData.setErrorCode("超时返回");
                                if (slot.getBidding() != 2) {
                                    CacheAdBean cacheAdBean = createCacheBean(fi, slot, ad, slot.getEcpm());
                                    callback.onAdLoaded2(adData);
                                    AdCacheManager.getInstance().addAd(position, cacheAdBean);
                                }
                            }
                            callback.onAdReady(adData);
                        }
                        requests.put(id, list);
                        dispatchWhenReady(callback);
                    }

                    @Override
                    public void onNativeFail(int reason, String message) {

                        if (hasReachedRequestLimit()) {
                            return;
                        }
                        callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm()), reason + "");
                        requests.put(id, new ArrayList<>());
                        dispatchWhenReady(callback);
                    }

                    // onNativeFail and onNoAd both count the slot as answered with an empty list,
                    // unless the map is already full.
                    @Override
                    public void onNoAd(int reason, String message) {
                        if (hasReachedRequestLimit()) {
                            return;
                        }
                        callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider(), slot.getEcpm()), reason + "");
                        requests.put(id, new ArrayList<>());
                        dispatchWhenReady(callback);
                    }

                    // Video download and landing-page events play no part in the auction.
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
                // An unrecognized provider fails at once, inside the loop, and still takes up its
                // key. The return leaves requestAds itself when the map is already full, so later
                // slots in the loop are not requested.
                if (hasReachedRequestLimit()) {
                    return;
                }
                callback.onAdFailed(new AdData(id, priority, slot.getPosition(), slot.getProvider()), "unknown provider");
                requests.put(id, new ArrayList<>());
                dispatchWhenReady(callback);
            }
        }
    }

    /**
     * True once the map holds at least maxRequests keys, counting keys with null values and
     * placeholder keys. Listeners use it to tell a timely answer from one that came after the
     * round closed.
     */
    private boolean hasReachedRequestLimit() {
        return requests.keySet().size() >= maxRequests;
    }

    /**
     * Sequential path. It reloads the cache list for the position of the last requestAds call,
     * starts an empty map and walks the slots from index 0 through loadAdAt until one returns an
     * ad. It relies on slots, adIds and position being set already.
     */
    public void startLoad(DetailAdListener listener) {
        this.callback = listener;
        cacheBeans = AdCacheManager.getInstance().getAds(position);
        if (cacheBeans == null) {
            cacheBeans = new ArrayList<>();
        }
        requests = new HashMap<>();
        loadAdAt(0);
    }

    /**
     * Wraps a returned SDK ad as a cache entry carrying the slot's metadata, index i and the
     * round's start time. The valid time is now plus materiel_valid_time minutes, and the long
     * cast keeps the product from int overflow. Example: 30 gives now + 1,800,000 ms, while 0
     * gives an entry that no longer counts as valid on any later check.
     */
    @NonNull
    private CacheAdBean createCacheBean(int i, AdListBean.ListBean slot, Object data, String ecpm) {
        CacheAdBean cacheAdBean = new CacheAdBean();
        cacheAdBean.setData(data);
        cacheAdBean.setId(slot.getAd_id());
        cacheAdBean.setEcpm(ecpm);
        cacheAdBean.setAdPriority(slot.getPriority());
        cacheAdBean.setIndex(i);
        cacheAdBean.setBidding(slot.getBidding());
        cacheAdBean.setPosition(slot.getPosition());
        cacheAdBean.setProvider(slot.getProvider());
        cacheAdBean.setAdStartTime(startTime);
        cacheAdBean.setRendering_type(slot.getRendering_type());
        cacheAdBean.setAdWidth(ScreenUtils.getScreenWidth());
        int materiel_valid_time = slot.getMateriel_valid_time();
        cacheAdBean.setValidTime(System.currentTimeMillis() + (long)materiel_valid_time * 60 * 1000);
        return cacheAdBean;
    }

    /**
     * 有可用缓存，更新待请求的广告位
     */
    private void updateLimitByEcpm() {
        String topEcpm = topCache.getEcpm();
        // A cached ecpm that is not an integer string leaves every slot requested.
        if (!MediaUtils.isInt(topEcpm)) {
            return;
        }
        int ecmp = Integer.parseInt(topEcpm);
        int maxPos = slots.size();

        // Finds the first non-bidding slot whose price parses as an integer no higher than the
        // cached price, and sets maxRequests to its index, so only the slots before it are
        // requested. Bidding slots and prices that are not integers never stop the walk. Example:
        // prices 80, 50 and 30 with a cached 60 stop at index 1, so only the first slot is
        // requested. If no slot qualifies, maxRequests keeps its value.
        for (int i = 0; i < maxPos; i++) {
            AdListBean.ListBean slot = slots.get(i);
            String sE = slot.getEcpm();
            //非竞价广告价格不高于缓存时，下面的不用请求了
            if (slot.getBidding() != 2 && MediaUtils.isInt(sE) && Integer.parseInt(sE) <= ecmp) {
                maxRequests = i;
                break;
            }
        }
    }

    /**
     * Reset to false by requestAds. While true, fillPlaceholders does nothing and
     * dispatchWhenReady only reports cached ads.
     */
    private boolean finished;


    /**
     * Loads slot i and, on failure, recurses to i + 1, so slots are tried one at a time in order
     * until one returns an ad or the list runs out. A still-valid cache entry at index i ends the
     * walk without a request.
     */
    private void loadAdAt(int i) {
        if (i >= slots.size()) {
            return;
        }

        // Pads the cache list by one entry so index i exists. The walk advances one index per
        // call, so this keeps cache entry i matched to slot i.
        if (i >= cacheBeans.size()) {
            cacheBeans.add(null);
        }

        CacheAdBean cache = cacheBeans.get(i);
        if (cache != null) {
            long validTime = cache.getValidTime();
            if (System.currentTimeMillis() < validTime) {
                return;
            }
        }


        final String id = adIds[i];
        // A slot whose id matches lastId is skipped, and the walk moves straight to the next slot.
        if (id.equals(lastId)) {
            loadAdAt(i + 1);
            return;
        }
        final AdListBean.ListBean slot = slots.get(i);
        final int index = i;
        //上报请求
        AdData adData = new AdData(id, i, slot.getPosition(), slot.getProvider(), slot.getEcpm());
        callback.onAdRequested(adData);
        // gdt failure or an empty list moves on to the next slot. Success stores the list and
        // hands the index to reportCachedAd, which ends the walk.
        if ("gdt".equals(slot.getProvider())) {
            NativeUnifiedAD adManager = new NativeUnifiedAD(activity, id, new NativeADUnifiedListener() {
                @Override
                public void onNoAD(AdError adError) {
                    callback.onAdFailed(new AdData(id, index, slot.getPosition(), slot.getProvider(), slot.getEcpm()), adError.getErrorCode() + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    if (list != null && list.size() > 0) {
                        NativeUnifiedADData data = list.get(0);
                        AdData adData = new AdData(id, data.getTitle(), data.getDesc(), data.getImgUrl(), index, slot.getPosition(), slot.getProvider());
                        adData.setEcpm(slot.getBidding() == 2 ? data.getECPM() + "" : slot.getEcpm());
                        adData.setBidtype(slot.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdReady(adData);
                        requests.put(id, list);
                        reportCachedAd(index, callback);
                    } else {
                        loadAdAt(index + 1);
                    }
                }
            });

            adManager.setMinVideoDuration(5);
            adManager.setMaxVideoDuration(30);
            adManager.loadData(1);
        } else if ("ks".equals(slot.getProvider())) {
            KsScene scene = new KsScene.Builder(Long.parseLong(id)).adNum(1).build();
            KsLoadManager loadManager = KsAdSDK.getLoadManager();
            loadManager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {

                @Override
                public void onError(int i, String s) {
                    callback.onAdFailed(new AdData(id, index, slot.getPosition(), slot.getProvider(), slot.getEcpm()), i + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                    if (list != null && !list.isEmpty()) {
                        KsNativeAd data = list.get(0);
                        String imgUrl;
                        if (data.getMaterialType() == 1) {
                            imgUrl = data.getVideoUrl();//可通过getVideoUrl()获取视频地址
                        } else {
                            List<KsImage> imgUrls = data.getImageList();//可通过getImageUrl()获取图片地址
                            imgUrl = imgUrls.size() > 0 ? imgUrls.get(0).getImageUrl() : "";
                        }
                        String title = data.getInteractionType() == 1 ? data.getAppName() : data.getProductName();
                        AdData adData = new AdData(id, title, data.getAdDescription(), imgUrl, index, slot.getPosition(), slot.getProvider());
                        adData.setEcpm(slot.getEcpm());
                        callback.onAdReady(adData);
                        requests.put(id, list);
                        reportCachedAd(index, callback);
                    } else {
                        callback.onAdFailed(new AdData(id, index, slot.getPosition(), slot.getProvider(), slot.getEcpm()), "list is entry");
                        loadAdAt(index + 1);
                    }

                }

            });
        } else if ("csj".equals(slot.getProvider())) {
            int widthPx = DensityUtils.getScreenWidth(activity) - ConvertUtils.dp2px(32);
            final float mExpressViewWidth = ConvertUtils.px2dp(widthPx);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(id)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(mExpressViewWidth, 0f) //期望模板广告view的size,单位dp
                    .setAdLoadType(TTAdLoadType.PRELOAD)//推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
                    .build();
            adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int i, String s) {
                    callback.onAdFailed(new AdData(id, index, slot.getPosition(), slot.getProvider(), slot.getEcpm()), i + "");
                    loadAdAt(index + 1);
                }

                // For csj a null or empty list does not move on to the next slot. It is stored,
                // reportCachedAd then finds no ad, and the walk ends with nothing cached.
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    if (list != null && list.size() > 0) {
                        TTNativeExpressAd ad = list.get(0);
                        callback.onAdReady(new AdData(id, index, slot.getPosition(), slot.getProvider(), slot.getEcpm()));
                    }
                    requests.put(id, list);
                    reportCachedAd(index, callback);
                }
            });

        } else if ("csj-m".equals(slot.getProvider())) {
            int widthPx = DensityUtils.getScreenWidth(activity) - ConvertUtils.dp2px(32);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(id)
                    .setImageAcceptedSize(widthPx, 0)    //模板两图没有高度限制
                    .setAdCount(1)
                    .build();
            adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    callback.onAdFailed(new AdData(id, index, slot.getPosition(), slot.getProvider(), slot.getEcpm()), i + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> list) {
                    // As with csj, an empty answer here is stored and ends the walk instead of
                    // trying the next slot.
                    if (list != null && list.size() > 0) {
                        callback.onAdReady(new AdData(id, index, slot.getPosition(), slot.getProvider(), slot.getEcpm()));
                    }
                    requests.put(id, list);
                    reportCachedAd(index, callback);
                }
            });
        } else {
            callback.onAdFailed(new AdData(id, index, slot.getPosition(), slot.getProvider()), "unknown provider");
            loadAdAt(index + 1);
        }
    }

    /**
     * Stores the ad loaded for slot i in the cache list at index i and reports it through
     * onAdLoaded2. Providers other than gdt, ks, csj and csj-m store nothing. The list is saved to
     * AdCacheManager in every case, even when nothing was added.
     */
    private void reportCachedAd(int i, DetailAdListener callback) {
        if (i > adIds.length - 1) {
            return;
        }
        AdListBean.ListBean slot = slots.get(i);
        final String id = adIds[i];
        if ("gdt".equals(slot.getProvider())) {
            List<NativeUnifiedADData> datas = (List<NativeUnifiedADData>) requests.get(id);
            if (datas != null && datas.size() > 0) {
                NativeUnifiedADData data = datas.get(0);
                CacheAdBean<NativeUnifiedADData> bean = new CacheAdBean();
                bean.setData(data);
                bean.setId(id);
                bean.setAdPriority(i);
                bean.setPosition(slot.getPosition());
                bean.setProvider(slot.getProvider());
                bean.setTitle(data.getTitle());
                bean.setDesc(data.getDesc());
                bean.setImageUrl(data.getImgUrl());
                bean.setAdStartTime(startTime);
                bean.setEcpm(slot.getEcpm());
                bean.setIndex(i);
                int materiel_valid_time = slot.getMateriel_valid_time();
                bean.setValidTime(System.currentTimeMillis() + (long)materiel_valid_time * 60 * 1000);//素材有效时间：分钟
                // Removing and then adding at i replaces the entry without shifting later ones, so
                // indices stay matched to slots.
                cacheBeans.remove(i);
                cacheBeans.add(i, bean);

                AdData adData = new AdData(id, data.getTitle(), data.getDesc(), data.getImgUrl(), i, slot.getPosition(), slot.getProvider());
                adData.setEcpm(slot.getEcpm());
                callback.onAdLoaded2(adData);
            }
        } else if ("ks".equals(slot.getProvider())) {
            // Title and picture follow the same material-type and interaction-type rules as in
            // requestAds.
            List<KsNativeAd> datas = (List<KsNativeAd>) requests.get(id);
            if (datas != null && datas.size() > 0) {
                KsNativeAd data = datas.get(0);
                String imgUrl;
                if (data.getMaterialType() == 1) {
                    imgUrl = data.getVideoUrl();//可通过getVideoUrl()获取视频地址
                } else {
                    List<KsImage> imgUrls = data.getImageList();//可通过getImageUrl()获取图片地址
                    imgUrl = imgUrls.size() > 0 ? imgUrls.get(0).getImageUrl() : "";
                }
                String title = data.getInteractionType() == 1 ? data.getAppName() : data.getProductName();
                CacheAdBean<KsNativeAd> bean = new CacheAdBean();
                bean.setData(data);
                bean.setId(id);
                bean.setAdPriority(i);
                bean.setPosition(slot.getPosition());
                bean.setProvider(slot.getProvider());
                bean.setTitle(title);
                bean.setDesc(data.getAdDescription());
                bean.setImageUrl(imgUrl);
                bean.setAdStartTime(startTime);
                bean.setEcpm(slot.getEcpm());
                bean.setIndex(i);
                int materiel_valid_time = slot.getMateriel_valid_time();
                bean.setValidTime(System.currentTimeMillis() + (long)materiel_valid_time * 60 * 1000);
                cacheBeans.remove(i);
                cacheBeans.add(i, bean);

                AdData adData = new AdData(id, title, data.getAdDescription(), imgUrl, i, slot.getPosition(), slot.getProvider());
                adData.setEcpm(slot.getEcpm());
                callback.onAdLoaded2(adData);
            }
        } else if ("csj".equals(slot.getProvider())) {
            // csj entries carry no title, description or image URL, only the ad object and slot
            // metadata.
            List<TTNativeExpressAd> datas = (List<TTNativeExpressAd>) requests.get(id);
            if (datas != null && datas.size() > 0) {
                TTNativeExpressAd data = datas.get(0);

                CacheAdBean<TTNativeExpressAd> bean = new CacheAdBean();
                bean.setData(data);
                bean.setId(id);
                bean.setAdPriority(i);
                bean.setPosition(slot.getPosition());
                bean.setProvider(slot.getProvider());

                bean.setAdStartTime(startTime);
                bean.setEcpm(slot.getEcpm());
                bean.setIndex(i);
                int materiel_valid_time = slot.getMateriel_valid_time();
                bean.setValidTime(System.currentTimeMillis() + (long)materiel_valid_time * 60 * 1000);
                cacheBeans.remove(i);
                cacheBeans.add(i, bean);

                AdData adData = new AdData(id, i, slot.getPosition(), slot.getProvider());
                adData.setEcpm(slot.getEcpm());
                callback.onAdLoaded2(adData);
            }
        } else if ("csj-m".equals(slot.getProvider())) {
            List<TTFeedAd> datas = (List<TTFeedAd>) requests.get(id);
            if (datas != null && datas.size() > 0) {
                TTFeedAd data = datas.get(0);

                CacheAdBean<TTFeedAd> bean = new CacheAdBean();
                bean.setData(data);
                bean.setId(id);
                bean.setAdPriority(i);
                bean.setPosition(slot.getPosition());
                bean.setProvider(slot.getProvider());
                bean.setTitle(data.getTitle());
                bean.setDesc(data.getDescription());


                bean.setAdStartTime(startTime);
                bean.setEcpm(slot.getEcpm());
                bean.setIndex(i);
                // The csj-m picture field is the ad's icon URL.
                bean.setImageUrl(data.getIcon().getImageUrl());
                int materiel_valid_time = slot.getMateriel_valid_time();
                bean.setValidTime(System.currentTimeMillis() + (long)materiel_valid_time * 60 * 1000);
                cacheBeans.remove(i);
                cacheBeans.add(i, bean);

                AdData adData = new AdData(id, data.getTitle(), data.getDescription(), data.getIcon().getImageUrl(), i, slot.getPosition(), slot.getProvider());
                adData.setEcpm(slot.getEcpm());
                callback.onAdLoaded2(adData);
            }
        }

        AdCacheManager.getInstance().putAds(position, cacheBeans);
    }


    /**
     * Stored for every cache bean and report built afterwards.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Static, so every instance shares the value computed by the latest requestAds call.
     */
    private static float scale;

    /**
     * Returns the screen height from DensityUtils less 8, multiplied by the activity's density and
     * divided by the density held by the App instance. Example: height 2000, activity density 3
     * and app density 2.75 give 1992 * 3 / 2.75 ≈ 2173.1.
     */
    private float computeAdScale(Activity activity) {
        DisplayMetrics activityMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(activityMetrics);
        float providedDensity = App.getWeakInstance().density;
        float activityDensity = activity.getResources().getDisplayMetrics().density;
        float screenHeight = DensityUtils.getScreenHeight(activity) - 8.0F;
        float adHeight = screenHeight * activityDensity;
        float adScaled = adHeight / providedDensity;
        return adScaled;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * 用占位补齐未返回的请求，按超时处理
     */
    public void fillPlaceholders() {
        if (requests.keySet().size() == maxRequests || callback == null || finished) {
            return;
        }
        // Adds random keys from 0 to 99 with null values until the key count reaches maxRequests.
        // A key that already exists adds nothing, and the loop draws again. Slots that never
        // answered stay out of the map, and dispatchWhenReady reports those as timed out. Example:
        // 3 requests with 1 answer get 2 placeholders.
        while (requests.keySet().size() < maxRequests) {
            String id = "" + new Random().nextInt(100);
            requests.put(id, null);
        }

        // From here on, any real answer counts as late under hasReachedRequestLimit.
        dispatchWhenReady(callback);
    }

    /**
     * Acts only when the key count equals maxRequests exactly; a smaller count means answers are
     * still pending.
     */
    private void dispatchWhenReady(DetailAdListener callback) {
        if (requests.size() == maxRequests) {
            //出现超时广告时上报
            for (int i = 0; i < maxRequests; i++) {
                String item = adIds[i];
                LogUtil.logError(TAG, "timeOut id:" + item);
                AdListBean.ListBean bean = slots.get(i);
                if (!requests.containsKey(item)){
                    AdData adData = new AdData(item,bean.getPriority(),bean.getPosition(), bean.getProvider(),  bean.getEcpm());
                    adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                    callback.onAdFailed(adData,"超时返回");
                }
            }
            // A finished or stopped round only reports the returned PD candidates and saves the
            // cache list, without showing anything.
            if (finished || stopped) {
                //已结束或已停止，只上报缓存的广告
                reportAllCached(0, callback);
                AdCacheManager.getInstance().putAds(position, cacheBeans);
                return;
            }
            // pickBestCandidate also fills bidCandidates and biddingData, which dispatchWinner
            // relies on.
            CacheAdBean candidate = pickBestCandidate();
            if (candidate == null) {
                // When no ad returned, the cached ad is shown if one exists; otherwise nothing is
                // rendered.
                if (topCache != null) {
                    //可以使用上一次缓存的广告
                    dispatchWinner(topCache);
                }
            } else {
                // A bidding winner must beat the cached price strictly, and a tie goes to the
                // cache. Example: cache "60" with a bid of 75 shows the bid; a bid of 60 shows the
                // cached ad. A PD winner is shown without comparing it to the cache.
                if (candidate.getBidding() == 2) {
                    //竞价广告,需要和上次展示的比价
                    if (topCache != null) {
                        // A cached price that is not an integer string loses to the bid.
                        int topEcpm = MediaUtils.isInt(topCache.getEcpm()) ? Integer.parseInt(topCache.getEcpm()) : Integer.MIN_VALUE;
                        // pickBestCandidate wrote the live bid into this bean as a decimal string,
                        // so it parses as an integer.
                        int lastEcpm = Integer.parseInt(candidate.getEcpm());
                        if (lastEcpm > topEcpm) {
                            dispatchWinner(candidate);
                        } else {
                            dispatchWinner(topCache);
                        }
                        return;
                    }
                }
                dispatchWinner(candidate);
            }
        }
    }

    /**
     * Shows the chosen ad and settles the round. It notifies the gdt bidding ad of its win or
     * loss, builds an AdData for the provider and passes it to onAdRendered with a one-item list,
     * then records the round's PD ads as cache.
     */
    private void dispatchWinner(CacheAdBean candidate) {
        final String winnerId = candidate.getId();
        Object obj = candidate.getData();
        List<Object> items = new ArrayList<>();
        items.add(obj);

        if (biddingData != null){
            AdData biddingAdData = new AdData(biddingSlot.getAd_id(), biddingSlot.getPriority(), biddingSlot.getPosition(), biddingSlot.getProvider());
            biddingAdData.setAeIdTime(startTime);
            biddingAdData.setEcpm(biddingData.getECPM() + "");
            biddingAdData.setBidtype(biddingSlot.getBidding()==2?"bidding":"pd");
            Map<String, Object> info = new HashMap<>();
            // The bid wins only when the shown candidate is itself a bidding ad, and the expected
            // cost sent is its own live price. Any other winner, including topCache, makes it lose
            // with reason 1.
            if (candidate.getBidding() == 2) {
                info.put("expectCostPrice", biddingData.getECPM());
                biddingData.sendWinNotification(info);
                callback.onAdBidWon(biddingAdData);
                LogUtil.logError(TAG, "比价成功");
            } else{
                info.put("lossReason", 1);
                info.put("adnId", "2");
                biddingData.sendLossNotification(info);
                LogUtil.logError(TAG, "比价失败");
                callback.onAdBidLost(biddingAdData);
            }
        }
        // gdt and ks reports carry title, description and picture, and a gdt bidding winner
        // reports its live price. The last branch also forwards the rendering type. A provider
        // outside these branches gets no onAdRendered call.
        if ("gdt".equals(candidate.getProvider())) {
            NativeUnifiedADData data = (NativeUnifiedADData) obj;
            AdData adData = new AdData(winnerId, data.getTitle(), data.getDesc(), data.getImgUrl(), candidate.getAdPriority(), candidate.getPosition(), candidate.getProvider());
            adData.setAeIdTime(candidate.getAdStartTime());
            adData.setEcpm(candidate.getBidding() == 2 ? data.getECPM() + "" : candidate.getEcpm());
            adData.setBidtype(candidate.getBidding() != 2 ? "pd" : "bidding");
            callback.onAdRendered(adData, items);
        } else if ("ks".equals(candidate.getProvider())) {
            KsNativeAd data = (KsNativeAd) obj;
            String imgUrl;
            if (data.getMaterialType() == 1) {
                imgUrl = data.getVideoUrl();//可通过getVideoUrl()获取视频地址
            } else {
                List<KsImage> imgUrls = data.getImageList();//可通过getImageUrl()获取图片地址
                imgUrl = imgUrls.size() > 0 ? imgUrls.get(0).getImageUrl() : "";
            }
            String title = data.getInteractionType() == 1 ? data.getAppName() : data.getProductName();
            AdData adData = new AdData(winnerId, title, data.getAdDescription(), imgUrl, candidate.getAdPriority(), candidate.getPosition(), candidate.getProvider());
            adData.setAeIdTime(candidate.getAdStartTime());
            adData.setEcpm(candidate.getEcpm());
            callback.onAdRendered(adData, items);
        } else if ("csj".equals(candidate.getProvider()) || "csj-m".equals(candidate.getProvider())) {
            // csj and csj-m winners report only id, priority, position and price; the SDK object
            // travels in the list.
            AdData adData = new AdData(winnerId, candidate.getAdPriority(), candidate.getPosition(), candidate.getProvider());
            adData.setAeIdTime(candidate.getAdStartTime());
            adData.setEcpm(candidate.getEcpm());
            callback.onAdRendered(adData, items);
        } else if ("rener".equals(candidate.getProvider())) {
            AdData adData = new AdData(winnerId, candidate.getAdPriority(), candidate.getPosition(), candidate.getProvider());
            adData.setAeIdTime(candidate.getAdStartTime());
            adData.setEcpm(candidate.getEcpm());
            callback.onAdRendered(adData, items);
        } else if ("baidu".equals(candidate.getProvider())) {
            AdData adData = new AdData(winnerId, candidate.getAdPriority(), candidate.getPosition(), candidate.getProvider());
            adData.setAeIdTime(candidate.getAdStartTime());
            adData.setEcpm(candidate.getEcpm());
            adData.setRendering_type(candidate.getRendering_type());
            callback.onAdRendered(adData, items);
        }


        // Nulling the winner's entry makes reportAllCached skip it, so only returned PD ads that
        // were not shown are reported as cached.
        requests.put(winnerId, null);
        reportAllCached(0, callback);

        // Merges all PD candidates into the position's cache, then removes the winner by id, so
        // the shown ad, whether fresh or topCache, is not offered again.
        AdCacheManager.getInstance().mergeAds(position, bidCandidates);
        AdCacheManager.getInstance().removeAdById(position, candidate.getId());
    }

    /**
     * Reports each PD candidate whose map entry is still non-null. The winner and slots that
     * returned no ad are skipped.
     */
    private void reportAllCached(int i, DetailAdListener callback) {
        for (CacheAdBean bean : bidCandidates) {
            Object o = requests.get(bean.getId());
            if (o != null) {
                AdData adData = new AdData(bean.getId(), bean.getAdPriority(), bean.getPosition(), bean.getProvider(), bean.getEcpm());
                callback.onAdLoaded2(adData);
            }
        }
    }

    /**
     * Turns the first returned ad of each slot into a cache bean and returns the highest-priced
     * one. Starting at -2, any parsed price of -1 or more can win, and ties keep the earlier slot
     * because the comparison is strict. PD prices that are not integers never win but still join
     * bidCandidates. Example: a gdt bid of 90 and a csj PD price of "80" return the bidding bean
     * with ecpm "90", and only the csj bean joins bidCandidates.
     */
    private CacheAdBean pickBestCandidate() {
        int topEcpm = -2;
        CacheAdBean bestBidding = null;
        // Walks every slot, not only the first maxRequests. Slots that were not requested have no
        // entry and add nothing.
        for (int i = 0; i < adIds.length; i++) {
            String id = adIds[i];
            AdListBean.ListBean slot = slots.get(i);
            if ("gdt".equals(slot.getProvider())) {
                List<NativeUnifiedADData> bidddingDatas = (List<NativeUnifiedADData>) requests.get(id);
                if (bidddingDatas != null && bidddingDatas.size() > 0) {
                    CacheAdBean bean = createCacheBean(i, slot, bidddingDatas.get(0), slot.getEcpm());
                    // For gdt bidding, the live price is compared and written into the bean only
                    // when it leads. The ad is kept as biddingData either way, and the bean is not
                    // added to bidCandidates.
                    if (slot.getBidding() == 2) {
                        //竞价
                        biddingData = bidddingDatas.get(0);
                        int ecpm = biddingData.getECPM();
                        if (ecpm > topEcpm) {
                            topEcpm = ecpm;
                            bestBidding = bean;
                            bean.setEcpm(topEcpm + "");
                        }
                    } else {
                        if (MediaUtils.isInt(slot.getEcpm())) {
                            int ecpm = Integer.parseInt(slot.getEcpm());
                            if (ecpm > topEcpm) {
                                topEcpm = ecpm;
                                bestBidding = bean;
                            }
                        }
                        bidCandidates.add(bean);
                    }

                }
            } else if ("csj".equals(slot.getProvider()) || "csj-m".equals(slot.getProvider())
                    || "ks".equals(slot.getProvider()) || "rener".equals(slot.getProvider())||"baidu".equals(slot.getProvider())) {

                // Other known providers are compared by configured slot price only; live bids are
                // read from gdt ads alone.
                List<Object> trueDatas = (List<Object>) requests.get(id);
                if (trueDatas != null && trueDatas.size() > 0) {
                    CacheAdBean bean = createCacheBean(i, slot, trueDatas.get(0), slot.getEcpm());
                    if (MediaUtils.isInt(slot.getEcpm())) {
                        int ecpm = Integer.parseInt(slot.getEcpm());
                        if (ecpm > topEcpm) {
                            topEcpm = ecpm;
                            bestBidding = bean;
                        }
                    }
                    bidCandidates.add(bean);

                }
            }
        }
        return bestBidding;
    }

}
