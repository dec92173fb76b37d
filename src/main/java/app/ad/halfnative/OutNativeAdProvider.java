/*
 * Loads one native ad into a container from several ad providers in slot order, shows the lowest
 * slot that has an ad, and caches the other results for later rounds. loadAd first uses the shared
 * cache under the "out" key. It reports expired entries and renders a usable cached ad, then
 * requests each remaining slot from its provider ("gdt", "csj-m" or "ks"). Every SDK listener
 * records its answer in loadedAds, keyed by ad id, and then calls onLoadTimeout, which acts only
 * once every slot has a key; padAndTimeout forces that point by filling in the missing keys.
 * onLoadTimeout renders the first loaded slot if nothing is shown yet, wraps later results as
 * CacheAdBean entries through dispatchLoadedAd, and writes the cache back. setAdList must run
 * before loadAd, because both read beanList by slot index.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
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
import com.cydarex.qkvideo.bean.AdListBean.ListBean;
import com.cydarex.qkvideo.bean.CacheAdBean;

import app.ad.feed.AdEventListener;
import app.ad.feed.AdListenerHolder;
import app.ad.feed.AdSdkInitializer;
import app.ad.feed.GdtHalfScreenNativeAdView;
import app.ad.feed.NativeAdRenderer;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OutNativeAdProvider {
    private static final String TAG = "OutNativeAdProvider";
    private final Activity activity;
    private GdtHalfScreenNativeAdView renderer;
    private NativeUnifiedAD nativeAd;
    private NativeUnifiedADData adData;
    /**
     * The cache list for this round, indexed by slot; positions set to null have been used, have
     * expired or have not been filled yet.
     */
    private List<CacheAdBean> cacheList;
    private AdListenerHolder.AdCallback callback;
    /**
     * Slot table: position i is the ad id of slot i and pairs with beanList.get(i). The defaults
     * hold only until setAdList, which sets both from one list so their sizes match.
     */
    private String[] adIds = new String[]{"11552000003", "1086028139196836", "3036526200606108", "3046429290808404", "2046624260803724", "7096514897637047"};
    /**
     * Id of the last unexpired cached entry that loadAd looked at; the request loop does not
     * request that slot again and marks it as answered with null.
     */
    private String lastId;
    /**
     * Per-slot settings (provider, position, ecpm, validity in minutes); null until setAdList
     * runs.
     */
    private List<AdListBean.ListBean> beanList;
    /**
     * Set by setAdStartTime; copied into each CacheAdBean and into the show and click events of
     * ads rendered by onLoadTimeout.
     */
    private long adStartTime;
    private ViewGroup container;
    /**
     * True once an ad has been put into the container this round, from the cache or by
     * onLoadTimeout; it decides whether onLoadTimeout renders or only caches.
     */
    private boolean rendered;
    /**
     * Answers per ad id: a result list, an empty list (csj-m error) or null. Only the number of
     * keys tells when a round is finished, so each slot has to add one key whether it succeeds,
     * fails or is skipped.
     */
    private Map<String, Object> loadedAds = new HashMap();
    /**
     * Key under which loadAd reads the cache list and onLoadTimeout writes it back.
     */
    private static final String adKey = "out";
    /**
     * Number of slots requested this round; starts at adIds.length, and loadAd lowers it when a
     * cached ad stands ahead of later cached entries.
     */
    private int adCount;

    public OutNativeAdProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Static accessors used by the listeners below; they read the field when the event fires, so a
     * listener sees the current adData, callback and container, not the ones present when it was
     * created.
     */
    public static NativeUnifiedADData getAdData(OutNativeAdProvider provider) {
        return provider.adData;
    }

    /**
     * True once loadedAds has a key for every requested slot; listeners return early on it, so
     * answers that arrive after the round has closed are dropped.
     */
    public static boolean isFinished(OutNativeAdProvider provider) {
        return provider.isAllLoaded();
    }

    public static Map getLoadedAds(OutNativeAdProvider provider) {
        return provider.loadedAds;
    }

    public static int getAdCount(OutNativeAdProvider provider) {
        return provider.adCount;
    }

    /**
     * Lets a listener run onLoadTimeout with the slot count as it stands at event time.
     */
    public static void triggerLoadTimeout(OutNativeAdProvider provider, int adCount) {
        provider.onLoadTimeout(adCount);
    }

    public static AdListenerHolder.AdCallback getCallback(OutNativeAdProvider provider) {
        return provider.callback;
    }

    public static long getAdStartTime(OutNativeAdProvider provider) {
        return provider.adStartTime;
    }

    public static ViewGroup getContainer(OutNativeAdProvider provider) {
        return provider.container;
    }

    /**
     * Releases only the gdt ad held in adData; csj-m and ks ads are not touched here.
     */
    public void destroy() {
        if (adData != null) {
            adData.destroy();
        }
    }

    /**
     * Starts a round: serve from the cache first, then request the slots still needed. Results
     * arrive through listeners and are finished off in onLoadTimeout; beanList must already be
     * set.
     */
    public void loadAd(String scene, ViewGroup container, AdListenerHolder.AdCallback callback) {
        // Releases the gdt ad from the previous round and clears the field, so onPause and the
        // event accessors no longer act on it.
        if (adData != null) {
            adData.destroy();
            adData = null;
        }

        lastId = "";
        this.callback = callback;
        this.container = container;
        rendered = false;
        // A missing cache list becomes empty, which skips the cache scan and requests every slot.
        cacheList = AdCacheManager.getInstance().getAds(adKey);
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        // Reset each round; the cache scan below may lower it.
        adCount = adIds.length;
        for (int i = 0; i < cacheList.size(); i++) {
            CacheAdBean cacheAdBean = cacheList.get(i);
            if (cacheAdBean == null) {
                continue;
            }
            long validTime = cacheAdBean.getValidTime();
            // An entry whose valid time has passed is reported through onAdExpired with its saved
            // id, priority, position, provider, ecpm and start time. Its position is then nulled
            // so it is not shown.
            if (System.currentTimeMillis() >= validTime) {
                AdData adData = new AdData(cacheAdBean.getId(), cacheAdBean.getAdPriority(), cacheAdBean.getPosition(), cacheAdBean.getProvider());
                adData.setEcpm(cacheAdBean.getEcpm());
                adData.setAeIdTime(cacheAdBean.getAdStartTime());
                callback.onAdExpired(adData);
                cacheList.set(i, null);
                continue;
            }
            int index = cacheAdBean.getIndex();
            String adId = cacheAdBean.getId();
            // Reached with rendered true only after a csj-m or ks cached ad was shown, because the
            // gdt branch breaks right after rendering. The index of the next valid entry then caps
            // the request loop. Example: a ks ad from slot 1 is shown and the next valid entry has
            // index 3, so adCount becomes 3. Slots 0 to 2 are requested, and the entry at 3 stays
            // in the cache.
            if (rendered && adCount > index) {
                adCount = index;
                break;
            }
            lastId = adId;
            // Slot settings are read by cache position i; their ecpm is what the csj-m and ks
            // events below report, while gdt events use the ecpm saved in the cache entry.
            ListBean bean = beanList.get(i);
            if ("gdt".equals(cacheAdBean.getProvider())) {
                // Assigns the field, not a local: the AdData declared above is scoped to the
                // expired branch. A gdt entry with no data is skipped without rendering.
                adData = (NativeUnifiedADData) cacheAdBean.getData();
                if (adData == null) {
                    continue;
                }
                rendered = true;
                renderer = new GdtHalfScreenNativeAdView();

                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.width = -1;
                // The height keeps the picture's aspect ratio at full width, with -1 being
                // MATCH_PARENT. A 1080 px container and a 1280 x 720 picture give 1080 / 1280 *
                // 720 = 607 px. The container must already be measured, or getWidth() is 0 and so
                // is the height.
                params.height = (int) (container.getWidth() * 1f / adData.getPictureWidth() * adData.getPictureHeight());
                container.setLayoutParams(params);
                // The entry is taken out of the cache list before rendering, so the list saved
                // later no longer offers this ad.
                cacheList.set(i, null);
                // Only status, error, show and click events are forwarded, each rebuilt with the
                // cached id, index, position, provider, ecpm and start time; the renderer's other
                // events are dropped.
                renderer.render(adData, container, new AdListenerHolder.AdCallback() {
                    @Override
                    public void onAdReady(AdData adbean) {

                    }

                    @Override
                    public void onVideoStart(AdData adData) {

                    }

                    @Override
                    public void onVideoComplete(AdData adData) {

                    }

                    @Override
                    public void onAdStatusChanged(AdData adbean) {
                        // Title, description and image come from the adData field at the moment of
                        // the event, read through getAdData.
                        AdData adData = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(cacheAdBean.getEcpm());
                        callback.onAdStatusChanged(adData);
                    }

                    @Override
                    public void onAdError(AdData adbean) {
                        AdData adData = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(cacheAdBean.getEcpm());
                        callback.onAdError(adData);
                    }

                    @Override
                    public void onAdLoadFailed(AdData adData, String code) {

                    }

                    @Override
                    public void onAdRequest(AdData adData) {

                    }

                    @Override
                    public void onAdExpired(AdData adData) {

                    }

                    @Override
                    public void onAdShow(AdData adbean) {
                        AdData adData = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(cacheAdBean.getEcpm());
                        callback.onAdShow(adData);
                    }

                    @Override
                    public void onAdLoaded(AdData adData, List<?> list) {

                    }

                    @Override
                    public void onAdClick(AdData adbean) {
                        AdData adData = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(cacheAdBean.getEcpm());
                        callback.onAdClick(adData);
                    }

                    @Override
                    public void onNoAd(AdData adData, String code) {

                    }
                });
                // A cached gdt ad ends the cache scan, so later entries are neither checked for
                // expiry nor used to cap adCount.
                break;
            } else if ("csj-m".equals(cacheAdBean.getProvider())) {
                TTFeedAd feedAd = (TTFeedAd) cacheAdBean.getData();
                if (feedAd == null) {
                    continue;
                }
                rendered = true;
                cacheList.set(i, null);
                // Choosing a dislike reason empties the container; cancel and show do nothing.
                feedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s, boolean b) {
                        container.removeAllViews();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
                // Copy of the loop index for the listeners, since i changes. csj-m and ks events
                // report this cache position as the slot index, whereas the gdt branch reports the
                // saved index.
                int cacheIndex = i;
                feedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                    @Override
                    public void onAdClick() {
                        AdData adData = new AdData(adId, feedAd.getTitle(), feedAd.getDescription(), feedAd.getIcon().getImageUrl(), cacheIndex, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(bean.getEcpm());
                        callback.onAdClick(adData);
                    }

                    @Override
                    public void onAdShow() {
                        AdData adData = new AdData(adId, feedAd.getTitle(), feedAd.getDescription(), feedAd.getIcon().getImageUrl(), cacheIndex, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(bean.getEcpm());
                        callback.onAdShow(adData);
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean b) {

                        // When rendering succeeds, the ad view replaces whatever the container
                        // holds; a render failure leaves the container as it was.
                        View adView = feedAd.getAdView();
                        DensityUtils.detachFromParent(adView);
                        container.removeAllViews();
                        container.addView(adView);
                    }

                });
                // The view reaches the container only in onRenderSuccess. No break follows, so the
                // scan goes on and a later valid entry can still cap adCount.
                feedAd.render();
            } else if ("ks".equals(cacheAdBean.getProvider())) {
                KsNativeAd ksAd = (KsNativeAd) cacheAdBean.getData();
                if (ksAd == null) {
                    continue;
                }
                rendered = true;
                cacheList.set(i, null);
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // Type 1 takes its height from the video size, the same way as the gdt picture.
                // Any other type uses 16:9, so a 1080 px width gives 1080 * 9 / 16 = 607 px with
                // integer division.
                if (ksAd.getMaterialType() == 1) {
                    params.width = -1;
                    params.height = (int) (container.getWidth() * 1f / ksAd.getVideoWidth() * ksAd.getVideoHeight());
                } else {
                    params.width = -1;
                    params.height = container.getWidth() * 9 / 16;
                }
                container.setLayoutParams(params);
                String cover;
                // The cover is the video URL for type 1; otherwise it is the first image's URL, or
                // an empty string when there are no images.
                if (ksAd.getMaterialType() == 1) {
                    cover = ksAd.getVideoUrl();
                } else {
                    List<KsImage> imageList = ksAd.getImageList();
                    cover = imageList.size() > 0 ? imageList.get(0).getImageUrl() : "";
                }
                // Interaction type 1 reports the app name as the title; any other type reports the
                // product name.
                String title = ksAd.getInteractionType() == 1 ? ksAd.getAppName() : ksAd.getProductName();
                int cacheIndex = i;
                NativeAdRenderer adRenderer = new NativeAdRenderer();
                // Only error, show and click events are forwarded, using this cover and title and
                // the description carried by the renderer's event.
                adRenderer.show(activity, ksAd, container, new AdListenerHolder.AdCallback() {
                    @Override
                    public void onAdStatusChanged(AdData adData) {

                    }

                    @Override
                    public void onAdError(AdData adbean) {
                        AdData adData = new AdData(adId, title, adbean.getAdDesc(), cover, cacheIndex, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(bean.getEcpm());
                        callback.onAdError(adData);
                    }

                    @Override
                    public void onAdLoadFailed(AdData adData, String code) {

                    }

                    @Override
                    public void onAdRequest(AdData adData) {

                    }

                    @Override
                    public void onAdExpired(AdData adData) {

                    }

                    @Override
                    public void onAdShow(AdData adbean) {
                        AdData adData = new AdData(adId, title, adbean.getAdDesc(), cover, cacheIndex, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(bean.getEcpm());
                        callback.onAdShow(adData);
                    }

                    @Override
                    public void onAdLoaded(AdData adData, List<?> list) {

                    }

                    @Override
                    public void onAdClick(AdData adbean) {
                        AdData adData = new AdData(adId, title, adbean.getAdDesc(), cover, cacheIndex, cacheAdBean.getPosition(), cacheAdBean.getProvider());
                        adData.setAeIdTime(cacheAdBean.getAdStartTime());
                        adData.setEcpm(bean.getEcpm());
                        callback.onAdClick(adData);
                    }

                    @Override
                    public void onNoAd(AdData adData, String code) {

                    }
                });
            }
        }
        // A fresh map each round; its key count is what isAllLoaded and onLoadTimeout compare with
        // adCount.
        loadedAds = new HashMap<>();
        for (int i = 0; i < adCount; i++) {
            // Grows the cache list with nulls so that each requested slot has a position that
            // dispatchLoadedAd can overwrite.
            if (i >= cacheList.size()) {
                cacheList.add(null);
            }
            String adId = adIds[i];
            // The slot of the last cached entry counts as answered with no new result and is not
            // requested.
            if (adId.equals(lastId)) {
                loadedAds.put(adId, null);
                continue;
            }
            ListBean bean = beanList.get(i);
            String position = bean.getPosition();
            String provider = bean.getProvider();
            String ecpm = bean.getEcpm();
            int index = i;
            // Each requested slot is announced through onAdRequest before its SDK call, with that
            // slot's settings.
            callback.onAdRequest(new AdData(adId, index, position, provider, ecpm));
            if ("gdt".equals(bean.getProvider())) {
                NativeUnifiedAD gdtNativeAd = new NativeUnifiedAD(activity, adId,
                        new NativeADUnifiedListener() {
                            @Override
                            public void onADLoaded(List<NativeUnifiedADData> adList) {
                                // An answer that arrives after the round has closed, for example
                                // after padAndTimeout, is neither reported nor stored.
                                if (isFinished(OutNativeAdProvider.this)) {
                                    return;
                                }
                                // The whole list is stored, but later steps use only its first ad;
                                // a null or empty list is stored as null so that the slot still
                                // counts as answered.
                                if (adList != null && adList.size() > 0) {
                                    NativeUnifiedADData data = adList.get(0);
                                    AdData fadData = new AdData(adId, data.getTitle(), data.getDesc(), data.getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                    fadData.setEcpm(bean.getEcpm());
                                    callback.onAdLoaded(fadData, adList);
                                    getLoadedAds(OutNativeAdProvider.this).put(adId, adList);
                                } else {
                                    getLoadedAds(OutNativeAdProvider.this).put(adId, null);
                                }
                                // Each answer, good or bad, tries to close the round;
                                // onLoadTimeout proceeds only when this was the last missing key.
                                triggerLoadTimeout(OutNativeAdProvider.this, getAdCount(OutNativeAdProvider.this));

                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                if (isFinished(OutNativeAdProvider.this)) {
                                    return;
                                }
                                getLoadedAds(OutNativeAdProvider.this).put(adId, null);
                                callback.onAdLoadFailed(new AdData(adId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()), "" + adError.getErrorCode());
                                triggerLoadTimeout(OutNativeAdProvider.this, getAdCount(OutNativeAdProvider.this));
                            }

                        });
                // One ad is requested, with gdt video length bounded to 5 to 60 seconds.
                gdtNativeAd.setMinVideoDuration(5);
                gdtNativeAd.setMaxVideoDuration(60);
                gdtNativeAd.loadData(1);
            } else if ("csj-m".equals(bean.getProvider())) {
                TTAdManager adManager = AdSdkInitializer.getAdManager();
                int index1 = index;
                TTAdNative adNative = adManager.createAdNative(activity);
                // One ad, with an accepted image size of 262 dp wide and 0 high.
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(adId)
                        .setImageAcceptedSize(DensityUtils.dipToPx(262.0F), 0)
                        .setAdCount(1)
                        .build();
                adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (isFinished(OutNativeAdProvider.this)) {
                            return;
                        }
                        callback.onAdLoadFailed(new AdData(adId, index1, bean.getPosition(), bean.getProvider(), bean.getEcpm()), "" + code);
                        // A csj-m error stores an empty list rather than null; both count as
                        // answered, and dispatchLoadedAd skips either.
                        getLoadedAds(OutNativeAdProvider.this).put(adId, new ArrayList<>());
                        triggerLoadTimeout(OutNativeAdProvider.this, getAdCount(OutNativeAdProvider.this));
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> list) {
                        if (isFinished(OutNativeAdProvider.this)) {
                            return;
                        }

                        // A null or empty list is still stored and counts as answered, but it
                        // raises neither onAdLoaded nor a failure event.
                        if (list != null && list.size() > 0) {
                            callback.onAdLoaded(new AdData(adId, index1, bean.getPosition(), bean.getProvider(), bean.getEcpm()), list);

                        }
                        getLoadedAds(OutNativeAdProvider.this).put(adId, list);
                        triggerLoadTimeout(OutNativeAdProvider.this, getAdCount(OutNativeAdProvider.this));
                    }
                });
            } else if ("ks".equals(bean.getProvider())) {
                // A ks id must be numeric: Long.parseLong throws NumberFormatException otherwise,
                // before any listener is registered.
                KsAdSDK.getLoadManager().loadNativeAd(new KsScene.Builder(Long.parseLong(adId)).adNum(1).build(), new KsLoadManager.NativeAdListener() {
                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                        if (isFinished(OutNativeAdProvider.this)) {
                            return;
                        }
                        if (list != null && !list.isEmpty()) {
                            KsNativeAd ksAd = list.get(0);
                            String cover;
                            if (ksAd.getMaterialType() == 1) {
                                cover = ksAd.getVideoUrl();
                            } else {
                                List<KsImage> imageList = ksAd.getImageList();
                                cover = imageList.size() > 0 ? imageList.get(0).getImageUrl() : "";
                            }
                            String title = ksAd.getInteractionType() == 1 ? ksAd.getAppName() : ksAd.getProductName();
                            AdData fadData = new AdData(adId, title, ksAd.getAdDescription(), cover, index, bean.getPosition(), bean.getProvider());
                            fadData.setEcpm(bean.getEcpm());
                            callback.onAdLoaded(fadData, list);
                            getLoadedAds(OutNativeAdProvider.this).put(adId, list);
                        } else {
                            getLoadedAds(OutNativeAdProvider.this).put(adId, null);
                            callback.onAdLoadFailed(new AdData(adId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()), "list is entry");
                        }

                        triggerLoadTimeout(OutNativeAdProvider.this, getAdCount(OutNativeAdProvider.this));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (isFinished(OutNativeAdProvider.this)) {
                            return;
                        }
                        getLoadedAds(OutNativeAdProvider.this).put(adId, null);
                        callback.onAdLoadFailed(new AdData(adId, index, bean.getPosition(), bean.getProvider(), bean.getEcpm()), "" + code);
                        triggerLoadTimeout(OutNativeAdProvider.this, getAdCount(OutNativeAdProvider.this));
                    }
                });
            } else {
                // Any other provider, including "csj", fails at once and is marked answered. If
                // the round is already complete, the loop stops here and leaves later slots
                // unrequested.
                if (isAllLoaded()) {
                    break;
                }
                String position1 = bean.getPosition();
                String provider1 = bean.getProvider();
                String ecpm1 = bean.getEcpm();
                callback.onAdLoadFailed(new AdData(adId, index, position1, provider1, ecpm1), "unknown provider");
                loadedAds.put(adId, null);
                // Called directly because no listener will answer; if this was the last missing
                // slot, the round closes right here inside loadAd.
                onLoadTimeout(adCount);
            }
        }
    }

    /**
     * Uses >=, while onLoadTimeout needs an exact match of the key count.
     */
    private boolean isAllLoaded() {
        return loadedAds.keySet().size() >= adCount;
    }

    /**
     * Walks slots x to adIds.length - 1, one recursive call per slot. For each slot whose answer
     * holds an ad, it puts the first ad into cacheList at that slot and fires onAdReady. Slots
     * with no answer or an empty one, including any above adCount, are passed over without an
     * event.
     */
    private void dispatchLoadedAd(int x, AdListenerHolder.AdCallback callback) {
        // Ends the recursion past the last slot; a start at or beyond the end returns at once.
        if (x > adIds.length - 1) {
            return;
        }
        ListBean bean = beanList.get(x);
        String adId = adIds[x];
        int index = x;
        if ("gdt".equals(bean.getProvider())) {
            // The unchecked cast relies on the gdt listener having stored a list of
            // NativeUnifiedADData under this id.
            List<NativeUnifiedADData> adList = (List<NativeUnifiedADData>) loadedAds.get(adId);
            if (adList == null || adList.size() <= 0) {

            } else {
                NativeUnifiedADData adData = adList.get(0);
                CacheAdBean cacheAdBean = new CacheAdBean();
                cacheAdBean.setData(adData);
                cacheAdBean.setId(adId);
                cacheAdBean.setAdPriority(index);
                cacheAdBean.setPosition(bean.getPosition());
                cacheAdBean.setProvider(bean.getProvider());
                cacheAdBean.setAdStartTime(adStartTime);
                cacheAdBean.setIndex(index);
                int valid = bean.getMateriel_valid_time();
                // Expiry is now plus the slot's validity in minutes: 30 gives 30 * 60 * 1000 =
                // 1,800,000 ms. The long literal keeps the product in long arithmetic, so it
                // cannot overflow int.
                cacheAdBean.setValidTime(System.currentTimeMillis() + 60 * 1000L * valid);
                // Overwrites the slot's position when it exists; otherwise the entry is appended
                // at the end of the list.
                if (index < cacheList.size()) {
                    cacheList.set(index, cacheAdBean);
                } else {
                    cacheList.add(cacheAdBean);
                }
                AdData fadData = new AdData(adId, adData.getTitle(), adData.getDesc(), adData.getImgUrl(), index, bean.getPosition(), bean.getProvider());
                fadData.setEcpm(bean.getEcpm());
                // onAdReady reports the cached ad's own title, description and image, together
                // with the slot's ecpm.
                callback.onAdReady(fadData);
            }
        } else if ("ks".equals(bean.getProvider())) {
            List<KsNativeAd> adList = (List<KsNativeAd>) loadedAds.get(adId);
            if (adList == null || adList.size() <= 0) {

            } else {
                KsNativeAd ksAd = adList.get(0);
                String cover = "";

                // Same cover and title rules as when the ks ad is rendered: video URL for type 1,
                // else the first image or empty.
                if (ksAd.getMaterialType() == 1) {
                    cover = ksAd.getVideoUrl();
                } else {
                    List<KsImage> imageList = ksAd.getImageList();
                    if (imageList.size() > 0) {
                        cover = imageList.get(0).getImageUrl();
                    }
                }
                String title = ksAd.getInteractionType() == 1 ? ksAd.getAppName() : ksAd.getProductName();
                CacheAdBean cacheAdBean = new CacheAdBean();
                cacheAdBean.setData(ksAd);
                cacheAdBean.setId(adId);
                cacheAdBean.setAdPriority(index);
                cacheAdBean.setPosition(bean.getPosition());
                cacheAdBean.setProvider(bean.getProvider());
                cacheAdBean.setAdStartTime(adStartTime);
                cacheAdBean.setIndex(index);
                int valid = bean.getMateriel_valid_time();
                cacheAdBean.setValidTime(System.currentTimeMillis() + 60000L * valid);
                if (index < cacheList.size()) {
                    cacheList.set(index, cacheAdBean);
                } else {
                    cacheList.add(cacheAdBean);
                }
                AdData fadData = new AdData(adId, title, ksAd.getAdDescription(), cover, index, bean.getPosition(), bean.getProvider());
                fadData.setEcpm(bean.getEcpm());
                callback.onAdReady(fadData);
            }
        } else if ("csj".equals(bean.getProvider())) {
            List<TTNativeExpressAd> adList = (List<TTNativeExpressAd>) loadedAds.get(adId);
            if (adList == null || adList.size() <= 0) {

            } else {

                TTNativeExpressAd ksAd = adList.get(0);
                CacheAdBean cacheAdBean = new CacheAdBean();
                cacheAdBean.setIndex(index);
                cacheAdBean.setData(ksAd);
                cacheAdBean.setId(adId);
                cacheAdBean.setAdPriority(index);
                cacheAdBean.setPosition(bean.getPosition());
                cacheAdBean.setProvider(bean.getProvider());
                cacheAdBean.setAdStartTime(adStartTime);
                cacheAdBean.setAdWidth((int) DensityUtils.getScreenWidth(activity));
                int valid = bean.getMateriel_valid_time();
                cacheAdBean.setValidTime(System.currentTimeMillis() + 60000L * valid);
                if (index < cacheList.size()) {
                    cacheList.set(index, cacheAdBean);
                } else {
                    cacheList.add(cacheAdBean);
                }
                AdData fadData = new AdData(adId, index, bean.getPosition(), bean.getProvider());
                fadData.setEcpm(bean.getEcpm());
                callback.onAdReady(fadData);
            }
        } else if ("csj-m".equals(bean.getProvider())) {
            List<TTFeedAd> adList = (List<TTFeedAd>) loadedAds.get(adId);
            if (adList == null || adList.size() <= 0) {

            } else {

                TTFeedAd ksAd = adList.get(0);
                CacheAdBean cacheAdBean = new CacheAdBean();
                cacheAdBean.setIndex(index);
                cacheAdBean.setData(ksAd);
                cacheAdBean.setId(adId);
                cacheAdBean.setAdPriority(index);
                cacheAdBean.setPosition(bean.getPosition());
                cacheAdBean.setProvider(bean.getProvider());
                cacheAdBean.setAdStartTime(adStartTime);
                // csj and csj-m entries also record the screen width as the ad width.
                cacheAdBean.setAdWidth((int) DensityUtils.getScreenWidth(activity));
                int valid = bean.getMateriel_valid_time();
                cacheAdBean.setValidTime(System.currentTimeMillis() + 60000L * valid);
                if (index < cacheList.size()) {
                    cacheList.set(index, cacheAdBean);
                } else {
                    cacheList.add(cacheAdBean);
                }
                // onAdReady here carries only id, slot, position, provider and ecpm, with no title
                // or image.
                AdData fadData = new AdData(adId, index, bean.getPosition(), bean.getProvider());
                fadData.setEcpm(bean.getEcpm());
                callback.onAdReady(fadData);
            }
        }
        // Recurses for the next slot whether or not this one produced an entry, so the depth
        // equals the number of slots left.
        dispatchLoadedAd(index + 1, callback);
    }

    /**
     * Pauses only a gdt ad whose pattern is NATIVE_VIDEO; csj-m and ks ads are not paused here.
     */
    public void onPause() {
        if (adData != null && adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            adData.pauseVideo();
        }
    }

    public void checkAdPattern() {
        if (adData != null) {
            adData.getAdPatternType();
        }
    }


    /**
     * Must run before loadAd. A non-empty list becomes beanList as is, and adIds is filled from
     * each item's ad id in order, so slot i matches in both.
     */
    public void setAdList(List<ListBean> adList) {
        if (adList != null && adList.size() > 0) {
            adIds = new String[adList.size()];
            beanList = adList;
            for (int i = 0; i < adList.size(); i++) {
                adIds[i] = adList.get(i).getAd_id();
            }
        } else {
            // A null or empty list falls back to one gdt slot at position "quit", valid for 60
            // minutes, so loadAd has at least one slot.
            beanList = new ArrayList<>();
            ListBean listBean = new ListBean();
            listBean.setProvider("gdt");
            listBean.setPosition("quit");
            listBean.setMateriel_valid_time(60);
            listBean.setAd_id("7096514897637047");
            adIds = new String[]{"7096514897637047"};
            beanList.add(listBean);
        }
    }

    /**
     * Stored for CacheAdBean entries and for the show and click events of ads rendered by
     * onLoadTimeout; it does not affect loading.
     */
    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    /**
     * Ends a round early: slots without an answer are reported as timed out, and the usual
     * render-or-cache step runs on whatever has arrived.
     */
    public void padAndTimeout() {
        // Does nothing if the round has already closed or loadAd never set a callback.
        if (isAllLoaded() || callback == null) {

        } else {
            // fill the result map with placeholder keys so the timeout handling runs
            while (loadedAds.keySet().size() != adIds.length) {
                // Each pass puts a null under a random key from "0" to "99". A key already present
                // leaves the count unchanged, so drawing repeats until the count matches. The real
                // ids of missing slots stay absent, which is how onLoadTimeout finds them.
                String id = "" + new Random().nextInt(100);
                loadedAds.put(id, null);
            }
            // Passes adIds.length, the padded size, so the exact-size check passes even when
            // loadAd lowered adCount; slots above that lowered count are then also reported as
            // timed out.
            onLoadTimeout(adIds.length);
        }
    }

    /**
     * Closes a round once loadedAds holds exactly adCount keys; with fewer it does nothing. Every
     * listener calls it after each answer, and only the call that completes the set acts.
     */
    private void onLoadTimeout(int adCount) {
        if (loadedAds.keySet().size() == adCount) {//全部已返回
            // Logs each slot id, then reports a timeout failure for each slot whose real id is not
            // a key; after padAndTimeout, these are the slots that never answered.
            for (int i = 0; i < adCount; i++) {
                String adId = adIds[i];
                LogUtil.logError(TAG, "timeOut id:" + adId);
                ListBean bean = beanList.get(i);
                if (!loadedAds.keySet().contains(adId)) {
                    AdData adData = new AdData(adId, i, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                    callback.onAdLoadFailed(adData, "超时返回");
                }
            }
            // If an ad was already shown from the cache, or there is no container to draw in,
            // every loaded result from slot 0 on is cached and the list is saved under "out".
            if (rendered || container == null) {
                dispatchLoadedAd(0, callback);
                AdCacheManager.getInstance().putAds(adKey, cacheList);
            } else {
                // caching continues after the ad that was rendered
                int dispatchFrom = adCount;
                // Scans slots in order and renders the first whose answer holds an ad; the slots
                // before it had no ad or an unsupported provider.
                for (int i = 0; i < adCount; i++) {
                    ListBean bean = beanList.get(i);
                    String adId = adIds[i];
                    int index = i;
                    if ("gdt".equals(bean.getProvider())) {
                        List<NativeUnifiedADData> adList = (List<NativeUnifiedADData>) loadedAds.get(adId);
                        if (adList == null || adList.size() <= 0) {
                            continue;
                        }
                        rendered = true;
                        // Sets the field, so onPause, destroy and the event accessors refer to
                        // this ad.
                        adData = adList.get(0);

                        ViewGroup.LayoutParams params = container.getLayoutParams();
                        params.width = -1;
                        params.height = (int) (container.getWidth() * 1f / adData.getPictureWidth() * adData.getPictureHeight());
                        container.setLayoutParams(params);
                        renderer = new GdtHalfScreenNativeAdView();
                        // Unlike the cache path, onAdReady is forwarded here; show and click
                        // events carry adStartTime, while ready, status and error events do not.
                        renderer.render(adData, container, new AdListenerHolder.AdCallback() {
                            @Override
                            public void onAdReady(AdData data) {
                                AdData adData1 = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                adData1.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdReady(adData1);
                            }

                            @Override
                            public void onVideoStart(AdData data) {

                            }

                            @Override
                            public void onVideoComplete(AdData data) {

                            }

                            @Override
                            public void onAdStatusChanged(AdData data) {
                                AdData adData1 = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                adData1.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdStatusChanged(adData1);
                            }

                            @Override
                            public void onAdError(AdData data) {
                                AdData adData1 = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                adData1.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdError(adData1);
                            }

                            @Override
                            public void onAdLoadFailed(AdData data, String msg) {

                            }

                            @Override
                            public void onAdRequest(AdData data) {

                            }

                            @Override
                            public void onAdExpired(AdData data) {

                            }

                            @Override
                            public void onAdShow(AdData data) {
                                AdData adData1 = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                adData1.setAeIdTime(getAdStartTime(OutNativeAdProvider.this));
                                adData1.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdShow(adData1);
                            }

                            @Override
                            public void onAdLoaded(AdData data, List<?> list) {

                            }

                            @Override
                            public void onAdClick(AdData data) {
                                AdData adData1 = new AdData(adId, getAdData(OutNativeAdProvider.this).getTitle(), getAdData(OutNativeAdProvider.this).getDesc(), getAdData(OutNativeAdProvider.this).getImgUrl(), index, bean.getPosition(), bean.getProvider());
                                adData1.setAeIdTime(getAdStartTime(OutNativeAdProvider.this));
                                adData1.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdClick(adData1);
                            }

                            @Override
                            public void onNoAd(AdData data, String msg) {

                            }
                        });
                        // Slots after the rendered one go to the cache; the rendered ad itself is
                        // not cached.
                        dispatchFrom = i + 1;
                        break;
                    } else if ("csj-m".equals(bean.getProvider())) {
                        List<TTFeedAd> adList = (List<TTFeedAd>) loadedAds.get(adId);
                        if (adList == null || adList.size() <= 0) {
                            continue;
                        }
                        rendered = true;
                        TTFeedAd feedAd = adList.get(0);
                        // Same dislike and render handling as the cached csj-m path, but the
                        // container is read at event time through getContainer.
                        feedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int i, String s, boolean b) {
                                getContainer(OutNativeAdProvider.this).removeAllViews();
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onShow() {

                            }
                        });
                        feedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                            @Override
                            public void onAdClick() {
                                AdData adData = new AdData(adId, feedAd.getTitle(), feedAd.getDescription(), feedAd.getIcon().getImageUrl(), index, bean.getPosition(), bean.getProvider());
                                adData.setAeIdTime(getAdStartTime(OutNativeAdProvider.this));
                                adData.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdClick(adData);
                            }

                            @Override
                            public void onAdShow() {
                                AdData adData = new AdData(adId, feedAd.getTitle(), feedAd.getDescription(), feedAd.getIcon().getImageUrl(), index, bean.getPosition(), bean.getProvider());
                                adData.setAeIdTime(getAdStartTime(OutNativeAdProvider.this));
                                adData.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdShow(adData);
                            }

                            @Override
                            public void onRenderFail(View view, String s, int i) {

                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height, boolean b) {
                                View adView = feedAd.getAdView();
                                DensityUtils.detachFromParent(adView);
                                getContainer(OutNativeAdProvider.this).removeAllViews();
                                getContainer(OutNativeAdProvider.this).addView(adView);
                            }

                        });
                        feedAd.render();
                        // rendered was set true before the SDK reports a render result, so a csj-m
                        // ad whose render fails still counts as shown and prevents onNoAd.
                        dispatchFrom = i + 1;
                        break;
                    } else if ("ks".equals(bean.getProvider())) {
                        List<KsNativeAd> adList = (List<KsNativeAd>) loadedAds.get(adId);
                        if (adList == null || adList.size() <= 0) {
                            continue;
                        }
                        rendered = true;
                        KsNativeAd ksAd = adList.get(0);
                        // Same sizing, cover and title rules as the cached ks path.
                        ViewGroup.LayoutParams params = container.getLayoutParams();
                        if (ksAd.getMaterialType() == 1) {
                            params.width = -1;
                            params.height = (int) (container.getWidth() * 1f / ksAd.getVideoWidth() * ksAd.getVideoHeight());
                        } else {
                            params.width = -1;
                            params.height = container.getWidth() * 9 / 16;
                        }
                        container.setLayoutParams(params);
                        String cover;
                        if (ksAd.getMaterialType() == 1) {
                            cover = ksAd.getVideoUrl();
                        } else {
                            List<KsImage> imageList = ksAd.getImageList();
                            cover = imageList.size() > 0 ? imageList.get(0).getImageUrl() : "";
                        }
                        String title = ksAd.getInteractionType() == 1 ? ksAd.getAppName() : ksAd.getProductName();
                        NativeAdRenderer adRenderer = new NativeAdRenderer();
                        adRenderer.show(activity, ksAd, container, new AdListenerHolder.AdCallback() {
                            @Override
                            public void onAdStatusChanged(AdData data) {

                            }

                            @Override
                            public void onAdError(AdData data) {
                                AdData adData = new AdData(adId, title, data.getAdDesc(), cover, index, bean.getPosition(), bean.getProvider());
                                adData.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdError(adData);
                            }

                            @Override
                            public void onAdLoadFailed(AdData data, String msg) {

                            }

                            @Override
                            public void onAdRequest(AdData data) {

                            }

                            @Override
                            public void onAdExpired(AdData data) {

                            }

                            @Override
                            public void onAdShow(AdData data) {
                                AdData adData = new AdData(adId, title, data.getAdDesc(), cover, index, bean.getPosition(), bean.getProvider());
                                adData.setAeIdTime(getAdStartTime(OutNativeAdProvider.this));
                                adData.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdShow(adData);
                            }

                            @Override
                            public void onAdLoaded(AdData data, List<?> list) {

                            }

                            @Override
                            public void onAdClick(AdData data) {
                                AdData adData = new AdData(adId, title, data.getAdDesc(), cover, index, bean.getPosition(), bean.getProvider());
                                adData.setAeIdTime(getAdStartTime(OutNativeAdProvider.this));
                                adData.setEcpm(bean.getEcpm());
                                getCallback(OutNativeAdProvider.this).onAdClick(adData);
                            }

                            @Override
                            public void onNoAd(AdData data, String msg) {

                            }
                        });
                        dispatchFrom = i + 1;
                        break;
                    }
                }
                // The remaining results are cached and the list is saved, whether or not a slot
                // rendered.
                dispatchLoadedAd(dispatchFrom, callback);
                AdCacheManager.getInstance().putAds(adKey, cacheList);
            }
            // Nothing was shown, from the cache or from this round, so onNoAd is sent with an
            // AdData that holds no ad details.
            if (!rendered) {
                callback.onNoAd(new AdData("", "", ""), "");
            }
        }
    }
}
