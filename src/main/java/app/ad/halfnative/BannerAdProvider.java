/*
 * Loads one ad for each configured slot from several ad SDKs, chosen by provider key, and either
 * renders the best one into a banner container or parks every loaded ad in AdCacheManager under
 * "banner". The caller calls setAdList and setStartTime, then start, which trims expired cached
 * ads and then runs loadBidding and/or loadAds. Each load callback records its slot in adCache, as
 * a result list or null, and calls showAd. showAd does nothing until every slot has reported. It
 * then picks the highest-eCPM slot with findBestIndex, binds that ad to the container, and hands
 * the remaining loaded ads to dispatchCachedAds. listener, container, cacheList and adCache are
 * shared state that start must set up before any SDK callback runs.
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
import app.ad.feed.FeedAdBinder;
import app.ad.feed.GdtHalfScreenNativeAdView2;
import app.ad.feed.HalfScreenAdView2;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;

import app.BaiduRenderListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BannerAdProvider {
    private static final String TAG = "BannerAdProvider";
    /**
     * Static, so one pending five-second countdown is shared by every instance; start disposes it
     * so a timer from an earlier run cannot fire onCountdownFinish into the new one.
     */
    private static Disposable timerDisposable;
    private Activity activity;
    /**
     * Set while showAd scans and renders "csj" slots; the express-ad callbacks read this field,
     * not a local copy.
     */
    private TTNativeExpressAd csjExpressAd;
    private TTFeedAd csjFeedAd;
    /**
     * Created in the constructor; loadAds builds its own TTAdNative for each request instead of
     * using this one.
     */
    private TTAdNative csjAdNative;

    /**
     * Last ad received from a "gdt" load, either in loadBidding or loadAds, and reassigned in
     * showAd to the ad being rendered; the gdt render callbacks read their title, description and
     * image from it.
     */
    private NativeUnifiedADData gdtAd;

    /**
     * Renderers are kept in fields so the bound ad view's helper stays referenced after showAd
     * returns.
     */
    private FeedAdBinder ksRenderer;
    private GdtHalfScreenNativeAdView2 gdtRenderer;

    /**
     * Last entry in the ad list whose bidding flag is 2, as set by setAdList; loadBidding requests
     * it as a separate "gdt" native ad.
     */
    private AdListBean.ListBean biddingBean;

    /**
     * Number of slots that must report before showAd proceeds; start copies it from adIds.length.
     */
    private int slotCount;
    /**
     * Ad ids by slot index, parallel to beanList, so adIds[i] always belongs to beanList.get(i).
     */
    private String[] adIds = new String[]{};
    private List<AdListBean.ListBean> beanList;
    /**
     * Maps an ad id to its SDK result list, or to null when that slot failed or had nothing; the
     * key count, not the values, marks how many slots have finished.
     */
    private Map<String, Object> adCache = new HashMap<>();
    /**
     * Callback for every load, show, click and countdown event; it must be set by start before any
     * load starts.
     */
    private AdListenerHolder.AdCallback listener;
    /**
     * Target view for the rendered ad; when null, showAd only caches loaded ads and renders
     * nothing.
     */
    private ViewGroup container;
    /**
     * When true, showAd leaves the container's size and visibility to the caller.
     */
    private boolean layoutFixed;

    /**
     * One CacheAdBean or null per slot index, read from and written back to AdCacheManager under
     * "banner".
     */
    private List<CacheAdBean> cacheList;
    /**
     * loadAds treats a slot whose id equals this value as finished with no ad and sends no
     * request.
     */
    private String emptyAdId;

    /**
     * Start timestamp from setStartTime, copied onto cache entries and impression events and used
     * in the impression key.
     */
    private long startTime;

    /**
     * Takes the activity that every SDK load request and dislike callback below is bound to.
     */
    public BannerAdProvider(Activity activity) {
        csjAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
        this.activity = activity;
    }

    // Key of the last reported impression, so each one is reported only once.
    private String lastShownKey = "";

    /**
     * Requests the single bidding ad (a "gdt" native ad) ahead of the regular slots. With reload
     * true, loadAds runs once that request reports, whether it loaded or failed, so the bidding
     * load always finishes before the slot loads begin; with no bidding bean it goes straight to
     * loadAds. The result is only reported to the listener and kept in gdtAd, never put in
     * adCache, so showAd does not count it as a slot.
     */
    private void loadBidding(boolean reload) {
        if (biddingBean != null) {
            final String finalAdId = biddingBean.getAd_id();
            final int priority = biddingBean.getPriority();
            // The load-start event is tagged "bidding" here, while the result and error events
            // sent below carry no bid type.
            AdData data = new AdData(finalAdId, priority, biddingBean.getPosition(), biddingBean.getProvider(), biddingBean.getEcpm());
            data.setBidtype("bidding");
            listener.onAdLoadStart(data);
            NativeUnifiedAD gdtNativeAD = new NativeUnifiedAD(activity, finalAdId,
                    new NativeADUnifiedListener() {
                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> list) {
                            // An empty or null list sends no event at all, but the reload below
                            // still runs.
                            if (list != null && list.size() > 0) {
                                gdtAd = list.get(0);

                                AdData ecpm = new AdData(finalAdId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(), priority, biddingBean.getPosition(), biddingBean.getProvider());
                                // The eCPM reported here is the SDK's own value for the loaded ad,
                                // not the configured eCPM string from the bean.
                                ecpm.setEcpm(gdtAd.getECPM() + "");
                                listener.onAdListLoaded(ecpm, list);
                            }
                            if (reload) {
                                loadAds();
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // No-fill reports the SDK error code as text, with the bean's
                            // configured eCPM.
                            listener.onAdError(new AdData(finalAdId, priority, biddingBean.getPosition(), biddingBean.getProvider(), biddingBean.getEcpm()), adError.getErrorCode() + "");
                            if (reload) {
                                loadAds();
                            }
                        }
                    });
            // Video creatives are limited to 5 to 60 seconds, and loadData(1) asks for one ad; the
            // same settings are used for regular "gdt" slots in loadAds.
            gdtNativeAD.setMinVideoDuration(5);
            gdtNativeAD.setMaxVideoDuration(60);
            gdtNativeAD.loadData(1);
        } else {
            // No bidding bean: the regular load runs at once only when reload is asked for.
            if (reload)
                loadAds();
        }
    }

    /**
     * Walks the slots recursively from index to the end and, for each non-bidding slot that has an
     * ad in adCache, wraps that ad in a CacheAdBean at the same index of cacheList and reports it
     * with onAdCached. Slots with no loaded ad leave their cacheList entry untouched. cacheList
     * must already hold at least adIds.length entries, which loadAds makes sure of. Recursion
     * depth equals the number of slots.
     */
    private void dispatchCachedAds(int index, final AdListenerHolder.AdCallback listener) {
        // Stop once index passes the last slot, for example index 3 with three ids.
        if (index > (adIds.length - 1)) {
            return;
        }
        final AdListBean.ListBean bean = beanList.get(index);
        final String finalAdId = adIds[index];
        // Bidding slots are never cached; the walk moves on to the next index and returns.
        if (bean.getBidding() == 2) {
            dispatchCachedAds(index + 1, listener);
            return;
        }
        // Each provider branch reads the first ad of that slot's list; a null or empty entry, from
        // a failed or empty load, is skipped.
        if ("gdt".equals(bean.getProvider())) {
            List<?> objects = (List<?>) adCache.get(finalAdId);
            if (objects != null && objects.size() > 0) {
                NativeUnifiedADData data = (NativeUnifiedADData) objects.get(0);
                CacheAdBean adBean = new CacheAdBean<NativeUnifiedADData>();
                adBean.setData(data);
                adBean.setId(finalAdId);
                adBean.setAdPriority(bean.getPriority());
                adBean.setIndex(index);
                adBean.setEcpm(bean.getEcpm());
                adBean.setPosition(bean.getPosition());
                adBean.setProvider(bean.getProvider());
                adBean.setAdStartTime(startTime);
                int validTime = bean.getMateriel_valid_time();
                // Expiry is now plus the configured minutes: materiel_valid_time 60 gives now + 60
                // × 60 × 1000 = 3,600,000 ms, which start later compares against the clock.
                adBean.setValidTime(System.currentTimeMillis() + 60L * 1000L * validTime);
                // Replaces whatever this slot held before, so an older cached ad at the same index
                // is dropped.
                cacheList.set(index, adBean);
                AdData adData = new AdData(finalAdId, data.getTitle(), data.getDesc(), data.getImgUrl(), bean.getPriority(), bean.getPosition(), bean.getProvider());
                // The event's ad type is "vid" for native video patterns and "pic" for everything
                // else.
                if (data.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    adData.setAdType("vid");
                } else {
                    adData.setAdType("pic");
                }
                adData.setEcpm(bean.getEcpm());
                listener.onAdCached(adData);
            }
        } else if ("ks".equals(bean.getProvider())) {
            List<?> objects = (List<?>) adCache.get(finalAdId);
            if (objects != null && objects.size() > 0) {
                KsNativeAd ksAd = (KsNativeAd) objects.get(0);
                String url = "";
                // Material type 1 takes the video URL; any other type takes the first image URL,
                // or stays empty when the image list is empty.
                if (ksAd.getMaterialType() == 1) {
                    url = ksAd.getVideoUrl();
                } else {
                    List<KsImage> ksImages = ksAd.getImageList();
                    if (ksImages.size() > 0) {
                        KsImage ksImage = ksImages.get(0);
                        url = ksImage.getImageUrl();
                    }
                }
                String title = "";
                // Interaction type 1 uses the app name as title; any other type uses the product
                // name.
                if (ksAd.getInteractionType() == 1) {
                    title = ksAd.getAppName();
                } else {
                    title = ksAd.getProductName();
                }
                CacheAdBean adBean = new CacheAdBean<KsNativeAd>();
                adBean.setData(ksAd);
                adBean.setId(finalAdId);
                adBean.setAdPriority(bean.getPriority());
                adBean.setIndex(index);
                adBean.setEcpm(bean.getEcpm());
                adBean.setPosition(bean.getPosition());
                adBean.setProvider(bean.getProvider());
                adBean.setAdStartTime(startTime);
                int validTime = bean.getMateriel_valid_time();
                adBean.setValidTime(System.currentTimeMillis() + 60L * 1000L * validTime);
                cacheList.set(index, adBean);
                AdData adData = new AdData(finalAdId, title, ksAd.getAdDescription(), url, bean.getPriority(), bean.getPosition(), bean.getProvider());
                if (ksAd.getMaterialType() == 1) {
                    adData.setAdType("vid");
                } else {
                    adData.setAdType("pic");
                }
                adData.setEcpm(bean.getEcpm());
                listener.onAdCached(adData);
            }
        } else if ("csj".equals(bean.getProvider())) {
            List<?> objects = (List<?>) adCache.get(finalAdId);
            if (objects != null && objects.size() > 0) {
                TTNativeExpressAd csjAd = (TTNativeExpressAd) objects.get(0);
                CacheAdBean adBean = new CacheAdBean<TTNativeExpressAd>();
                adBean.setData(csjAd);
                adBean.setId(finalAdId);
                adBean.setEcpm(bean.getEcpm());
                adBean.setAdPriority(bean.getPriority());
                adBean.setIndex(index);
                adBean.setPosition(bean.getPosition());
                adBean.setProvider(bean.getProvider());
                adBean.setAdStartTime(startTime);
                // Screen width in dp is stored as the ad width for "csj", "csj-m", "baidu" and
                // "rener" entries, but not for "gdt" or "ks".
                adBean.setAdWidth((int) DensityUtils.getScreenWidthDp(activity));
                int validTime = bean.getMateriel_valid_time();
                adBean.setValidTime(System.currentTimeMillis() + 60L * 1000L * validTime);
                cacheList.set(index, adBean);
                AdData adData = new AdData(finalAdId, bean.getPriority(), bean.getPosition(), bean.getProvider());
                adData.setEcpm(bean.getEcpm());
                // Image modes 5 and 15 are video ads
                if (csjAd.getImageMode() == 5 || csjAd.getImageMode() == 15) {
                    adData.setAdType("vid");
                } else {
                    adData.setAdType("pic");
                }
                listener.onAdCached(adData);
            }
        } else if ("csj-m".equals(bean.getProvider())) {
            List<?> objects = (List<?>) adCache.get(finalAdId);
            if (objects != null && objects.size() > 0) {
                TTFeedAd csjAd = (TTFeedAd) objects.get(0);
                CacheAdBean adBean = new CacheAdBean<TTFeedAd>();
                adBean.setData(csjAd);
                adBean.setId(finalAdId);
                adBean.setEcpm(bean.getEcpm());
                adBean.setAdPriority(bean.getPriority());
                adBean.setIndex(index);
                adBean.setPosition(bean.getPosition());
                adBean.setProvider(bean.getProvider());
                adBean.setAdStartTime(startTime);
                adBean.setAdWidth((int) DensityUtils.getScreenWidthDp(activity));
                int validTime = bean.getMateriel_valid_time();
                adBean.setValidTime(System.currentTimeMillis() + 60L * 1000L * validTime);
                cacheList.set(index, adBean);

                AdData adData = new AdData(finalAdId, bean.getPriority(), bean.getPosition(), bean.getProvider());
                if (csjAd.getImageMode() == 5 || csjAd.getImageMode() == 15) {
                    adData.setAdType("vid");
                } else {
                    adData.setAdType("pic");
                }
                adData.setEcpm(bean.getEcpm());
                listener.onAdCached(adData);
            }
        } else if ("baidu".equals(bean.getProvider())) {
            List<?> objects = (List<?>) adCache.get(finalAdId);
            if (objects != null && objects.size() > 0) {
                NativeResponse nativeResponse = (NativeResponse) objects.get(0);
                CacheAdBean adBean = new CacheAdBean<NativeResponse>();
                adBean.setData(nativeResponse);
                adBean.setId(finalAdId);
                adBean.setEcpm(bean.getEcpm());
                adBean.setAdPriority(bean.getPriority());
                adBean.setIndex(index);
                adBean.setPosition(bean.getPosition());
                adBean.setProvider(bean.getProvider());
                adBean.setAdStartTime(startTime);
                adBean.setAdWidth((int) DensityUtils.getScreenWidthDp(activity));
                int validTime = bean.getMateriel_valid_time();
                adBean.setValidTime(System.currentTimeMillis() + 60L * 1000L * validTime);
                cacheList.set(index, adBean);
                AdData adData = new AdData(finalAdId, bean.getPriority(), bean.getPosition(), bean.getProvider());
                // Only a VIDEO material type is reported as "vid".
                if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                    adData.setAdType("vid");
                } else {
                    adData.setAdType("pic");
                }
                adData.setEcpm(bean.getEcpm());
                listener.onAdCached(adData);
            }
        } else if ("rener".equals(bean.getProvider())) {
            List<?> objects = (List<?>) adCache.get(finalAdId);
            if (objects != null && objects.size() > 0) {
                Object ad = objects.get(0);
                CacheAdBean adBean = new CacheAdBean<>();
                adBean.setData(ad);
                adBean.setId(finalAdId);
                adBean.setEcpm(bean.getEcpm());
                adBean.setAdPriority(bean.getPriority());
                adBean.setIndex(index);
                adBean.setPosition(bean.getPosition());
                adBean.setProvider(bean.getProvider());
                adBean.setAdStartTime(startTime);
                adBean.setAdWidth((int) DensityUtils.getScreenWidthDp(activity));
                int validTime = bean.getMateriel_valid_time();
                adBean.setValidTime(System.currentTimeMillis() + 60L * 1000L * validTime);
                cacheList.set(index, adBean);
                AdData adData = new AdData(finalAdId, bean.getPriority(), bean.getPosition(), bean.getProvider());
                // This provider is always reported as "pic" whatever the creative holds.
                adData.setAdType("pic");
                adData.setEcpm(bean.getEcpm());
                listener.onAdCached(adData);
            }
        }
        // Every branch, including unmatched provider keys, ends by moving to the next slot.
        dispatchCachedAds(index + 1, listener);
    }

    /**
     * True once every slot has reported. Load callbacks check it first, so results that arrive
     * after that point are dropped. Each slot's id is one map key, so slots that share an id count
     * once toward slotCount.
     */
    private boolean isCacheFull() {
        return adCache.keySet().size() >= slotCount;
    }

    // Index of the loaded ad with the highest eCPM, or -1 when none has loaded.
    private int findBestIndex() {
        // The floor of -2 lets any ad with an eCPM of -1 or more win. Because the comparison is
        // strict, a tie keeps the earlier slot.
        int ecpm = -2;
        int index = -1;
        // Example: slots [ks reporting 120, csj configured "150", gdt reporting 150] give index 1,
        // since the gdt value of 150 is not greater than the 150 already held.
        for (int i = 0; i < adIds.length; i++) {
            final String finalAdId = adIds[i];
            AdListBean.ListBean bean = beanList.get(i);
            // "ks" and "gdt" compete on the eCPM their SDK reports for the loaded ad; every other
            // provider competes on the configured eCPM string.
            if ("ks".equals(bean.getProvider())) {
                List<?> objects = (List<?>) adCache.get(finalAdId);
                if (objects != null && objects.size() > 0) {
                    KsNativeAd ksAd = (KsNativeAd) objects.get(0);
                    if (ksAd.getECPM() > ecpm) {
                        ecpm = ksAd.getECPM();
                        index = i;
                    }
                }
            } else if ("gdt".equals(bean.getProvider())) {
                List<?> objects = (List<?>) adCache.get(finalAdId);
                if (objects != null && objects.size() > 0) {
                    NativeUnifiedADData adAd = (NativeUnifiedADData) objects.get(0);
                    if (adAd.getECPM() > ecpm) {
                        ecpm = adAd.getECPM();
                        index = i;
                    }
                }
            } else if ("csj".equals(bean.getProvider())) {
                List<?> objects = (List<?>) adCache.get(finalAdId);
                if (objects != null && objects.size() > 0) {
                    csjExpressAd = (TTNativeExpressAd) objects.get(0);
                    // A configured eCPM that MediaUtils.isInt rejects is never parsed, so such a
                    // slot can never be chosen.
                    if (MediaUtils.isInt(bean.getEcpm())) {
                        int e = Integer.parseInt(bean.getEcpm());
                        if (e > ecpm) {
                            index = i;
                            ecpm = e;
                        }
                    }
                }
            } else {
                List<?> objects = (List<?>) adCache.get(finalAdId);
                if (objects != null && objects.size() > 0) {
                    if (MediaUtils.isInt(bean.getEcpm())) {
                        int e = Integer.parseInt(bean.getEcpm());
                        if (e > ecpm) {
                            index = i;
                            ecpm = e;
                        }
                    }
                }
            }
        }
        // Stays -1 when every slot failed or none had a usable eCPM.
        return index;
    }

    /**
     * Set once an ad has been bound to the container; start resets it to false.
     */
    private boolean rendered;

    /**
     * Called after every load callback. It acts only when adCache holds exactly slotCount keys,
     * that is when each slot has either loaded or failed. With no container it only caches.
     * Otherwise it renders the winning slot's ad, removes that ad from adCache, and caches the
     * rest. Each rendering branch forwards SDK events to listener as AdData built from the winning
     * slot's bean.
     */
    private void showAd() {
        // Exact equality: once a shown ad is removed the map drops below slotCount, so any later
        // call does nothing.
        if (adCache.size() == slotCount) {
            // Without a container, every loaded non-bidding ad, including the one that would have
            // won, goes into the shared "banner" cache.
            if (container == null) {
                dispatchCachedAds(0, listener);
                AdCacheManager.getInstance().putAds("banner", cacheList);
            } else {
                final int index = findBestIndex();
                // No slot has an ad to show, so a status change with a blank id and blank status
                // goes to the listener and nothing is rendered.
                if (index == -1) {
                    listener.onAdStatusChanged(new AdData(""), "");
                    return;
                }
                final String finalAdId = adIds[index];
                final AdListBean.ListBean bean = beanList.get(index);
                // Unless the caller fixed the layout, the container width is the screen width
                // minus 32dp, and it is made visible before any ad view is added.
                if (!layoutFixed) {
                    ViewGroup.LayoutParams lp = container.getLayoutParams();
                    // Example: a 1080px screen at density 3 gives 1080 − 96 = 984px wide.
                    int width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32);
                    lp.width = width;
                    // Express "csj" and "csj-m" views size themselves, so the height wraps their
                    // content.
                    if ("csj-m".equals(bean.getProvider()) || "csj".equals(bean.getProvider())) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        // Other providers get a 16:9 box: 984px wide gives 984 × 9 / 16 = 553px
                        // high after integer division.
                        lp.height = width * 9 / 16;
                    }
                    LogUtil.logError(TAG, "layoutParams.height:" + lp.height);
                    container.setLayoutParams(lp);
                    container.setVisibility(View.VISIBLE);
                }
                // In every provider branch, a null or empty entry for the chosen slot leaves the
                // container untouched and caches nothing.
                if ("ks".equals(bean.getProvider())) {
                    List<?> objects = (List<?>) adCache.get(finalAdId);
                    if (objects != null && objects.size() > 0) {
                        // From here on the chosen ad is bound, so rendered is true even before the
                        // SDK confirms display.
                        rendered = true;
                        KsNativeAd ksAd = (KsNativeAd) objects.get(0);
                        ksRenderer = new FeedAdBinder();
                        String url = "";
                        if (ksAd.getMaterialType() == 1) {
                            url = ksAd.getVideoUrl();
                        } else {
                            List<KsImage> ksImages = ksAd.getImageList();
                            if (ksImages.size() > 0) {
                                KsImage ksImage = ksImages.get(0);
                                url = ksImage.getImageUrl();
                            }
                        }
                        String title = "";
                        if (ksAd.getInteractionType() == 1) {
                            title = ksAd.getAppName();
                        } else {
                            title = ksAd.getProductName();
                        }
                        final String finalUrl = url;
                        final String finalTitle = title;
                        // FeedAdBinder draws the ad into the container. Only ready, countdown,
                        // show and click are forwarded, each rebuilt with the title, description
                        // and URL worked out above.
                        ksRenderer.render(ksAd, container, new AdListenerHolder.AdCallback() {
                            @Override
                            public void onAdSkip(AdData adData) {

                            }

                            @Override
                            public void onAdReady(AdData adData) {
                                // The slot index is passed in the constructor argument that the
                                // other paths fill with priority.
                                AdData ecpm = new AdData(finalAdId, finalTitle, ksAd.getAdDescription(), finalUrl, index, bean.getPosition(), bean.getProvider());
                                ecpm.setEcpm(bean.getEcpm());
                                listener.onAdReady(ecpm);
                            }

                            @Override
                            public void onCountdownFinish(AdData adData) {
                                AdData ecpm = new AdData(finalAdId, finalTitle, ksAd.getAdDescription(), finalUrl, index, bean.getPosition(), bean.getProvider());
                                ecpm.setEcpm(bean.getEcpm());
                                listener.onCountdownFinish(ecpm);
                            }

                            @Override
                            public void onAdError(AdData adData, String msg) {

                            }

                            @Override
                            public void onAdShow(AdData adData) {
                                // Impression events carry startTime as aeIdTime so they can be
                                // matched to this run.
                                AdData data = new AdData(finalAdId, finalTitle, ksAd.getAdDescription(), finalUrl, index, bean.getPosition(), bean.getProvider());
                                data.setAeIdTime(startTime);
                                data.setEcpm(bean.getEcpm());
                                listener.onAdShow(data);
                            }

                            @Override
                            public void onAdClick(AdData adData) {
                                AdData ecpm = new AdData(finalAdId, finalTitle, ksAd.getAdDescription(), finalUrl, index, bean.getPosition(), bean.getProvider());
                                ecpm.setEcpm(bean.getEcpm());
                                listener.onAdClick(ecpm);
                            }

                            @Override
                            public void onAdLoadStart(AdData adData) {

                            }

                            @Override
                            public void onAdListLoaded(AdData data, List<?> list) {

                            }

                            @Override
                            public void onAdCached(AdData adData) {

                            }

                            @Override
                            public void onAdRendering(AdData adData) {

                            }

                            @Override
                            public void onAdPreload(AdData adData) {

                            }

                            @Override
                            public void onAdStatusChanged(AdData adData, String status) {

                            }
                        });
                        // The shown ad is removed before dispatchCachedAds runs, so it is not
                        // cached again for reuse.
                        adCache.remove(finalAdId);
                        dispatchCachedAds(0, listener);
                        // Loaded ads not shown are handed to AdCacheManager under "banner".
                        AdCacheManager.getInstance().putAds("banner", cacheList);
                    }
                } else if ("gdt".equals(bean.getProvider())) {
                    // The "gdt" branch renders through GdtHalfScreenNativeAdView2 and tags each
                    // forwarded event "bidding" or "pd" from the slot's bidding flag.
                    List<?> objects = (List<?>) adCache.get(finalAdId);
                    if (objects != null && objects.size() > 0) {
                        rendered = true;
                        gdtAd = (NativeUnifiedADData) objects.get(0);
                        gdtRenderer = new GdtHalfScreenNativeAdView2();
                        // Unlike the "ks" renderer callback, this one also forwards onAdCached.
                        gdtRenderer.render(gdtAd, container, new AdListenerHolder.AdCallback() {
                            @Override
                            public void onAdSkip(AdData adData) {

                            }

                            @Override
                            public void onAdCached(AdData adData) {
                                AdData data = new AdData(finalAdId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                                listener.onAdCached(data);
                            }

                            @Override
                            public void onAdRendering(AdData adData) {

                            }

                            @Override
                            public void onAdReady(AdData adData) {
                                AdData data = new AdData(finalAdId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                                listener.onAdReady(data);
                            }

                            @Override
                            public void onCountdownFinish(AdData adData) {
                                AdData data = new AdData(finalAdId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                                listener.onCountdownFinish(data);
                            }

                            @Override
                            public void onAdError(AdData adData, String msg) {

                            }

                            @Override
                            public void onAdShow(AdData adData) {
                                // Show events get startTime and the bid type before forwarding.
                                AdData data = new AdData(finalAdId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                String bidtype = "";
                                if (bean.getBidding() == 2) {
                                    bidtype = "bidding";
                                } else {
                                    bidtype = "pd";
                                }
                                data.setAeIdTime(startTime);
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bidtype);
                                listener.onAdShow(data);
                            }

                            @Override
                            public void onAdClick(AdData adData) {
                                AdData data = new AdData(finalAdId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                                listener.onAdClick(data);
                            }

                            @Override
                            public void onAdLoadStart(AdData adData) {

                            }

                            @Override
                            public void onAdListLoaded(AdData data, List<?> list) {

                            }

                            @Override
                            public void onAdStatusChanged(AdData data, String status) {

                            }

                            @Override
                            public void onAdPreload(AdData adData) {

                            }
                        });

                        // Same hand-off as the other branches: drop the shown ad, then store the
                        // rest under "banner".
                        adCache.remove(finalAdId);
                        dispatchCachedAds(0, listener);
                        AdCacheManager.getInstance().putAds("banner", cacheList);
                    }
                } else if ("csj".equals(bean.getProvider())) {
                    List<?> objects = (List<?>) adCache.get(finalAdId);
                    if (objects != null && objects.size() > 0) {
                        rendered = true;
                        csjExpressAd = (TTNativeExpressAd) objects.get(0);
                        // Video image modes end the countdown when the SDK video completes or
                        // errors; other modes use a five-second RxJava timer kept in the static
                        // timerDisposable.
                        if (csjExpressAd.getImageMode() == 5
                                || csjExpressAd.getImageMode() == 15) {
                            csjExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                                @Override
                                public void onVideoAdStartPlay() {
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
                                    listener.onCountdownFinish(new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()));
                                }

                                @Override
                                public void onVideoError(int code, int extra) {
                                    listener.onCountdownFinish(new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()));
                                }

                                @Override
                                public void onVideoLoad() {

                                }

                                @Override
                                public void onClickRetry() {

                                }
                            });
                        } else {
                            // Image ads finish after a fixed 5 second display
                            timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread()
                                    ).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            LogUtil.logError(TAG, "Observable-id " + finalAdId);
                                            listener.onCountdownFinish(new AdData(finalAdId, index, bean.getPosition(), bean.getProvider()));
                                        }
                                    });
                        }
                        // A user's dislike choice is sent to the listener as onAdReady for this
                        // slot.
                        csjExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                listener.onAdReady(new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()));
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onShow() {

                            }

                        });
                        // Click, show and render events for the express view. The view is only
                        // added to the container once rendering succeeds.
                        csjExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                listener.onAdClick(data);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                // The key is startTime followed by the bean id, for example
                                // startTime 42 and id 7 give "427". A repeated show callback with
                                // the same key is ignored, so each run reports one impression per
                                // bean.
                                if (lastShownKey.equals(String.valueOf(startTime) + bean.getId())) {
                                    return;
                                } else {
                                    lastShownKey = String.valueOf(startTime) + bean.getId();
                                }
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                data.setAeIdTime(startTime);
                                listener.onAdShow(data);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {

                            }

                            // The express view may already have a parent, so it is detached first;
                            // then it replaces whatever the container held.
                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                View adView = csjExpressAd.getExpressAdView();
                                DensityUtils.detachFromParent(adView);
                                container.removeAllViews();
                                container.addView(adView);
                            }
                        });
                        // Triggers asynchronous rendering; onRenderSuccess above does the attach.
                        csjExpressAd.render();
                        // The ad is removed from adCache right after render is requested, not
                        // after it succeeds.
                        adCache.remove(finalAdId);
                        dispatchCachedAds(0, listener);
                        AdCacheManager.getInstance().putAds("banner", cacheList);
                    }
                } else if ("csj-m".equals(bean.getProvider())) {
                    List<?> objects = (List<?>) adCache.get(finalAdId);
                    if (objects != null && objects.size() > 0) {
                        rendered = true;

                        final TTFeedAd feedAd = (TTFeedAd) objects.get(0);
                        // "csj-m" follows the same countdown rule as "csj": the video listener for
                        // image modes 5 and 15, the five-second timer otherwise.
                        if (feedAd.getImageMode() == 5
                                || feedAd.getImageMode() == 15) {
                            feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                                @Override
                                public void onVideoLoad(TTFeedAd ad) {
                                }

                                @Override
                                public void onVideoError(int code, int extra) {
                                    listener.onCountdownFinish(new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()));
                                }

                                @Override
                                public void onVideoAdStartPlay(TTFeedAd ad) {

                                }

                                @Override
                                public void onVideoAdPaused(TTFeedAd ad) {

                                }

                                @Override
                                public void onVideoAdContinuePlay(TTFeedAd ad) {

                                }

                                @Override
                                public void onProgressUpdate(long current, long duration) {

                                }

                                @Override
                                public void onVideoAdComplete(TTFeedAd ad) {
                                    listener.onCountdownFinish(new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()));
                                }
                            });
                        } else {
                            // Unlike the "csj" timer, this countdown event also carries the
                            // configured eCPM.
                            timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread()
                                    ).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            LogUtil.logError(TAG, "Observable-id " + finalAdId);
                                            listener.onCountdownFinish(new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()));
                                        }
                                    });
                        }
                        feedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                listener.onAdReady(new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()));
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onShow() {

                            }

                        });
                        // The mediation render listener takes the place of the express interaction
                        // listener: it attaches the ad view on success and forwards clicks and
                        // deduplicated impressions.
                        feedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                            @Override
                            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                                View adView = feedAd.getAdView();
                                DensityUtils.detachFromParent(adView);
                                container.removeAllViews();
                                container.addView(adView);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {

                            }

                            @Override
                            public void onAdClick() {
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                listener.onAdClick(data);
                            }

                            @Override
                            public void onAdShow() {
                                if (lastShownKey.equals(String.valueOf(startTime) + bean.getId())) {
                                    return;
                                } else {
                                    lastShownKey = String.valueOf(startTime) + bean.getId();
                                }
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                data.setAeIdTime(startTime);
                                listener.onAdShow(data);
                            }

                        });
                        // Starts rendering; the container is filled only in onRenderSuccess.
                        feedAd.render();
                        adCache.remove(finalAdId);
                        dispatchCachedAds(0, listener);
                        AdCacheManager.getInstance().putAds("banner", cacheList);
                    }
                } else if ("rener".equals(bean.getProvider())) {
                    // "rener" ads may be express or native, depending on rendering_type at load
                    // time. A single AdData, with startTime set, is shared by every forwarded
                    // event.
                    List<?> objects = (List<?>) adCache.get(finalAdId);
                    if (objects != null && objects.size() > 0) {
                        rendered = true;
                        container.setVisibility(View.VISIBLE);
                        Object o = objects.get(0);
                        final AdData adData = new AdData(finalAdId, bean.getPriority(), bean.getPosition(), bean.getProvider(), bean.getEcpm());

                        adData.setAeIdTime(startTime);
                        // Express ads are rendered and their view is attached at once, without
                        // waiting for onRenderSuccess.
                        if (o instanceof AMExpressAd) {
                            AMExpressAd ad = (AMExpressAd) o;
                            ad.setInteractionListener(new AMExpressInteractionListener() {
                                @Override
                                public void onRenderSuccess(AMExpressAd ad) {

                                }

                                @Override
                                public void onRenderFail(AMExpressAd ad) {

                                }

                                @Override
                                public void onAdExposed(AMExpressAd ad) {
                                    if (lastShownKey.equals(String.valueOf(startTime) + bean.getId())) {
                                        return;
                                    } else {
                                        lastShownKey = String.valueOf(startTime) + bean.getId();
                                    }
                                    adData.setAeIdTime(startTime);
                                    listener.onAdShow(adData);
                                }

                                @Override
                                public void onADCloseOverlay(AMExpressAd ad) {
                                }

                                @Override
                                public void onAdClicked(AMExpressAd ad) {
                                    listener.onAdClick(adData);
                                }

                                @Override
                                public void onAdClosed(AMExpressAd ad) {
                                    listener.onCountdownFinish(adData);
                                }

                                @Override
                                public void onADLeftApplication(AMExpressAd ad) {

                                }

                                @Override
                                public void onADOpenOverlay(AMExpressAd ad) {

                                }

                                @Override
                                public void onAdError(AMError error) {
                                    listener.onAdError(adData, "" + error.code);
                                }
                            });
                            // render() is called before getView(), and the view is detached from
                            // any old parent before it replaces the container's children.
                            ad.render();
                            View v = ad.getView();
                            DensityUtils.detachFromParent(v);
                            container.removeAllViews();
                            container.addView(v);
                        } else if (o instanceof AMNativeAd) {
                            AMNativeAd ad = (AMNativeAd) o;
                            HalfScreenAdView2 nativeAdView = new HalfScreenAdView2();
                            // Ready, countdown, error, show and click from the native view are
                            // forwarded with the shared adData; shows are deduplicated with the
                            // same startTime plus bean id key.
                            nativeAdView.bindAd(ad, container, new AdEventListener() {
                                @Override
                                public void onAdListLoaded(AdData data, List<?> list) {

                                }

                                @Override
                                public void onAdSkip2(AdData data) {

                                }

                                @Override
                                public void onAdReady(AdData data) {
                                    listener.onAdReady(adData);
                                }

                                @Override
                                public void onCountdownFinish(AdData data) {
                                    listener.onCountdownFinish(adData);
                                }

                                @Override
                                public void onAdError2(AdData data, String msg) {
                                    listener.onAdError(adData, msg);
                                }

                                @Override
                                public void onAdShow2(AdData data) {

                                    if (lastShownKey.equals(String.valueOf(startTime) + bean.getId())) {
                                        return;
                                    } else {
                                        lastShownKey = String.valueOf(startTime) + bean.getId();
                                    }
                                    adData.setAeIdTime(startTime);
                                    listener.onAdShow(adData);
                                }

                                @Override
                                public void onAdClick2(AdData data) {
                                    listener.onAdClick(adData);
                                }

                                @Override
                                public void onAdClose2(AdData data) {

                                }

                                @Override
                                public void onAdStatusChanged(AdData data, String msg) {


                                }
                            });

                        }
                        // Runs whichever of the two ad types was found.
                        adCache.remove(finalAdId);
                        dispatchCachedAds(0, listener);
                        AdCacheManager.getInstance().putAds("banner", cacheList);
                    }
                } else if ("baidu".equals(bean.getProvider())) {
                    // "baidu" ads are bound by BaiduFeedAd. Cached, ready and countdown events
                    // carry a bid type; show and click do not.
                    List<?> objects = (List<?>) adCache.get(finalAdId);
                    if (objects != null && objects.size() > 0) {
                        rendered = true;
                        container.setVisibility(View.VISIBLE);
                        NativeResponse nativeResponse = (NativeResponse) objects.get(0);
                        BaiduFeedAd baiduFeedAd = new BaiduFeedAd();
                        // The container was made visible just above, so it shows even when
                        // layoutFixed skipped the sizing block.
                        baiduFeedAd.bindAd(nativeResponse, container, new BaiduRenderListener() {
                            @Override
                            public void onAdCached(AdData adData) {
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                String bidtype = "";
                                if (bean.getBidding() == 2) {
                                    bidtype = "bidding";
                                } else {
                                    bidtype = "pd";
                                }
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bidtype);
                                listener.onAdCached(data);
                            }

                            @Override
                            public void onAdReady(AdData adData) {
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                String bidtype = "";
                                if (bean.getBidding() == 2) {
                                    bidtype = "bidding";
                                } else {
                                    bidtype = "pd";
                                }
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bidtype);
                                listener.onAdReady(data);
                            }

                            @Override
                            public void onCountdownFinish(AdData adData) {
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                String bidtype = "";
                                if (bean.getBidding() == 2) {
                                    bidtype = "bidding";
                                } else {
                                    bidtype = "pd";
                                }
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bidtype);
                                listener.onCountdownFinish(data);
                            }

                            @Override
                            public void onAdError(AdData adData, String msg) {

                            }

                            @Override
                            public void onAdShow(AdData adData) {

                                if (lastShownKey.equals(String.valueOf(startTime) + bean.getId())) {
                                    return;
                                } else {
                                    lastShownKey = String.valueOf(startTime) + bean.getId();
                                }
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                data.setAeIdTime(startTime);
                                listener.onAdShow(data);
                            }

                            @Override
                            public void onAdClick(AdData adData) {
                                AdData data = new AdData(finalAdId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                                listener.onAdClick(data);
                            }

                            @Override
                            public void onAdLoadStart(AdData adData) {

                            }

                            @Override
                            public void onAdListLoaded(AdData data, List<?> list) {

                            }

                            @Override
                            public void onAdRendering(AdData adData) {

                            }

                            @Override
                            public void onAdPreload(AdData adData) {

                            }

                            @Override
                            public void onAdStatusChanged(AdData adData, String msg) {

                            }

                            @Override
                            public void onAdSkip(AdData data) {

                            }

                            @Override
                            public void onVideoStart() {

                            }
                        });
                        // The final branch uses the same hand-off as the others: drop the shown
                        // ad, then cache the rest.
                        adCache.remove(finalAdId);
                        dispatchCachedAds(0, listener);
                        AdCacheManager.getInstance().putAds("banner", cacheList);
                    }
                }
            }
        }
    }


    /**
     * Sends one load request for each slot in order; every request reports back on its own through
     * an SDK callback. Each callback, success or failure, puts exactly one adCache entry under the
     * slot's id and then calls showAd, so showAd proceeds only after the last slot reports.
     */
    private void loadAds() {
        // Uses slotCount, so adIds and beanList must hold at least that many entries; start sets
        // it from adIds.length.
        for (int index = 0; index < slotCount; index++) {
            final AdListBean.ListBean bean = beanList.get(index);

            // Grows cacheList with nulls so dispatchCachedAds can set any index up to slotCount −
            // 1.
            if (index >= cacheList.size()) {
                cacheList.add(null);
            }
            // Requested width in pixels: the screen width minus 32dp, the same margin showAd uses
            // when sizing the container.
            int width = DensityUtils.getScreenWidthPx(activity) - DensityUtils.dpToPx(activity, 32.0F);
            final String finalAdId = adIds[index];
            // The skipped slot still counts toward slotCount through its null entry, but showAd is
            // not called for it here.
            if (finalAdId.equals(emptyAdId)) {
                adCache.put(finalAdId, null);
                continue;
            }
            // Load-start is reported for every requested slot, tagged "bidding" when the bean's
            // bidding flag is 2 and "pd" otherwise.
            final AdData adData = new AdData(finalAdId, bean.getPriority(), bean.getPosition(), bean.getProvider(), bean.getEcpm());
            String bidtype = "";
            if (bean.getBidding() == 2) {
                bidtype = "bidding";
            } else {
                bidtype = "pd";
            }
            adData.setBidtype(bidtype);
            listener.onAdLoadStart(adData);
            final int priority = bean.getPriority();
            // The provider key picks the SDK; each branch asks for a single ad.
            if ("ks".equals(bean.getProvider())) {
                // The "ks" SDK takes the ad id as a long, so the id must be numeric or parseLong
                // throws.
                KsScene scene = new KsScene.Builder(Long.parseLong(finalAdId))
                        .adNum(1).build();
                KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        // Callbacks that arrive after every slot has reported are ignored, so a
                        // late answer cannot change the map.
                        if (isCacheFull()) return;
                        adCache.put(finalAdId, null);
                        AdData data = new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        String bidtype = "";
                        if (bean.getBidding() == 2) {
                            bidtype = "bidding";
                        } else {
                            bidtype = "pd";
                        }
                        data.setBidtype(bidtype);
                        listener.onAdError(data, i + "");
                        showAd();
                    }

                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                        // A non-empty list is reported with the same title and URL rules as in
                        // dispatchCachedAds; an empty one is stored as null and reported as an
                        // error.
                        if (isCacheFull()) return;
                        if (list != null && !list.isEmpty()) {
                            KsNativeAd ksAd = list.get(0);
                            String url = "";
                            if (ksAd.getMaterialType() == 1) {
                                url = ksAd.getVideoUrl();
                            } else {
                                List<KsImage> ksImages = ksAd.getImageList();
                                if (ksImages.size() > 0) {
                                    KsImage ksImage = ksImages.get(0);
                                    url = ksImage.getImageUrl();
                                }
                            }
                            String title = "";
                            if (ksAd.getInteractionType() == 1) {
                                title = ksAd.getAppName();
                            } else {
                                title = ksAd.getProductName();
                            }
                            AdData data = new AdData(finalAdId, title, ksAd.getAdDescription(), url, priority, bean.getPosition(), bean.getProvider());
                            data.setEcpm(bean.getEcpm());
                            String bidtype = "";
                            if (bean.getBidding() == 2) {
                                bidtype = "bidding";
                            } else {
                                bidtype = "pd";
                            }
                            data.setBidtype(bidtype);
                            listener.onAdListLoaded(data, list);
                            // The whole SDK list is stored; later steps only ever read its first
                            // element.
                            adCache.put(finalAdId, list);
                        } else {
                            adCache.put(finalAdId, null);
                            listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm()), "list is entry");
                        }
                        // Called on both paths, so this slot counts as done either way.
                        showAd();
                    }
                });
            } else if ("gdt".equals(bean.getProvider())) {
                // Regular "gdt" slots use the same native request settings as loadBidding but
                // store their result in adCache.
                NativeUnifiedAD nativeAD = new NativeUnifiedAD(activity, finalAdId, new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        // gdtAd is updated from each non-empty load, so it ends up holding the
                        // last "gdt" ad to arrive.
                        if (isCacheFull()) return;
                        if (list != null && list.size() > 0) {
                            gdtAd = list.get(0);
                            AdData data = new AdData(finalAdId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(), priority, bean.getPosition(), bean.getProvider());
                            String bidtype = "";
                            if (bean.getBidding() == 2) {
                                bidtype = "bidding";
                            } else {
                                bidtype = "pd";
                            }
                            data.setBidtype(bidtype);
                            data.setEcpm(bean.getEcpm());
                            listener.onAdListLoaded(data, list);
                            adCache.put(finalAdId, list);
                        } else {
                            // An empty list is stored as null without an error event, unlike the
                            // "ks" branch.
                            adCache.put(finalAdId, null);
                        }
                        showAd();
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if (isCacheFull()) return;
                        adCache.put(finalAdId, null);
                        AdData data = new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        String bidtype = "";
                        if (bean.getBidding() == 2) {
                            bidtype = "bidding";
                        } else {
                            bidtype = "pd";
                        }
                        data.setBidtype(bidtype);
                        listener.onAdError(data, adError.getErrorCode() + "");
                        showAd();
                    }
                });
                nativeAD.setMinVideoDuration(5);
                nativeAD.setMaxVideoDuration(60);
                // Requests one ad; the result arrives in onADLoaded or onNoAD above.
                nativeAD.loadData(1);
            } else if ("csj".equals(bean.getProvider())) {
                // A height of 0 is passed with the width, so the express view's height is left to
                // the SDK; this is why showAd wraps the height for "csj".
                int height = 0;
                // Express sizes are given in dp, so the pixel width is converted first, for
                // example 984px at density 3 becomes 328dp.
                width = ConvertUtils.px2dp(width);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(finalAdId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(width, height)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                // Each request builds a new TTAdNative from the SDK manager.
                AdSdkInitializer.getAdManager().createAdNative(activity).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (isCacheFull()) return;
                        adCache.put(finalAdId, null);
                        listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm()), code + "");
                        showAd();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        if (isCacheFull()) return;
                        if (ads != null && !ads.isEmpty()) {
                            AdData adData = new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                            listener.onAdListLoaded(adData, ads);
                            adCache.put(finalAdId, ads);
                        } else {
                            adCache.put(finalAdId, null);
                            listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm()), "list is entry");
                        }
                        showAd();
                    }
                });
            } else if ("csj-m".equals(bean.getProvider())) {
                // Feed ads take the image size in pixels, so the width is used without conversion,
                // with a height of 0.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(finalAdId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(width, 0)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                // Failures, empty results and successes are all recorded the same way as in the
                // "csj" branch.
                AdSdkInitializer.getAdManager().createAdNative(activity).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (isCacheFull()) return;
                        adCache.put(finalAdId, null);
                        listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm()), code + "");
                        showAd();
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> ads) {
                        if (isCacheFull()) return;
                        if (ads != null && !ads.isEmpty()) {
                            AdData adData = new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                            listener.onAdListLoaded(adData, ads);
                            adCache.put(finalAdId, ads);
                        } else {
                            adCache.put(finalAdId, null);
                            listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm()), "list is entry");
                        }
                        showAd();
                    }
                });
            } else if ("rener".equals(bean.getProvider())) {
                // The pixel width and a height of 0 set the requested ad size.
                int height = 0;
                AMAdSize size = new AMAdSize(width, height);

                AMAdLoader adLoader = AMSdk.makeAdLoader(
                        new AMAdLoadSlot.Builder()
                                .setSlotId(finalAdId)
                                .setVideoConfig(buildVideoConfigs())
                                .setAdCount(1)
                                .setAMAdSize(size)
                                .setSSBidToken(null)
                                .build());

                // rendering_type 1 loads native ads, which showAd binds with HalfScreenAdView2;
                // any other value loads express ads.
                if (bean.getRendering_type() == 1) {
                    adLoader.loadNativeAd(activity, new AMNativeAdListener() {
                        @Override
                        public void onAdLoaded(List<AMNativeAd> list) {
                            // An empty list is stored as it is, so showAd finds no ad for this
                            // slot and never picks it.
                            if (isCacheFull()) return;
                            AdData adData = new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                            listener.onAdListLoaded(adData, list);
                            // Native and express results share the adCache slot; showAd tells them
                            // apart with instanceof.
                            adCache.put(finalAdId, list);
                            showAd();
                        }

                        @Override
                        public void onAdLoadFail(AMError error) {
                            if (isCacheFull()) return;
                            adCache.put(finalAdId, null);
                            listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm()), error.code + "");
                            showAd();
                        }
                    });
                } else {
                    adLoader.loadExpressAd(activity, new AMExpressAdListener() {
                        @Override
                        public void onAdLoaded(List<AMExpressAd> list) {
                            if (isCacheFull()) return;
                            AdData adData = new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                            listener.onAdListLoaded(adData, list);
                            adCache.put(finalAdId, list);
                            showAd();
                        }

                        @Override
                        public void onAdLoadFail(AMError error) {
                            if (isCacheFull()) return;
                            adCache.put(finalAdId, null);
                            listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm()), error.code + "");
                            showAd();
                        }
                    });
                }


            } else if ("baidu".equals(bean.getProvider())) {
                // Each "baidu" request builds its own manager for the slot id.
                BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(activity, finalAdId);
                mBaiduNativeManager.setAppSid("YOUR_BAIDU_APP_SID");
                // Ask for one feed ad; the result comes back through the feed listener below.
                mBaiduNativeManager.loadFeedAd(new RequestParameters.Builder().downloadAppConfirmPolicy(
                        1).build(), new BaiduNativeManager.FeedAdListener() {
                    @Override
                    public void onNativeLoad(List<NativeResponse> list) {
                        // Any list is stored, even an empty one, which showAd then passes over.
                        if (isCacheFull()) return;
                        AdData data = new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        listener.onAdListLoaded(data, list);
                        adCache.put(finalAdId, list);
                        showAd();
                    }

                    @Override
                    public void onNativeFail(int i, String s) {
                        if (isCacheFull()) return;
                        adCache.put(finalAdId, null);
                        listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm()), i + "");
                        showAd();
                    }

                    @Override
                    public void onNoAd(int i, String s) {
                        if (isCacheFull()) return;
                        adCache.put(finalAdId, null);
                        AdData data = new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        listener.onAdError(data, i + "");
                        showAd();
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
                // Unrecognised provider keys are reported as errors and marked done right away,
                // with no request.
                if (isCacheFull()) return;
                listener.onAdError(new AdData(finalAdId, priority, bean.getPosition(), bean.getProvider()), "unknown provider");
                adCache.put(finalAdId, null);
                showAd();
            }
        }
    }

    /**
     * Video settings shared by both "rener" load types: muted autoplay, a muted detail page, user
     * controls, a cover image and a progress bar.
     */
    public AMVideoConfigs buildVideoConfigs() {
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
     * Begins a load-and-show run. setAdList must have been called first, or adIds stays empty,
     * slotCount is 0 and nothing loads. listener and container are stored before any load so that
     * every callback finds them.
     */
    public void start(ViewGroup container, boolean layoutFixed, AdListenerHolder.AdCallback listener) {
        this.layoutFixed = layoutFixed;
        this.listener = listener;
        this.container = container;
        // Reuses the shared "banner" cache that earlier runs wrote, or starts with an empty list.
        cacheList = AdCacheManager.getInstance().getAds("banner");
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        // Stops a five-second countdown left from a previous run, which could otherwise finish the
        // new banner early.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // Resetting the slot count, the result map and rendered before any request keeps the
        // completion check in showAd tied to this run's slots.
        slotCount = adIds.length;
        adCache.clear();
        rendered = false;
        // Aligns the reused cache list to the current ad ids before the expiry check below.
        cacheList = MediaUtils.wrapAdList(adIds, cacheList);
        boolean hasCache = false;
        // Drop expired cached ads and note whether any valid one remains
        for (int i = 0; i < cacheList.size(); i++) {
            CacheAdBean adBean = cacheList.get(i);
            if (adBean != null) {
                long validTime = adBean.getValidTime();
                // An entry stays only while now is before its stored expiry time; expired entries
                // are reported as skipped and their index set to null.
                if (System.currentTimeMillis() < validTime) {
                    hasCache = true;
                } else {
                    AdData data = new AdData(adBean.getId(), adBean.getAdPriority(), adBean.getPosition(), adBean.getProvider());
                    data.setEcpm(adBean.getEcpm());
                    data.setAeIdTime(adBean.getAdStartTime());
                    // Skip events carry the original run's start time from the entry, not the
                    // current startTime.
                    listener.onAdSkip(data);
                    cacheList.set(i, null);
                }
            }
        }
        // With at least one valid cached ad the bidding load runs first and then the regular
        // loads; with none, only the regular loads run.
        if (hasCache) {
            loadBidding(true);
        } else {
            loadAds();
        }
    }

    /**
     * Fills adIds and beanList in the same order so index i matches in both. A null or empty list
     * falls back to a single "gdt" banner slot with a fixed placement id and a 60-minute validity.
     */
    public void setAdList(List<AdListBean.ListBean> adList) {
        if (adList != null && adList.size() > 0) {
            adIds = new String[adList.size()];
            beanList = adList;
            for (int index = 0; index < adList.size(); index++) {
                // When more than one entry has bidding 2, the last one becomes biddingBean.
                boolean bidding = adList.get(index).getBidding() == 2;
                if (bidding) {
                    biddingBean = adList.get(index);
                }
                adIds[index] = adList.get(index).getAd_id();
            }
        } else {
            // Fallback list: one bean with provider "gdt" and position "banner", so slotCount
            // becomes 1 at start.
            beanList = new ArrayList<>();
            AdListBean.ListBean bean = new AdListBean.ListBean();
            bean.setProvider("gdt");
            bean.setPosition("banner");
            bean.setAd_id("YOUR_GDT_POS_ID");
            bean.setMateriel_valid_time(60);
            adIds = new String[]{"YOUR_GDT_POS_ID"};
            beanList.add(bean);
        }
    }

    /**
     * Call before start; the value goes into cache entries, impression events and the impression
     * key for every ad in the run.
     */
    public void setStartTime(long time) {
        this.startTime = time;
    }
}
