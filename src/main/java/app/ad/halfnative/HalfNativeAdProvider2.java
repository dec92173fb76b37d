/*
 * Loads and shows one half-screen native ad for a slot from four provider kinds ("gdt", "ks",
 * "csj", "csj-m"), keeping the other loaded ads in a cache list for later loads. setAdList must
 * run before loadAd, because it fills the index-aligned adList and adIds that every step reads by
 * priority, with index 0 ranked first. loadAd first shows a still-valid cached ad if it can and
 * lowers adCount so that only slots ranked above the remaining cached ads are requested. It then
 * fires one request per slot, and each SDK callback records its id in loadedAds and calls
 * showAvailableAd. Once loadedAds holds adCount keys, showAvailableAd shows the best fresh ad if
 * none is on screen yet and stores the rest via cacheLoadedAds under "play-conner".
 * fillRandomAndShow forces that final step early, and pause, resume and destroy6 drive the shown
 * ad's lifecycle.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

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

import app.ad.feed.AdListenerHolder;
import app.ad.feed.AdSdkInitializer;
import app.ad.feed.GdtHalfScreenCountdownAdView;
import app.ad.feed.NativeAdCountdownRender;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Instances hold per-load state for one container at a time. loadAd resets adShown, loadedAds and
 * gdtData, but the renderers and csj ad references from earlier loads stay in their fields until
 * they are replaced or destroy6 runs.
 */
public class HalfNativeAdProvider2 {

    private static final String TAG = "HalfNativeAdProvider";
    private final Activity activity;
    /**
     * Callback from the latest loadAd call. fillRandomAndShow uses it and does nothing while it is
     * still null.
     */
    private AdListenerHolder.AdCallback listener;
    private NativeUnifiedAD gdtAd;
    private boolean isLoading = false;
    /**
     * Set through setAdStartTime. It is copied into every cache entry built by cacheLoadedAds, and
     * it is attached through setAeIdTime to show events of freshly loaded ads. Ads shown from the
     * cache report the time stored in their own entry instead.
     */
    private long adStartTime;
    private boolean isDestroyed = false;
    private boolean isPaused = false;
    /**
     * Number of leading priority slots requested in the current load. It starts at adIds.length,
     * and the cache scan in loadAd may lower it to the priority of a usable cached ad.
     * isAllLoaded, showAvailableAd and fillRandomAndShow all compare the key count of loadedAds
     * against it.
     */
    private int adCount;
    /**
     * Ad unit ids indexed by priority. setAdList replaces this array so that adIds[i] equals
     * adList.get(i).getAd_id(), and the ids double as keys of loadedAds and as ids inside cache
     * entries.
     */
    private String[] adIds = {"YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", "YOUR_AD_UNIT_ID_3", "YOUR_AD_UNIT_ID_4", "YOUR_AD_UNIT_ID_5", "YOUR_AD_UNIT_ID_6"};
    /**
     * Outcome of each request in the current load, keyed by ad unit id. A successful request
     * stores the SDK's ad list, and a failed or empty one stores null. Completion is judged only
     * by the key count, so null values count too, and fillRandomAndShow may add extra random keys.
     */
    private Map<String, Object> loadedAds = new HashMap<>();

    /**
     * Slot configuration set by setAdList. It is null until then, and loadAd, showAvailableAd and
     * cacheLoadedAds all call adList.get, so setAdList has to come first.
     */
    private List<AdListBean.ListBean> adList;

    /**
     * gdt ad currently on screen. loadAd destroys the previous one before a new load, and pause,
     * resume and destroy6 act on it.
     */
    private NativeUnifiedADData gdtData;
    /**
     * Countdown renderer of the ks ad on screen. pause, resume and destroy6 reach it through this
     * field.
     */
    private NativeAdCountdownRender ksRender;
    /**
     * Renderer of the gdt ad on screen, driven by pause, resume and destroy6.
     */
    private GdtHalfScreenCountdownAdView gdtRender;
    /**
     * View group the ad is rendered into. loadAd stores it so that the asynchronous
     * showAvailableAd can still reach it when the last response arrives.
     */
    private ViewGroup container;
    /**
     * Becomes true once an ad of this load has been handed to a renderer, whether from the cache
     * or from a fresh response. It stops showAvailableAd from showing a second ad and decides
     * whether onNoAd is sent.
     */
    private boolean adShown;

    /**
     * csj express ad shown from a fresh response, kept for its timer and for destroy6. A csj ad
     * shown from the cache in loadAd is held only by its local callbacks.
     */
    private TTNativeExpressAd csjExpressAd;
    /**
     * csj-m feed ad shown from a fresh response. Like csjExpressAd, it is set only in
     * showAvailableAd.
     */
    private TTFeedAd csjFeedAd;
    /**
     * Cache entries read from AdCacheManager under "play-conner" and written back with putAds. The
     * list index equals the ad priority, and an entry is set to null in loadAd once it is shown.
     */
    private List<CacheAdBean> cacheList;

    /**
     * Five-second timer started whenever a csj or csj-m ad is shown. When it fires, the ad is
     * destroyed and onAdFinished receives an AdData with an empty id. Each new csj show overwrites
     * this reference, and only destroy6 disposes it.
     */
    private Disposable timeoutTask;

    /**
     * The activity serves as SDK context, as the source of screen measurements, and as the host of
     * csj dislike dialogs.
     */
    public HalfNativeAdProvider2(Activity activity) {
        this.activity = activity;
    }

    /**
     * 缓存加载好的广告
     *
     * @param position 起始缓存位置
     * @param callback 广告回调，用于返回"加载成功"
     */
    private void cacheLoadedAds(int position, AdListenerHolder.AdCallback callback) {
        //所有广告都缓存结束，直接return
        if (position > adIds.length - 1) {
            return;
        }
        // adList and adIds share indexes, so position is both the priority stored in the entry and
        // its index in cacheList. Each call handles one position and then recurses to the next, so
        // a call from position p covers p through adIds.length - 1.
        AdListBean.ListBean listBean = adList.get(position);
        String id = adIds[position];
        if ("gdt".equals(listBean.getProvider())) {
            // Only positions whose request succeeded hold a non-empty list. Failed, null or
            // never-requested positions are skipped and keep whatever cacheList already has at
            // that index.
            List list = (List) loadedAds.get(id);
            if (list != null && list.size() > 0) {
                // Only the first ad of the returned list is cached; the SDK request asked for one
                // ad.
                NativeUnifiedADData ad = (NativeUnifiedADData) list.get(0);
                CacheAdBean bean = new CacheAdBean();
                bean.setData(ad);
                bean.setId(id);
                bean.setAdPriority(position);
                bean.setPosition(listBean.getPosition());
                bean.setProvider(listBean.getProvider());
                // The entry remembers the start time of the load that fetched it, which loadAd
                // later attaches to its show event.
                bean.setAdStartTime(adStartTime);
                int materiel_valid_time = listBean.getMateriel_valid_time();//素材失效时间，单位分钟
                // Expiry equals now plus the configured minutes in milliseconds. For example, 30
                // minutes gives now + 30 * 60 * 1000 = now + 1,800,000 ms. The 60L literal keeps
                // the product in long arithmetic.
                bean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                // The old entry is removed and the new one inserted at the same index so that
                // index stays equal to priority. loadAd pads cacheList with nulls up to adCount,
                // so add(position) has a valid index for every requested position.
                if (position < cacheList.size()) {
                    cacheList.remove(position);
                }
                cacheList.add(position, bean);
                // gdt entries expose title, description and image url to the listener.
                AdData adData = new AdData(id, ad.getTitle(), ad.getDesc(), ad.getImgUrl(), position, listBean.getPosition(), listBean.getProvider());
                // onAdCached is sent per entry, after the entry has been placed in cacheList.
                callback.onAdCached(adData);
            }
        } else if ("ks".equals(listBean.getProvider())) {
            List list = (List) loadedAds.get(id);
            if (list != null && list.size() > 0) {
                KsNativeAd ad = (KsNativeAd) list.get(0);
                //素材类型为1时取视频地址，否则取第一张图片
                String cover = "";
                if (ad.getMaterialType() == 1) {
                    cover = ad.getVideoUrl();
                } else {
                    List<KsImage> imgs = ad.getImageList();
                    // An empty image list leaves the cover as an empty string.
                    if (imgs.size() > 0) {
                        cover = imgs.get(0).getImageUrl();
                    }
                }
                String title = "";
                // The title is the app name when getInteractionType() returns 1, and the product
                // name otherwise. Wherever a ks ad becomes an AdData in this class, the same cover
                // and title rules are repeated.
                if (ad.getInteractionType() == 1) {
                    title = ad.getAppName();
                } else {
                    title = ad.getProductName();
                }
                CacheAdBean bean = new CacheAdBean();
                bean.setData(ad);
                bean.setId(id);
                bean.setAdPriority(position);
                bean.setPosition(listBean.getPosition());
                bean.setProvider(listBean.getProvider());
                bean.setAdStartTime(adStartTime);
                int materiel_valid_time = listBean.getMateriel_valid_time();//素材失效时间，单位分钟
                bean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                if (position < cacheList.size()) {
                    cacheList.remove(position);
                }
                cacheList.add(position, bean);
                // ks entries report the cover and title derived above together with the ad
                // description.
                AdData adData = new AdData(id, title, ad.getAdDescription(), cover, position, listBean.getPosition(), listBean.getProvider());
                callback.onAdCached(adData);
            }
        } else if ("csj".equals(listBean.getProvider())) {
            List list = (List) loadedAds.get(id);
            if (list != null && list.size() > 0) {
                TTNativeExpressAd ad = (TTNativeExpressAd) list.get(0);
                CacheAdBean bean = new CacheAdBean();
                bean.setData(ad);
                bean.setId(id);
                bean.setAdPriority(position);
                bean.setPosition(listBean.getPosition());
                bean.setProvider(listBean.getProvider());
                bean.setAdStartTime(adStartTime);
                // The screen width in dp is stored with csj entries, and loadAd reuses an express
                // ad only when the current width matches. For example, an entry stored at 392 dp
                // is ignored once the screen measures 850 dp.
                int widthDp = (int) DensityUtils.getScreenWidthDp(activity);
                bean.setAdWidth(widthDp);
                int materiel_valid_time = listBean.getMateriel_valid_time();//素材失效时间，单位分钟
                bean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                if (position < cacheList.size()) {
                    cacheList.remove(position);
                }
                cacheList.add(position, bean);
                // csj entries report only the id, priority, slot position and provider, with no
                // texts or images.
                AdData adData = new AdData(id, position, listBean.getPosition(), listBean.getProvider());
                callback.onAdCached(adData);
            }
        } else if ("csj-m".equals(listBean.getProvider())) {
            List list = (List) loadedAds.get(id);
            if (list != null && list.size() > 0) {
                TTFeedAd ad = (TTFeedAd) list.get(0);
                CacheAdBean bean = new CacheAdBean();
                bean.setData(ad);
                bean.setId(id);
                bean.setAdPriority(position);
                bean.setPosition(listBean.getPosition());
                bean.setProvider(listBean.getProvider());
                bean.setAdStartTime(adStartTime);
                int widthDp = (int) DensityUtils.getScreenWidthDp(activity);
                // csj-m entries carry the width too, and loadAd checks it the same way as for csj.
                bean.setAdWidth(widthDp);
                int materiel_valid_time = listBean.getMateriel_valid_time();//素材失效时间，单位分钟
                bean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                if (position < cacheList.size()) {
                    cacheList.remove(position);
                }
                cacheList.add(position, bean);
                AdData adData = new AdData(id, position, listBean.getPosition(), listBean.getProvider());
                callback.onAdCached(adData);
            }
        }
        // This recursive call runs for every position, whether or not the current one produced an
        // entry.
        cacheLoadedAds(position + 1, callback);
    }

    /**
     * 全部广告请求完成
     */
    private boolean isAllLoaded() {
        // Returns true once loadedAds has at least adCount keys. Each SDK callback checks this
        // first, so answers arriving after completion, or after fillRandomAndShow padded the map,
        // are dropped without touching cacheList or the callback.
        return loadedAds.keySet().size() >= adCount;
    }

    /**
     * 显示第一个已加载的广告
     */
    private void showAvailableAd(int adCount, AdListenerHolder.AdCallback callback) {
        //全部广告加载结束
        if (loadedAds.keySet().size() == adCount) {
            //缓存超时。
            for (int position = 0; position < this.adCount; position++) {
                // This code is reached only when loadedAds has exactly as many keys as the adCount
                // argument, meaning the last response or fillRandomAndShow has just completed the
                // map. The loop uses the field this.adCount, logs every requested id, and reports
                // each id that never answered.
                String id = adIds[position];
                LogUtil.logError(TAG, "timeOut id:" + id);
                AdListBean.ListBean listBean = adList.get(position);
                // For example, with adCount 3 where only the first two ids answered and
                // fillRandomAndShow added one random key, the third id is absent from the keys and
                // gets onAdLoadFailed with the timeout message.
                if (!loadedAds.keySet().contains(id)) {
                    callback.onAdLoadFailed(new AdData(id, position, listBean.getPosition(), listBean.getProvider()), "超时返回");
                }
            }
            // A fresh ad is shown only if nothing was shown from the cache in loadAd and a
            // container exists. Otherwise the else branch caches every loaded ad starting at
            // position 0.
            if (!adShown && container != null) {
                container.setVisibility(View.VISIBLE);
                // i tracks the position of id in adIds and is advanced at the bottom of the loop.
                int i = 0;
                // adIds is walked in priority order, and the first position with a non-empty list
                // is shown. Positions that were never requested look up null and are passed over,
                // and a shown ad ends the walk with break.
                for (String id : adIds) {
                    AdListBean.ListBean listBean = adList.get(i);
                    if ("ks".equals(listBean.getProvider())) {
                        List list = (List) loadedAds.get(id);
                        if (list != null && list.size() > 0) {
                            // adShown is set before rendering, so no later pass in this load shows
                            // another ad.
                            adShown = true;
                            KsNativeAd ad = (KsNativeAd) list.get(0);
                            // A new renderer is created for each shown ad, and pause, resume and
                            // destroy6 reach it through ksRender.
                            ksRender = new NativeAdCountdownRender();
                            String cover = "";
                            if (ad.getMaterialType() == 1) {
                                cover = ad.getVideoUrl();
                            } else {
                                List<KsImage> imgs = ad.getImageList();
                                if (imgs.size() > 0) {
                                    cover = imgs.get(0).getImageUrl();
                                }
                            }
                            String title = "";
                            if (ad.getInteractionType() == 1) {
                                title = ad.getAppName();
                            } else {
                                title = ad.getProductName();
                            }
                            // Effectively final copies let the anonymous callback below use these
                            // values.
                            String finalTitle = title;
                            String finalCover = cover;
                            int finalI = i;
                            // Renderer events are translated back into AdData carrying this slot's
                            // id, texts, priority and provider. Events whose bodies are empty are
                            // not forwarded.
                            ksRender.render(ad, container, new AdListenerHolder.AdCallback() {
                                @Override
                                public void onAdCached(AdData adData) {

                                }

                                @Override
                                public void onAdClosed(AdData adData) {
                                    callback.onAdClosed(new AdData(id, finalTitle, ad.getAdDescription(), finalCover, finalI, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onAdFinished(AdData adData) {
                                    callback.onAdFinished(new AdData(id, finalTitle, ad.getAdDescription(), finalCover, finalI, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onAdRendered(AdData adData) {

                                }

                                @Override
                                public void onAdRenderFailed(AdData adData) {

                                }

                                @Override
                                public void onAdLoaded(AdData adData, List<?> list) {

                                }

                                @Override
                                public void onAdSkipped(AdData adData) {

                                }

                                @Override
                                public void onAdShow(AdData adData) {
                                    AdData data = new AdData(id, finalTitle, ad.getAdDescription(), finalCover, finalI, listBean.getPosition(), listBean.getProvider());
                                    // The show event carries this provider's adStartTime through
                                    // setAeIdTime.
                                    data.setAeIdTime(adStartTime);

                                    callback.onAdShow(data);
                                }

                                @Override
                                public void onAdClicked(AdData adData) {
                                    callback.onAdClicked(new AdData(id, finalTitle, ad.getAdDescription(), finalCover, finalI, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onAdLoadFailed(AdData adData, String msg) {

                                }

                                @Override
                                public void onAdLoadStart(AdData adData) {

                                }

                                @Override
                                public void onNoAd(AdData adData, String s) {

                                }
                            });
                            // Only positions after the shown one are cached, so the shown ad never
                            // enters cacheList; earlier positions had no ad. The updated list is
                            // then stored in AdCacheManager.
                            cacheLoadedAds(i + 1, callback);
                            AdCacheManager.getInstance().putAds("play-conner", cacheList);
                            break;
                        }
                    } else if ("gdt".equals(listBean.getProvider())) {
                        List list = (List) loadedAds.get(id);
                        if (list != null && list.size() > 0) {
                            adShown = true;
                            // gdtData is kept in the field so that pause, resume and destroy6 can
                            // act on the ad now on screen.
                            gdtData = (NativeUnifiedADData) list.get(0);
                            int finalI1 = i;
                            // These texts are read before render because onAdFinished destroys
                            // gdtData before it reports the finish event.
                            String shownTitle = gdtData.getTitle();
                            String shownDesc = gdtData.getDesc();
                            String shownImgUrl = gdtData.getImgUrl();
                            gdtRender = new GdtHalfScreenCountdownAdView();
                            gdtRender.render(gdtData, container, new AdListenerHolder.AdCallback() {
                                @Override
                                public void onAdCached(AdData ad) {
                                    callback.onAdClicked(new AdData(id, gdtData.getTitle(), gdtData.getDesc(), gdtData.getImgUrl(), finalI1, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onAdClosed(AdData ad) {
                                    callback.onAdClosed(new AdData(id, gdtData.getTitle(), gdtData.getDesc(), gdtData.getImgUrl(), finalI1, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onAdFinished(AdData ad) {
                                    // The ad is destroyed when the renderer reports it has
                                    // finished, and the captured texts are sent afterwards.
                                    if (gdtData != null) {
                                        gdtData.destroy();
                                    }
                                    callback.onAdFinished(new AdData(id, shownTitle, shownDesc, shownImgUrl, finalI1, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onAdRendered(AdData ad) {

                                }

                                @Override
                                public void onAdRenderFailed(AdData ad) {

                                }

                                @Override
                                public void onAdLoaded(AdData ad, List<?> list) {

                                }

                                @Override
                                public void onAdSkipped(AdData ad) {

                                }

                                @Override
                                public void onAdShow(AdData ad) {
                                    // Show events carry adStartTime, as in the ks branch.
                                    AdData data = new AdData(id, gdtData.getTitle(), gdtData.getDesc(), gdtData.getImgUrl(), finalI1, listBean.getPosition(), listBean.getProvider());
                                    data.setAeIdTime(adStartTime);
                                    callback.onAdShow(data);
                                }

                                @Override
                                public void onAdClicked(AdData ad) {
                                    callback.onAdClicked(new AdData(id, gdtData.getTitle(), gdtData.getDesc(), gdtData.getImgUrl(), finalI1, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onAdLoadFailed(AdData ad, String msg) {

                                }

                                @Override
                                public void onAdLoadStart(AdData ad) {

                                }

                                @Override
                                public void onNoAd(AdData ad, String s) {

                                }
                            });
                            cacheLoadedAds(i + 1, callback);
                            AdCacheManager.getInstance().putAds("play-conner", cacheList);
                            // As in the ks branch, the walk stops at the shown gdt ad after the
                            // remaining positions are cached.
                            break;
                        }
                    } else if ("csj".equals(listBean.getProvider())) {
                        List list = (List) loadedAds.get(id);
                        if (list != null && list.size() > 0) {
                            adShown = true;
                            csjExpressAd = (TTNativeExpressAd) list.get(0);
                            // The timer starts as soon as the ad is handed over, before render,
                            // and fires on the main thread through observeOn. Clicking or closing
                            // does not cancel it; only destroy6 disposes it.
                            timeoutTask = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // The field is read when the timer fires, so it destroys
                                    // whichever csj express ad is stored there at that moment.
                                    if (csjExpressAd != null) {
                                        csjExpressAd.destroy();
                                    }
                                    //返回空广告对象，回收广告资源。
                                    callback.onAdFinished(new AdData(""));
                                }
                            });
                            int finalI2 = i;
                            // Picking a dislike reason is reported as onAdClosed, while cancelling
                            // or showing the dialog is ignored.
                            csjExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int i, String s, boolean b) {
                                    callback.onAdClosed(new AdData(id, finalI2, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onShow() {

                                }
                            });
                            // Click and show events are mapped to AdData with this slot's id,
                            // priority, position and provider.
                            csjExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int position) {
                                    AdData data = new AdData(id, finalI2, listBean.getPosition(), listBean.getProvider());
                                    callback.onAdClicked(data);
                                }

                                @Override
                                public void onAdShow(View view, int position) {
                                    AdData data = new AdData(id, finalI2, listBean.getPosition(), listBean.getProvider());
                                    // Show events carry adStartTime through setAeIdTime.
                                    data.setAeIdTime(adStartTime);
                                    callback.onAdShow(data);
                                }

                                @Override
                                public void onRenderFail(View view, String s, int i) {

                                }

                                @Override
                                public void onRenderSuccess(View view, float v, float v1) {
                                    // On a successful render, the express view is detached from
                                    // any earlier parent, the container is cleared and sized to
                                    // wrap content, and the view is added. Android's addView
                                    // throws if the child still has a parent.
                                    View expressAdView = csjExpressAd.getExpressAdView();
                                    DensityUtils.removeFromParent(expressAdView);
                                    container.removeAllViews();
                                    int w = DensityUtils.getScreenWidth(activity);
                                    int h = DensityUtils.getScreenHeight(activity);
                                    container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    container.addView(expressAdView);
                                }
                            });
                            // The listeners are attached before render() is called so that its
                            // result events reach them.
                            csjExpressAd.render();
                            // Positions after the shown one are cached and the list is stored, as
                            // in the other branches.
                            cacheLoadedAds(i + 1, callback);
                            AdCacheManager.getInstance().putAds("play-conner", cacheList);
                            break;
                        }
                    } else if ("csj-m".equals(listBean.getProvider())) {
                        List list = (List) loadedAds.get(id);
                        if (list != null && list.size() > 0) {
                            adShown = true;
                            csjFeedAd = (TTFeedAd) list.get(0);
                            // csj-m uses the same five-second timer with the same effect,
                            // destroying the feed ad stored in csjFeedAd.
                            timeoutTask = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    if (csjFeedAd != null) {
                                        csjFeedAd.destroy();
                                    }
                                    //返回空广告对象，回收广告资源。
                                    callback.onAdFinished(new AdData(""));
                                }
                            });
                            int finalI2 = i;
                            // The dislike dialog behaves as in the csj branch, with a chosen
                            // reason reported as onAdClosed.
                            csjFeedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int i, String s, boolean b) {
                                    callback.onAdClosed(new AdData(id, finalI2, listBean.getPosition(), listBean.getProvider()));
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onShow() {

                                }
                            });
                            // The feed ad reports click, show and render results through the
                            // mediation express render listener.
                            csjFeedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                                @Override
                                public void onAdClick() {
                                    AdData data = new AdData(id, finalI2, listBean.getPosition(), listBean.getProvider());
                                    callback.onAdClicked(data);
                                }

                                @Override
                                public void onAdShow() {
                                    AdData data = new AdData(id, finalI2, listBean.getPosition(), listBean.getProvider());
                                    data.setAeIdTime(adStartTime);
                                    callback.onAdShow(data);
                                }

                                @Override
                                public void onRenderSuccess(View view, float v, float v1, boolean b) {
                                    // The mounting steps are the same as in the csj branch, but
                                    // the view comes from getAdView().
                                    View expressAdView = csjFeedAd.getAdView();
                                    DensityUtils.removeFromParent(expressAdView);
                                    container.removeAllViews();
                                    container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    container.addView(expressAdView);
                                }

                                @Override
                                public void onRenderFail(View view, String s, int i) {

                                }
                            });
                            // render() is called after the listeners are attached, and the
                            // following lines cache the remaining positions and store the list.
                            csjFeedAd.render();
                            cacheLoadedAds(i + 1, callback);
                            AdCacheManager.getInstance().putAds("play-conner", cacheList);
                            break;
                        }
                    }
                    // The index advances only for positions that were not shown, since a shown ad
                    // leaves the loop through break.
                    i++;
                }
            } else {
                // Reached when an ad is already shown from the cache or when no container exists.
                // In that case every loaded ad from priority 0 on is cached for later loads.
                cacheLoadedAds(0, callback);
                AdCacheManager.getInstance().putAds("play-conner", cacheList);
            }
            // This also fires when every result was null or empty. The AdData sent has a
            // placeholder id and position -1.
            if (!adShown) {
                callback.onNoAd(new AdData("id", -1, "", ""), "");
            }
        }
    }

    /**
     * Releases the ad and renderer objects still referenced by the fields and cancels the csj
     * timer. The fields are not cleared afterwards. csj and csj-m ads shown from the cache in
     * loadAd are not stored in these fields, so they are not destroyed here.
     */
    public void destroy6() {
        if (gdtData != null) {
            gdtData.destroy();
        }
        if (gdtRender != null) {
            gdtRender.onStop();
        }

        if (ksRender != null) {
            ksRender.resetCountdown();
        }
        if (csjExpressAd != null) {
            csjExpressAd.destroy();
        }
        if (csjFeedAd != null) {
            csjFeedAd.destroy();
        }
        if (timeoutTask != null) {
            timeoutTask.dispose();
        }
    }

    /**
     * Starts one load cycle for the given container. It shows a usable cached ad at once if
     * possible, then requests slots 0 through adCount - 1 from their providers. Results arrive
     * through SDK callbacks, which fill loadedAds and call showAvailableAd, and the cycle ends
     * when adCount ids are recorded or fillRandomAndShow runs.
     */
    public void loadAd(String adPosition, ViewGroup container, AdListenerHolder.AdCallback callback) {
        // The callback is kept so that fillRandomAndShow can finish the cycle later.
        this.listener = callback;
        String[] ids = adIds;
        // The gdt ad from a previous load is destroyed and dropped before anything new is shown.
        if (gdtData != null) {
            gdtData.destroy();
            gdtData = null;
        }
        this.container = container;
        // If AdCacheManager has no list under this key, a new empty one is used and stored later
        // through putAds.
        cacheList = AdCacheManager.getInstance().getAds("play-conner");
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        // adCount starts at the full number of slots and may be lowered by the cache scan below.
        adCount = ids.length;
        adShown = false;
        // The cache scan runs in priority order. The first unexpired entry that can be shown is
        // rendered and its slot set to null, and every other usable entry lowers adCount to its
        // priority. For example, valid entries at priorities 1 and 3, with 1 shown, leave adCount
        // at 3, so slots 0, 1 and 2 are requested.
        for (int i = 0; i < cacheList.size(); i++) {
            CacheAdBean bean = cacheList.get(i);
            if (bean != null) {
                long validTime = bean.getValidTime();
                // Expired entries are skipped and stay in the list until cacheLoadedAds overwrites
                // their index.
                if (System.currentTimeMillis() < validTime) {
                    int adPriority = bean.getAdPriority();
                    String id = bean.getId();
                    container.setVisibility(View.VISIBLE);
                    if ("gdt".equals(bean.getProvider())) {
                        NativeUnifiedADData ad = (NativeUnifiedADData) bean.getData();
                        // Only the first showable entry is rendered, because adShown blocks the
                        // rest.
                        if (!adShown && container != null) {
                            gdtData = ad;
                            adShown = true;
                            gdtRender = new GdtHalfScreenCountdownAdView();
                            // Nulling the slot stops a later load from showing the same ad object
                            // again.
                            cacheList.set(i, null);
                            String shownTitle = ad.getTitle();
                            String shownDesc = ad.getDesc();
                            String shownImgUrl = ad.getImgUrl();
                            gdtRender.render(gdtData, container, new AdListenerHolder.AdCallback() {
                                @Override
                                public void onAdCached(AdData ad) {
                                    callback.onAdClicked(new AdData(id, gdtData.getTitle(), gdtData.getDesc(), gdtData.getImgUrl(), adPriority, bean.getPosition(), bean.getProvider()));
                                }

                                @Override
                                public void onAdClosed(AdData ad) {
                                    callback.onAdClosed(new AdData(id, gdtData.getTitle(), gdtData.getDesc(), gdtData.getImgUrl(), adPriority, bean.getPosition(), bean.getProvider()));
                                }

                                @Override
                                public void onAdFinished(AdData ad) {
                                    // The gdt data is destroyed when the countdown ad finishes.
                                    // The title and other fields were taken when it was rendered
                                    // and are used for the finished event.
                                    if (gdtData != null) {
                                        // When the countdown ends, gdtData is destroyed; the
                                        // stored texts then fill the finish event.
                                        gdtData.destroy();
                                    }
                                    callback.onAdFinished(new AdData(id, shownTitle, shownDesc, shownImgUrl, adPriority, bean.getPosition(), bean.getProvider()));
                                }

                                @Override
                                public void onAdRendered(AdData ad) {

                                }

                                @Override
                                public void onAdRenderFailed(AdData ad) {

                                }

                                @Override
                                public void onAdLoaded(AdData ad, List<?> list) {

                                }

                                @Override
                                public void onAdSkipped(AdData ad) {

                                }

                                @Override
                                public void onAdShow(AdData ad) {
                                    AdData data = new AdData(id, gdtData.getTitle(), gdtData.getDesc(), gdtData.getImgUrl(), adPriority, bean.getPosition(), bean.getProvider());
                                    // Ads shown from the cache report the start time stored with
                                    // their entry, not the current adStartTime.
                                    data.setAeIdTime(bean.getAdStartTime());
                                    callback.onAdShow(data);
                                }

                                @Override
                                public void onAdClicked(AdData ad) {
                                    callback.onAdClicked(new AdData(id, gdtData.getTitle(), gdtData.getDesc(), gdtData.getImgUrl(), adPriority, bean.getPosition(), bean.getProvider()));
                                }

                                @Override
                                public void onAdLoadFailed(AdData ad, String msg) {

                                }

                                @Override
                                public void onAdLoadStart(AdData ad) {

                                }

                                @Override
                                public void onNoAd(AdData ad, String s) {

                                }
                            });
                        } else {
                            //已有可用的缓存广告时，只请求优先级更高的广告位
                            if (ad.isValid()) {
                                // A cached gdt entry limits requests only while the SDK still
                                // reports it valid. For example, a valid entry at priority 2
                                // lowers adCount from 6 to 2.
                                if (adCount > adPriority) {
                                    adCount = adPriority;
                                }
                            }
                        }
                    } else if ("ks".equals(bean.getProvider())) {
                        KsNativeAd ad = (KsNativeAd) bean.getData();
                        if (!adShown && container != null) {
                            adShown = true;
                            // The slot is cleared as in the gdt branch, so the ad is not reused.
                            cacheList.set(i, null);
                            ksRender = new NativeAdCountdownRender();
                            String cover = "";
                            if (ad.getMaterialType() == 1) {
                                cover = ad.getVideoUrl();
                            } else {
                                List<KsImage> imgs = ad.getImageList();
                                if (imgs.size() > 0) {
                                    cover = imgs.get(0).getImageUrl();
                                }
                            }
                            String title = "";
                            if (ad.getInteractionType() == 1) {
                                title = ad.getAppName();
                            } else {
                                title = ad.getProductName();
                            }
                            String finalTitle = title;
                            String finalCover = cover;
                            // The renderer's callbacks are mapped to AdData using the entry's id,
                            // priority, slot position and provider.
                            ksRender.render(ad, container, new AdListenerHolder.AdCallback() {
                                @Override
                                public void onAdCached(AdData adData) {

                                }

                                @Override
                                public void onAdClosed(AdData adData) {
                                    callback.onAdClosed(new AdData(id, finalTitle, ad.getAdDescription(), finalCover, adPriority, bean.getPosition(), bean.getProvider()));
                                }

                                @Override
                                public void onAdFinished(AdData adData) {
                                    callback.onAdFinished(new AdData(id, finalTitle, ad.getAdDescription(), finalCover, adPriority, bean.getPosition(), bean.getProvider()));
                                }

                                @Override
                                public void onAdRendered(AdData adData) {

                                }

                                @Override
                                public void onAdRenderFailed(AdData adData) {

                                }

                                @Override
                                public void onAdLoaded(AdData adData, List<?> list) {

                                }

                                @Override
                                public void onAdSkipped(AdData adData) {

                                }

                                @Override
                                public void onAdShow(AdData adData) {
                                    AdData data = new AdData(id, finalTitle, ad.getAdDescription(), finalCover, adPriority, bean.getPosition(), bean.getProvider());
                                    // The show event uses the entry's stored start time, as in the
                                    // gdt cache branch.
                                    data.setAeIdTime(bean.getAdStartTime());
                                    callback.onAdShow(data);
                                }

                                @Override
                                public void onAdClicked(AdData adData) {
                                    callback.onAdClicked(new AdData(id, finalTitle, ad.getAdDescription(), finalCover, adPriority, bean.getPosition(), bean.getProvider()));
                                }

                                @Override
                                public void onAdLoadFailed(AdData adData, String msg) {

                                }

                                @Override
                                public void onAdLoadStart(AdData adData) {

                                }

                                @Override
                                public void onNoAd(AdData adData, String s) {

                                }
                            });
                        } else {
                            // ks entries lower adCount once unexpired, with no further validity
                            // check.
                            if (adCount > adPriority) {
                                adCount = adPriority;
                            }
                        }
                    } else if ("csj".equals(bean.getProvider())) {
                        TTNativeExpressAd ad = (TTNativeExpressAd) bean.getData();
                        int widthDp = (int) DensityUtils.getScreenWidthDp(activity);
                        // Express entries stored for a different screen width are ignored
                        // completely: they are neither shown nor used to lower adCount.
                        if (bean.getAdWidth() == widthDp) {
                            if (!adShown && container != null) {
                                adShown = true;
                                // The slot is cleared before the timer and listeners are set up.
                                cacheList.set(i, null);
                                //5秒超时
                                timeoutTask = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        // The timer closes over this local ad, so it destroys the
                                        // cached ad itself and not the csjExpressAd field.
                                        if (ad != null) {
                                            ad.destroy();
                                        }
                                        //返回空广告对象，回收广告资源。
                                        callback.onAdFinished(new AdData(""));
                                    }
                                });
                                // Picking a dislike reason is reported as onAdClosed with the
                                // entry's priority and slot data.
                                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                    @Override
                                    public void onSelected(int i, String s, boolean b) {
                                        callback.onAdClosed(new AdData(id, adPriority, bean.getPosition(), bean.getProvider()));

                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onShow() {

                                    }
                                });
                                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, int position) {
                                        AdData data = new AdData(id, adPriority, bean.getPosition(), bean.getProvider());
                                        callback.onAdClicked(data);
                                    }

                                    @Override
                                    public void onAdShow(View view, int position) {
                                        AdData data = new AdData(id, adPriority, bean.getPosition(), bean.getProvider());
                                        // Show events carry the start time stored in the entry.
                                        data.setAeIdTime(bean.getAdStartTime());
                                        callback.onAdShow(data);
                                    }

                                    @Override
                                    public void onRenderFail(View view, String s, int i) {

                                    }

                                    @Override
                                    public void onRenderSuccess(View view, float v, float v1) {
                                        // The mounting steps match those in showAvailableAd:
                                        // detach the view, clear the container, set wrap-content
                                        // size, then add the view.
                                        View expressAdView = ad.getExpressAdView();
                                        DensityUtils.removeFromParent(expressAdView);
                                        container.removeAllViews();
                                        container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        container.addView(expressAdView);
                                    }
                                });
                                // render() starts the express render after the listeners are
                                // attached.
                                ad.render();
                            } else {
                                if (adCount > adPriority) {
                                    adCount = adPriority;
                                }
                            }
                        }
                    } else if ("csj-m".equals(bean.getProvider())) {
                        TTFeedAd ad = (TTFeedAd) bean.getData();
                        // Same width rule as for csj: a feed ad stored at another dp width is
                        // ignored completely.
                        int widthDp = (int) DensityUtils.getScreenWidthDp(activity);
                        // For csj-m, the 5-second timer is created only when this entry is shown.
                        if (bean.getAdWidth() == widthDp) {
                            if (!adShown && container != null) {
                                adShown = true;
                                cacheList.set(i, null);
                                //5秒超时
                                timeoutTask = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        if (ad != null) {
                                            ad.destroy();
                                        }
                                        //返回空广告对象，回收广告资源。
                                        callback.onAdFinished(new AdData(""));
                                    }
                                });
                                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                    @Override
                                    public void onSelected(int i, String s, boolean b) {
                                        // The dislike selection maps to onAdClosed, as in the csj
                                        // branch.
                                        callback.onAdClosed(new AdData(id, adPriority, bean.getPosition(), bean.getProvider()));

                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onShow() {

                                    }
                                });
                                ad.setExpressRenderListener(new MediationExpressRenderListener() {
                                    @Override
                                    public void onAdClick() {
                                        AdData data = new AdData(id, adPriority, bean.getPosition(), bean.getProvider());
                                        callback.onAdClicked(data);
                                    }

                                    @Override
                                    public void onAdShow() {
                                        AdData data = new AdData(id, adPriority, bean.getPosition(), bean.getProvider());
                                        data.setAeIdTime(bean.getAdStartTime());
                                        callback.onAdShow(data);
                                    }

                                    @Override
                                    public void onRenderFail(View view, String s, int i) {
                                        // Render failures are logged only, so no callback event is
                                        // sent for them.
                                        LogUtil.logError(TAG, "onRenderFail");
                                    }

                                    @Override
                                    public void onRenderSuccess(View view, float v, float v1, boolean b) {
                                        // The feed ad's view replaces the container's contents at
                                        // wrap-content size.
                                        View ad1 = ad.getAdView();
                                        container.removeAllViews();
                                        container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        container.addView(ad1);
                                    }
                                });
                                // render() is called after the render listener is set, so
                                // onRenderSuccess can mount the view.
                                ad.render();
                            } else {
                                if (adCount > adPriority) {
                                    // A usable csj-m entry that is not shown limits requests to
                                    // slots ranked above it.
                                    adCount = adPriority;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The results map restarts empty for this load.
        loadedAds = new HashMap<>();
        // Requests are sent for the first adCount slots only, in priority order, without waiting
        // for one another.
        for (int position = 0; position < adCount; position++) {
            AdListBean.ListBean listBean = adList.get(position);
            // cacheList is padded with null so that cacheLoadedAds can later insert at this index.
            if (position >= cacheList.size()) {
                cacheList.add(null);
            }
            int w = DensityUtils.getScreenWidth(activity);
            int h = DensityUtils.getScreenHeight(activity);
            // The image size hint for csj requests is a quarter of the screen height as width, and
            // a quarter of the width as height in portrait, otherwise 0. For example, 1080 x 2340
            // px gives 585 x 270, and 2340 x 1080 gives 270 x 0.
            int placeWidth = (int) (h * 0.25f);
            int placeHeight = 0;
            if (w < h) {
                placeHeight = (int) (w * 0.25f);
            }
            String id = ids[position];
            String position1 = listBean.getPosition();
            String provider = listBean.getProvider();
            // onAdLoadStart is sent for each requested slot before its request is made.
            callback.onAdLoadStart(new AdData(id, position, position1, provider));
            // requestCount snapshots adCount for the ks, gdt and unknown-provider branches, while
            // the csj branches read the field when their callback runs. Only loadAd assigns
            // adCount, so both match within this load.
            int requestCount = adCount;
            int finalPosition = position;

            if ("ks".equals(listBean.getProvider())) {
                // ks ids must be numeric strings. Long.parseLong throws NumberFormatException
                // otherwise, which ends loadAd at this position.
                long adPostionId = Long.parseLong(id);
                // The scene asks for a single ad for this slot id.
                KsScene scene = new KsScene.Builder(adPostionId).adNum(1).build();
                KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        // Answers that arrive after the cycle has completed are dropped.
                        if (isAllLoaded()) {
                            return;
                        }
                        // A null value still counts toward completion, so a failure moves the
                        // cycle forward just like a success.
                        loadedAds.put(id, null);
                        callback.onAdLoadFailed(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), i + "");
                        showAvailableAd(requestCount, callback);
                    }

                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                        if (isAllLoaded()) {
                            return;
                        }
                        // A null or empty list is recorded as a failure with a message and still
                        // triggers the completion check below.
                        if (list == null || list.isEmpty()) {
                            loadedAds.put(id, null);
                            callback.onAdLoadFailed(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), "list is entry");
                        } else {
                            KsNativeAd ad = list.get(0);
                            String cover = "";
                            if (ad.getMaterialType() == 1) {
                                cover = ad.getVideoUrl();
                            } else {
                                List<KsImage> imgs = ad.getImageList();
                                if (imgs.size() > 0) {
                                    cover = imgs.get(0).getImageUrl();
                                }
                            }
                            String title = "";
                            if (ad.getInteractionType() == 1) {
                                title = ad.getAppName();
                            } else {
                                title = ad.getProductName();
                            }
                            callback.onAdLoaded(new AdData(id, title, ad.getAdDescription(), cover, finalPosition, listBean.getPosition(), listBean.getProvider()), list);
                            // The list is stored after onAdLoaded has been sent, and
                            // showAvailableAd then checks whether the cycle has completed.
                            loadedAds.put(id, list);
                        }
                        showAvailableAd(requestCount, callback);
                    }
                });
            } else if ("gdt".equals(listBean.getProvider())) {
                NativeADUnifiedListener listener = new NativeADUnifiedListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        if (isAllLoaded()) {
                            return;
                        }
                        loadedAds.put(id, null);
                        callback.onAdLoadFailed(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), adError.getErrorCode() + "");
                        showAvailableAd(requestCount, callback);
                    }

                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        if (isAllLoaded()) {
                            return;
                        }
                        // An empty gdt result is stored as null without an onAdLoadFailed event.
                        if (list != null && list.size() > 0) {
                            NativeUnifiedADData data = list.get(0);
                            callback.onAdLoaded(new AdData(id, data.getTitle(), data.getDesc(), data.getImgUrl(), finalPosition, listBean.getPosition(), listBean.getProvider()), list);
                            loadedAds.put(id, list);
                        } else {
                            loadedAds.put(id, null);
                        }
                        showAvailableAd(requestCount, callback);
                    }
                };
                // Video length bounds are set before loadData(1) requests a single ad for this
                // slot id.
                NativeUnifiedAD ad = new NativeUnifiedAD(activity, id, listener);
                ad.setMinVideoDuration(5);
                ad.setMaxVideoDuration(60);
                ad.loadData(1);
            } else if ("csj".equals(listBean.getProvider())) {
                // The csj express request asks for one ad through the shared SDK manager, allows
                // deep links and passes the image size computed above.
                TTAdNative adNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(id)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(placeWidth, placeHeight)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (isAllLoaded()) {
                            return;
                        }
                        loadedAds.put(id, null);
                        callback.onAdLoadFailed(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), i + "");
                        // The current adCount field is passed here, unlike the ks and gdt
                        // branches, which pass requestCount.
                        showAvailableAd(adCount, callback);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        if (isAllLoaded()) {
                            return;
                        }
                        if (list == null || list.isEmpty()) {
                            loadedAds.put(id, null);
                            callback.onAdLoadFailed(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), "list is entry");
                        } else {
                            // The express ads are only stored here; rendering happens in
                            // showAvailableAd or in a later cache-based load.
                            callback.onAdLoaded(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), list);
                            loadedAds.put(id, list);
                        }
                        showAvailableAd(adCount, callback);
                    }
                });
            } else if ("csj-m".equals(listBean.getProvider())) {
                // csj-m uses the feed API instead of the express API. Its ad is rendered later
                // through setExpressRenderListener and render().
                TTAdNative adNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(id)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(placeWidth, placeHeight)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (isAllLoaded()) {
                            return;
                        }
                        loadedAds.put(id, null);
                        callback.onAdLoadFailed(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), i + "");
                        showAvailableAd(adCount, callback);
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> list) {
                        if (isAllLoaded()) {
                            return;
                        }
                        if (list == null || list.isEmpty()) {
                            loadedAds.put(id, null);
                            callback.onAdLoadFailed(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), "list is entry");
                        } else {
                            callback.onAdLoaded(new AdData(id, finalPosition, listBean.getPosition(), listBean.getProvider()), list);
                            loadedAds.put(id, list);
                        }
                        showAvailableAd(adCount, callback);
                    }
                });
            } else {
                // An unrecognised provider is recorded as a failure right away. The return exits
                // loadAd itself, not just this branch.
                if (isAllLoaded()) {
                    return;
                }
                callback.onAdLoadFailed(new AdData(id, position, listBean.getPosition(), listBean.getProvider()), "unknown provider");
                loadedAds.put(id, null);
                // This synchronous failure can complete the cycle immediately if it is the last
                // slot still missing.
                showAvailableAd(requestCount, callback);
            }
        }
    }

    /**
     * Pauses what is on screen: the gdt video only when its pattern type is native video, the gdt
     * view through its own pause hook, and the ks countdown.
     */
    public void pause() {
        //暂停视频
        if (gdtData != null && gdtData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            gdtData.pauseVideo();
        }
        if (gdtRender != null)
            gdtRender.onPause();
        if (gdtRender != null)
            gdtRender.onPause();
        if (ksRender != null) {
            //停止倒计时
            ksRender.pauseCountdown();
        }
    }

    /**
     * Counterpart of pause: resumes the gdt view and the ks countdown.
     */
    public void resume() {
        if (gdtData != null && gdtData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {

        }
        if (gdtRender != null)
            gdtRender.onResume();
        if (ksRender != null) {
            //恢复倒计时
            ksRender.resumeCountdown();
        }
    }

    /**
     * Sets the slot configuration. adIds[i] is filled from adList.get(i), so both stay
     * index-aligned and the index is the priority. A null or empty list falls back to a single gdt
     * slot, so adIds has at least one entry afterwards.
     */
    public void setAdList(List<AdListBean.ListBean> adList) {
        if (adList != null && adList.size() > 0) {
            adIds = new String[adList.size()];
            this.adList = adList;
            for (int i = 0; i < adList.size(); i++) {
                adIds[i] = adList.get(i).getAd_id();
            }
        } else {
            this.adList = new ArrayList<>();
            AdListBean.ListBean bean = new AdListBean.ListBean();
            bean.setProvider("gdt");
            bean.setPosition("play-conner");
            bean.setAd_id("YOUR_DEFAULT_AD_UNIT_ID");
            // The fallback entry stays valid for 60 minutes, i.e. 3,600,000 ms after it is cached.
            bean.setMateriel_valid_time(60);
            adIds = new String[]{"YOUR_DEFAULT_AD_UNIT_ID"};
            this.adList.add(bean);
        }

    }

    /**
     * The stored value is stamped into cache entries and into show events of freshly loaded ads,
     * so it has to be set before the responses of this load arrive.
     */
    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    /**
     * Forces completion of the current cycle by padding loadedAds with random keys "0" to "99"
     * until it holds adCount keys, then running showAvailableAd. It does nothing before the first
     * loadAd or once the cycle has completed. Afterwards isAllLoaded is true, so slower SDK
     * answers are dropped.
     */
    public void fillRandomAndShow() {
        if (loadedAds.keySet().size() != adCount && listener != null) {
            while (loadedAds.keySet().size() < adCount) {
                // A repeated random number maps to an existing key and does not grow the map, so
                // the loop draws again until the size reaches adCount.
                int nextInt = new Random().nextInt(100);
                String id = "" + nextInt;
                loadedAds.put(id, null);
            }
            // Requested ids that never answered are reported as timeout failures by
            // showAvailableAd, which then shows or caches whatever did load.
            showAvailableAd(adCount, listener);
        }
    }

}
