/*
 * Loads splash ads for one placement from several ad networks, shows the highest-priced ad that
 * loaded, and keeps the other loaded ads in a persisted "launch" cache for later launches.
 * configure() fills the static slot table, where adList and adIds are index-aligned. start()
 * checks the cache, sets how many slots to request, and issues one request per slot through
 * loadAds(). Every network callback records its slot in loadTimes and adObjects and then calls
 * returnAd(), which acts only once every requested slot has answered; it ranks the results in
 * pickBestBean() and passes the winner to showAd(), which renders it, reports the bidding outcome
 * and writes the losers back to the cache. startCaching() instead walks the slots one at a time
 * through loadAdAt(), with a three-second timer per slot, and stores the first ad that loads.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ad.feed.AdEventListener;
import app.ad.feed.AdSdkInitializer;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;

import com.priritix.sdk.client.AMAdLoadSlot;
import com.priritix.sdk.client.AMAdSize;
import com.priritix.sdk.client.AMError;
import com.priritix.sdk.client.AMSdk;
import com.priritix.sdk.client.splash.AMSplashAd;
import com.priritix.sdk.client.splash.AMSplashAdListener;
import com.priritix.sdk.client.splash.AMSplashInteractionListener;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.SplashAdExtraData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.CacheAdBean;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Per-launch state lives in instance fields, but the slot configuration is static and shared by
 * every instance, so configure() must run before start() or startCaching().
 */
public class SplashAdProvider {
    private static final String TAG = "TTSplashAdProvider";
    /**
     * Placement name that configure() writes onto each configured slot.
     */
    private static String position;
    /**
     * Ad ids of the configured slots, index-aligned with adList; loops read adIds[i] and
     * adList.get(i) with the same i, so configure() rebuilds both together.
     */
    private static String[] adIds = new String[0];
    /**
     * SDK ad object per ad id. It is null when the slot failed or timed out, and showAd() nulls
     * the winner so that reportCachedAds() does not report it as cached.
     */
    public Map<String, Object> adObjects = new HashMap<>();
    /**
     * Marks which ad ids have answered: 0 means failed or timed out, and any other value means
     * loaded (1, or the value gdt passes to onADLoaded). The key count drives the flow: equal to
     * adCount means every slot answered and returnAd() decides, and larger means the decision is
     * made and later callbacks are late.
     */
    public Map<String, Long> loadTimes = new HashMap<>();
    private boolean loadDone = false;
    /**
     * Csj loader created from the activity in the constructor and reused for every csj request in
     * both loading modes.
     */
    private TTAdNative adNative;
    /**
     * Container the winner is drawn into; null means results are only stored and reported, never
     * shown.
     */
    private FrameLayout splashContainer;
    private Activity activity;
    private boolean unusedFlag = false;
    /**
     * Set from the interactive argument of start(); when true, loadAds() requests ads four fifths
     * of the screen height.
     */
    private boolean compact = false;
    /**
     * Passed to SplashEventHandler as its clickable flag when a csj ad is shown.
     */
    private boolean interactive = false;
    private CSJSplashAd csjAd;
    /**
     * First entry of the stored "launch" list that is still within its valid time. It lowers
     * adCount through computeAdCount() and competes with this launch's winner in returnAd().
     */
    private CacheAdBean cachedBean;
    /**
     * Set once an ad starts showing; loadAds() and fillPlaceholders() do no further work after
     * that.
     */
    private boolean shown;
    /**
     * Cache beans that pickBestBean() builds for every loaded ad. After the winner is shown, the
     * rest are reported and merged into the "launch" store.
     */
    private List<CacheAdBean> shownAds;
    /**
     * Static slot table from configure(); computeAdCount() reads it in index order as if ECPMs
     * fall from first to last.
     */
    private static List<AdListBean.ListBean> adList;
    /**
     * Stored "launch" list. In sequential caching it is index-aligned with the slots, and an entry
     * is set to null once its valid time passes.
     */
    private List<CacheAdBean> cacheList;
    private SplashCallback callback;
    private FrameLayout containerView;
    /**
     * Three-second timer of the current slot in sequential caching. Each new slot or stored ad
     * disposes the previous timer, so only the current slot can time out.
     */
    private Disposable timeoutDisposable;
    /**
     * Last slot with bidding 2 seen by configure(); showAd() reports the bidding result under its
     * id, priority and position.
     */
    private static AdListBean.ListBean biddingBean;
    /**
     * Launch start time, copied into show events and cache beans as the ad start time.
     */
    private long startTime;
    /**
     * Loaded gdt bidding ad found by pickBestBean(); while it is non-null, showAd() sends it a win
     * or a loss notification.
     */
    private SplashAD biddingGdtAd;
    private SplashAD shownGdtAd;
    /**
     * Number of slots requested this launch: every configured slot, or fewer when a cached ad
     * makes the lower-priced slots pointless.
     */
    private int adCount;
    /**
     * showFallbackAd() sets this flag when it shows fallbackAd; start() clears it for each launch.
     */
    private boolean fallbackShown;
    private SplashAD fallbackAd;
    /**
     * Gate for showFallbackAd(): fallbackAd is shown only when this is true, and start() resets it
     * to false.
     */
    private boolean fallbackReady;
    /**
     * Ids whose three-second timer fired during sequential caching. A failure callback that
     * arrives afterwards is ignored, so the chain does not advance twice.
     */
    private List<String> timedOutIds;
    /**
     * Rener ids that already reported a failure, so a repeated failure callback does not advance
     * the chain a second time.
     */
    private List<String> failedIds;

    /**
     * Creates the csj loader from the given activity. The activity is also kept for screen sizes,
     * as the SDK context for every request, and for the isFinishing() checks.
     */
    public SplashAdProvider(Activity activity) {
        adNative = AdSdkInitializer.getAdManager().createAdNative(activity);
        this.activity = activity;
    }

    /**
     * The value is read when events fire and when cache beans are built, so it affects only events
     * and beans created after this call.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    // 补齐未返回的广告位并立即返回结果
    public boolean fillPlaceholders() {
        // Forces a decision when not every slot has answered. It returns true if nothing has
        // answered yet or no callback is set, and false otherwise, and fills in the missing slots
        // only when some are still pending and nothing is shown.
        if (loadTimes.keySet().size() == 0) {
            return true;
        }
        if (callback == null) {
            return true;
        }
        if ((loadTimes.keySet().size() == adCount)) {
            return false;
        }
        if (shown) {
            return false;
        }
        // Adds random keys from 0 to 99 until the key count reaches adCount, so that returnAd()
        // runs; a key that already exists does not grow the map, so the loop simply draws again.
        // Example: adCount 3 with one real answer adds two keys. returnAd() then finds two real
        // ids missing, reports each one as timed out and adds it, which lifts the count to 5, so
        // any later callback counts as late.
        while (loadTimes.keySet().size() < adCount) {
            // 用随机id占位，视为已加载
            String ids = new Random().nextInt(100) + "";
            loadTimes.put(ids, (long) 0);
            adObjects.put(ids, null);
        }
        returnAd();
        return false;
    }

    /**
     * Runs one launch: resolves the stored cache, sets adCount, then requests the slots through
     * loadAds(). The callback is used during the cache pass, so it must be non-null, while a null
     * container makes returnAd() store results instead of showing them.
     */
    public void start(String position, FrameLayout container, boolean interactive, SplashCallback callback) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        this.splashContainer = container;
        this.callback = callback;
        this.compact = interactive;
        fallbackShown = false;
        fallbackReady = false;
        // Reads the persisted "launch" list; a missing list is treated as empty.
        cacheList = AdCacheManager.getInstance().getAds("launch");
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        // Starts from the full slot count; computeAdCount() may lower it below when a valid cached
        // ad exists.
        adCount = adIds.length;
        shown = false;
        shownAds = new ArrayList<>();


        // 清理缓存
        for (int i = 0; i < cacheList.size(); i++) {
            // The scan stops at the first still-valid entry, which becomes cachedBean. Expired
            // entries before it are reported through onAdSkip2 and set to null, and entries after
            // it are left unchecked.
            CacheAdBean cacheAd = cacheList.get(i);
            if (cacheAd != null) {
                if (System.currentTimeMillis() < cacheAd.getValidTime()) {
                    cachedBean = cacheAd;
                    break;
                } else {
                    AdData data = new AdData(cacheAd.getId(), cacheAd.getAdPriority(), cacheAd.getPosition(), cacheAd.getProvider());
                    data.setEcpm(cacheAd.getEcpm());
                    data.setAeIdTime(cacheAd.getAdStartTime());
                    callback.onAdSkip2(data);
                    cacheList.set(i, null);
                }
            }
        }
        // Writes the list back, so the entries set to null for being expired stay null in the
        // store.
        AdCacheManager.getInstance().putAds("launch", cacheList);
        // computeAdCount() dereferences cachedBean, so it runs only when a valid cached ad was
        // found.
        if (cachedBean != null) {
            computeAdCount();
        }
        // With no slot to request, loadTimes is empty and its count equals adCount 0, so
        // returnAd() decides at once: it shows the cached ad when a container is set, or only
        // reports completion. loadAds() then requests nothing.
        if (adCount == 0) {
            returnAd();
        }
        loadAds(container);
    }

    // 顺序加载并缓存开屏广告
    public void startCaching(SplashCallback callback) {
        // Caching-only entry point. No container is set, and slots load one at a time from index
        // 0. The chain ends at the first slot that still holds a valid cached ad, at the first ad
        // stored, or after the last slot.
        this.callback = callback;
        timedOutIds = new ArrayList<>();
        failedIds = new ArrayList<>();
        // Keeps a list that start() already loaded on this instance; otherwise the list is read
        // from the store.
        if (cacheList == null) {
            cacheList = AdCacheManager.getInstance().getAds("launch");
        }
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        loadAdAt(0);
    }

    private void returnAd() {
        // Called after every slot result. It does nothing until the key count of loadTimes equals
        // adCount, so the decision waits for the result that completes the set.
        LogUtil.logError(TAG, "returnAd");
        if ((loadTimes.keySet().size() == adCount)) {
            for (int i = 0; i < adCount; i++) {
                String id = adIds[i];
                LogUtil.logError(TAG, "timeOut id:" + id);
                AdListBean.ListBean bean = adList.get(i);
                int priority = bean.getPriority();
                // A real id is missing here only when fillPlaceholders() added random keys. Each
                // missing id is reported as timed out and added, which pushes the count above
                // adCount.
                if (!loadTimes.containsKey(id)) {
                    AdData data = new AdData(id, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                    data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                    callback.onAdError2(data, "超时返回");
                    loadTimes.put(id, (long) 0);
                    // A bidding slot keeps its ad object, so a late gdt load can still read it and
                    // send its loss notification.
                    if (bean.getBidding() != 2) {
                        adObjects.put(id, null);
                    }
                }
            }
            if (splashContainer == null) {
                // 无展示容器时只保存结果
                reportCachedAds(0, callback);
                AdCacheManager.getInstance().putAds("launch", shownAds);
                callback.onAdStatusChanged(new AdData(""), "");
                return;
            }
            // Ranks every loaded slot. A null result means nothing loaded, so the cached ad is
            // shown if there is one, and otherwise only completion is reported.
            CacheAdBean bestBean = pickBestBean();
            if (bestBean == null) {
                if (cachedBean != null) {
                    showAd(cachedBean);
                } else {
                    callback.onAdStatusChanged(new AdData(""), "");
                }
            } else {
                // A bidding winner must beat a still-valid cached ad from an earlier launch. A
                // cached ECPM that is not an int loses to the bid. Example: cached "120" and
                // bidding "150" shows the bidding ad, and on a tie of "120" the cached ad is
                // shown.
                if (bestBean.getBidding() == 2 && cachedBean != null) {
                    int cachedEcpm = MediaUtils.isInt(cachedBean.getEcpm()) ? Integer.parseInt(cachedBean.getEcpm()) : Integer.MIN_VALUE;
                    int showEcpm = Integer.parseInt(bestBean.getEcpm());
                    if (showEcpm > cachedEcpm) {
                        showAd(bestBean);
                    } else {
                        showAd(cachedBean);
                    }
                } else {
                    // When the cached ECPM is an integer, any non-bidding winner comes from a slot
                    // before the cut made by computeAdCount(), so its ECPM is already above the
                    // cached one.
                    showAd(bestBean);
                }
            }
        }
    }

    /**
     * Sorts the given list in place from highest to lowest ECPM and returns the same list. Each
     * ECPM string must parse as a double, or the comparator throws.
     */
    private static List<AdListBean.ListBean> sortByEcpm(List<AdListBean.ListBean> beans) {
        Collections.sort(beans, new Comparator<AdListBean.ListBean>() {
            @Override
            public int compare(AdListBean.ListBean o1, AdListBean.ListBean o2) {
                return Double.compare(Double.parseDouble(o2.getEcpm()), Double.parseDouble(o1.getEcpm()));
            }
        });
        return beans;
    }


    /**
     * Replaces the static slot table shared by all instances. A null or empty list yields one csj
     * slot with a fixed code id. Otherwise every bean gets the given position and keeps its order,
     * and the last one with bidding 2 becomes biddingBean.
     */
    public static void configure(String position, List<AdListBean.ListBean> beans) {
        SplashAdProvider.position = position;
        if (beans == null || beans.size() <= 0) {
            adList = new ArrayList<>();
            AdListBean.ListBean bean = new AdListBean.ListBean();
            bean.setProvider("csj");
            bean.setPosition(SplashAdProvider.position);
            bean.setAd_id("YOUR_CSJ_SPLASH_CODE_ID");
            adIds = new String[]{"YOUR_CSJ_SPLASH_CODE_ID"};
            adList.add(bean);
            return;
        }
        adList = new ArrayList<>();
        for (AdListBean.ListBean adListBean : beans) {
            adListBean.setPosition(position);
            if (adListBean.getBidding() == 2) {
                biddingBean = adListBean;
            }
            adList.add(adListBean);
        }
        // adIds is rebuilt from the same list, so adIds[i] always names the slot adList.get(i).
        adIds = new String[adList.size()];
        for (int i = 0; i < adList.size(); i++) {
            adIds[i] = adList.get(i).getAd_id();
        }
    }




    //加载广告
    private void loadAds(FrameLayout container) {
        // Requests every slot below adCount in one pass. Each network callback records its slot in
        // loadTimes and adObjects and then calls returnAd(). The express size is in dp and the
        // image size in pixels, both full screen unless compact is set. Example: compact with a
        // screen 2400 px tall asks for 1920 px.
        float expressWidth = DensityUtils.getScreenWidthDp(activity);
        int imageAcceptedWidth = DensityUtils.getScreenWidthPx(activity);
        int imageAcceptedHeight = DensityUtils.getScreenHeightPx(activity);
        float expressHeight = DensityUtils.getDpHeight(activity, imageAcceptedHeight);
        if (this.compact) {
            expressHeight = expressHeight * 4.0f / 5.0f;
            imageAcceptedHeight = (int) (imageAcceptedHeight * 4 / 5.0f);
        }

        // Nothing is requested once an ad is showing.
        if (shown) {
            return;
        }

        for (int i = 0; i < adCount; i++) {
            String id = adIds[i];
            AdListBean.ListBean bean = adList.get(i);
            int priority = bean.getPriority();
            AdData data = new AdData(id, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
            data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
            // Each slot's request is reported through onAdClose2 before its load starts; the baidu
            // listener below later reuses this same AdData.
            callback.onAdClose2(data);
            if ("gdt".equals(bean.getProvider())) {
                // Without a container, a gdt slot is recorded as failed without a request being
                // made.
                if (container == null) {
                    // True here means a decision was already made, so the remaining slots in the
                    // loop are not requested at all.
                    if (isOverLimit()) {
                        return;
                    }
                    loadTimes.put(id, (long) 0);
                    adObjects.put(id, null);
                    returnAd();
                } else {
                    // The gdt ad is only fetched here. showAd() later draws it into
                    // splashContainer, and events from that showing arrive through this listener.
                    SplashAD ad = new SplashAD(activity, id, new SplashADListener() {

                        private AdData data;

                        {
                            data = new AdData(id, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        }

                        @Override
                        public void onADDismissed() {
                            // For a bidding slot the reported ECPM is the live price of
                            // biddingGdtAd; otherwise it is the configured ECPM.
                            if (biddingGdtAd != null) {
                                data.setEcpm(bean.getBidding() == 2 ? biddingGdtAd.getECPM() + "" : bean.getEcpm());
                            }
                            callback.onCountdownFinish(data);
                        }

                        @Override
                        public void onADPresent() {
                        }

                        @Override
                        public void onADClicked() {
                            data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                            if (biddingGdtAd != null) {
                                data.setEcpm(bean.getBidding() == 2 ? biddingGdtAd.getECPM() + "" : bean.getEcpm());
                            }
                            callback.onAdClick2(data);
                        }

                        @Override
                        public void onADTick(long millisUntilFinished) {
                            LogUtil.logError("ttad", "onADTick" + millisUntilFinished);
                        }

                        @Override
                        public void onADExposure() {
                            data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                            data.setAeIdTime(startTime);
                            if (biddingGdtAd != null) {
                                data.setEcpm(bean.getBidding() == 2 ? biddingGdtAd.getECPM() + "" : bean.getEcpm());
                            } else {
                                data.setEcpm(bean.getEcpm());
                            }
                            callback.onAdShow2(data);
                        }

                        @Override
                        public void onADLoaded(long timestamp) {
                            // Records the timestamp given by the SDK as the load mark;
                            // pickBestBean() and showAd() treat 0 as not loaded.
                            loadTimes.put(id, timestamp);
                            data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                            // Reads back the SplashAD that was stored right after construction, to
                            // get its live bidding price.
                            SplashAD adData = (SplashAD) adObjects.get(id);
                            String ecpm = adData == null ? bean.getEcpm() : bean.getBidding() == 2 ? adData.getECPM()+ "" : bean.getEcpm();
                            data.setEcpm(ecpm);
                            // A late gdt result: a bidding ad is told it lost. The result is still
                            // reported, but returnAd() does nothing because the count already
                            // exceeds adCount.
                            if (isOverLimit()) {
                                data.setErrorCode("超时返回");
                                if (bean.getBidding() == 2 && adData != null) {
                                    Map<String, Object> extraInfoMap = new HashMap<>();
                                    extraInfoMap.put("lossReason", 1);
                                    extraInfoMap.put("adnId", "2");
                                    adData.sendLossNotification(extraInfoMap);
                                    callback.onAdLoss(data);
                                    LogUtil.logError(TAG, "比价失败");
                                }
                            }
                            callback.onAdListLoaded(data, new ArrayList<>());
                            returnAd();
                        }

                        @Override
                        public void onNoAD(AdError throwable) {
                            // Late failures are dropped, because returnAd() already counted the
                            // slot as timed out when it made the decision.
                            if (isOverLimit()) {
                                return;
                            }
                            data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                            callback.onAdError2(data, throwable.getErrorCode() + "");
                            loadTimes.put(id, (long) 0);
                            adObjects.put(id, null);
                            returnAd();
                        }
                    }, 4000);
                    // Stored before fetchAdOnly(), so that onADLoaded and pickBestBean() can read
                    // the object back by id.
                    adObjects.put(id, ad);
                    ad.fetchAdOnly();
                }
            } else if ("ks".equals(bean.getProvider())) {
                // Without an id the ks scene cannot be built, so the slot fails at once with its
                // index as the error text.
                if (id == null) {
                    if (isOverLimit()) {
                        return;
                    }
                    callback.onAdError2(new AdData(id, priority, bean.getPosition(), bean.getProvider()), i + "");
                    loadTimes.put(id, (long) 0);
                    adObjects.put(id, null);
                    returnAd();
                } else {
                    SplashAdExtraData splashAdExtraData = new SplashAdExtraData();
                    splashAdExtraData.setDisableShakeStatus(true);
                    // Ks slot ids must be numeric, because Long.parseLong throws on any other
                    // text.
                    KsScene scene = new KsScene.Builder(Long.parseLong(id))
                            .setSplashExtraData(splashAdExtraData)
                            .build();
                    // When the ks load manager is absent, no request is made and the slot gets no
                    // result until fillPlaceholders() fills it.
                    if (KsAdSDK.getLoadManager() != null) {
                        int index = i;
                        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                            private AdData data;

                            {
                                data = new AdData(id, priority, bean.getPosition(), bean.getProvider());
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (isOverLimit()) {
                                    return;
                                }
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                                callback.onAdError2(data, code + "");
                                loadTimes.put(id, (long) 0);
                                adObjects.put(id, null);
                                returnAd();
                            }

                            @Override
                            public void onRequestResult(int i) {

                            }

                            @Override
                            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                                // A null ad is only logged and leaves the slot unanswered.
                                if (ksSplashScreenAd == null) {
                                    MediaUtils.logDebug(TAG, "ks 未请求到广告");
                                    return;
                                }
                                data.setEcpm(bean.getEcpm());
                                data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                                // Ks, csj, rener and baidu loads mark the slot with 1, not with a
                                // timestamp.
                                loadTimes.put(id, (long) 1);
                                adObjects.put(id, ksSplashScreenAd);
                                // A non-bidding result that arrives after the decision is saved to
                                // the "launch" store with its valid time, so a later launch can
                                // show it instead of loading.
                                if (isOverLimit()) {
                                    data.setErrorCode("超时返回");
                                    if (bean.getBidding() != 2) {
                                        CacheAdBean bean1 = buildCacheBean(index, bean, ksSplashScreenAd, bean.getEcpm());
                                        callback.onAdCached(data);
                                        // 超时返回的非竞价广告暂存不展示
                                        AdCacheManager.getInstance().addAd("launch", bean1);

                                    }
                                }
                                callback.onAdListLoaded(data, new ArrayList<>());
                                returnAd();
                            }
                        });
                    }

                }
            } else if ("csj".equals(bean.getProvider()) || "csj-m".equals(bean.getProvider())) {
                // Requests a csj splash ad using the dp and pixel sizes computed above.
                final AdSlot.Builder imgOptBuilder = new AdSlot.Builder()
                        .setCodeId(id)
                        .setExpressViewAcceptedSize(expressWidth, expressHeight)
                        .setImageAcceptedSize(imageAcceptedWidth, imageAcceptedHeight);
                int index = i;
                adNative.loadSplashAd(imgOptBuilder.build(), new TTAdNative.CSJSplashAdListener() {
                    private AdData data;

                    {
                        data = new AdData(id, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        // Success is taken from onSplashRenderSuccess, so the ad is stored only
                        // once it has rendered; onSplashLoadSuccess does nothing.
                        if (ad == null) {
                            MediaUtils.logDebug(TAG, "CSJ 未请求到广告");
                            return;
                        }
                        loadTimes.put(id, (long) 1);
                        adObjects.put(id, ad);
                        csjAd = ad;
                        // Same late-result rule as ks: a non-bidding ad that arrives after the
                        // decision goes to the "launch" store.
                        if (isOverLimit()) {
                            data.setErrorCode("超时返回");
                            if (bean.getBidding() != 2) {
                                CacheAdBean bean1 = buildCacheBean(index, bean, ad, bean.getEcpm());
                                callback.onAdCached(data);
                                // 超时返回的非竞价广告暂存不展示
                                AdCacheManager.getInstance().addAd("launch", bean1);

                            }
                        }
                        callback.onAdListLoaded(data, new ArrayList<>());
                        returnAd();
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {

                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        // Same late-failure rule as the other networks: the slot was already
                        // counted when the decision was made.
                        if (isOverLimit()) {
                            return;
                        }
                        callback.onAdError2(data, error.getCode() + "");
                        loadTimes.put(id, (long) 0);
                        adObjects.put(id, null);
                        if (loadTimes.keySet().contains(id)) {
                            returnAd();
                        }
                    }

                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd ad) {
                    }
                }, 4000);
            } else if ("rener".equals(bean.getProvider())) {
                if (id == null) {
                    if (isOverLimit()) {
                        return;
                    }
                    callback.onAdError2(new AdData(id, priority, bean.getPosition(), bean.getProvider()), i + "");
                    loadTimes.put(id, (long) 0);
                    adObjects.put(id, null);
                    returnAd();
                } else {
                    // The title bar height is the top of the visible frame, and the ad is asked
                    // for the screen height minus it. Example: a screen 2400 px tall with the
                    // frame starting at 80 px asks for 2320 px.
                    int titleBarHeight = 0;
                    Rect visibleDisplayFrame = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
                    titleBarHeight = visibleDisplayFrame.top;
                    int contentHeight = ScreenUtils.getScreenHeight() - titleBarHeight;
                    AMAdSize adSize = new AMAdSize(ScreenUtils.getScreenWidth(), contentHeight);
                    int index = i;
                    AMSdk.makeAdLoader(new AMAdLoadSlot.Builder()
                            .setSlotId(id)
                            .setAdCount(1)
                            .setAMAdSize(adSize)
                            .build()).loadSplashAd(activity, new AMSplashAdListener() {

                        private AdData data;

                        {
                            data = new AdData(id, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        }

                        @Override
                        public void onAdLoadFail(AMError error) {
                            if (isOverLimit()) {
                                return;
                            }
                            // A result already recorded for this id takes precedence, so a failure
                            // after a load, or a second failure, is ignored.
                            if (loadTimes.get(id) != null) {
                                return;
                            }
                            callback.onAdError2(data, error.code + "");
                            loadTimes.put(id, (long) 0);
                            adObjects.put(id, null);
                            if (loadTimes.keySet().contains(id)) {
                                returnAd();
                            }
                        }

                        @Override
                        public void onAdLoaded(List<AMSplashAd> list) {
                            // An empty list is only logged and leaves the slot unanswered.
                            if (list == null || list.size() == 0) {
                                MediaUtils.logDebug(TAG, "rener 未请求到广告");
                            } else {
                                // Only the first ad of the first non-empty list counts; later
                                // lists for the same id are ignored.
                                if (loadTimes.get(id) == null) {
                                    loadTimes.put(id, (long) 1);
                                    adObjects.put(id, list.get(0));
                                    // Same late-result caching as the ks and csj branches.
                                    if (isOverLimit()) {
                                        data.setErrorCode("超时返回");
                                        if (bean.getBidding() != 2) {
                                            CacheAdBean bean1 = buildCacheBean(index, bean, list.get(0), bean.getEcpm());
                                            callback.onAdCached(data);
                                            // 超时返回的非竞价广告暂存不展示
                                            AdCacheManager.getInstance().addAd("launch", bean1);
                                        }
                                    }
                                    callback.onAdListLoaded(data, new ArrayList<>());
                                    returnAd();
                                }
                            }
                        }
                    });
                }
            } else if ("baidu".equals(bean.getProvider())) {
                // The baidu request is sized by the dp values above, truncated to int.
                RequestParameters.Builder biulder = new RequestParameters.Builder();
                final RequestParameters requestParameters =
                        biulder.setWidth((int) expressWidth).setHeight((int) expressHeight) // 开屏尺寸
                                .addExtra("fetchAd", "false")
                                .addExtra("shake_logo_size", "80") // 设置摇一摇logo大小
                                .addExtra("displayDownloadInfo", "true") // 设置广告区域显示下载引导
                                .addExtra("use_dialog_frame", "true") // 设置开屏弹框效果
                                .addCustExt("page_title", "标题") // 设置开屏落地页标题
                                .addCustExt("AAAAAAA_汉字", "aaaaaaaaaaaa_汉字" + System.currentTimeMillis())
                                .build();
                // This listener writes into the AdData built for the slot's request report, not
                // into a fresh one.
                SplashAd ad = new SplashAd(this.activity, id, requestParameters, new SplashInteractionListener() {

                    @Override
                    public void onAdCacheSuccess() {

                    }

                    @Override
                    public void onAdCacheFailed() {

                    }

                    @Override
                    public void onAdPresent() {
                        data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                        data.setAeIdTime(startTime);
                        data.setEcpm(bean.getEcpm());
                        callback.onAdShow2(data);
                    }

                    @Override
                    public void onAdClick() {
                        data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                        data.setAeIdTime(startTime);
                        data.setEcpm(bean.getEcpm());
                        callback.onAdClick2(data);
                    }

                    @Override
                    public void onLpClosed() {

                    }

                    @Override
                    public void onAdDismissed() {
                        data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                        data.setEcpm(bean.getEcpm());
                        callback.onCountdownFinish(data);
                    }

                    @Override
                    public void onAdFailed(String s) {
                        if (isOverLimit()) {
                            return;
                        }
                        // As with rener, a result already recorded for this id makes the failure a
                        // no-op.
                        if (loadTimes.get(id) != null) {
                            return;
                        }
                        callback.onAdError2(data, s);
                        loadTimes.put(id, (long) 0);
                        adObjects.put(id, null);
                        if (loadTimes.keySet().contains(id)) {
                            returnAd();
                        }
                    }

                    @Override
                    public void onADLoaded() {
                        // Marked loaded with 1; the ad object was already stored right after
                        // construction, before load() was called.
                        loadTimes.put(id, (long) 1);
                        data.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                        SplashAd adData = (SplashAd) adObjects.get(id);
                        String ecpm = bean.getEcpm();
                        data.setEcpm(ecpm);
                        // Late baidu results are only flagged as timed out, not cached.
                        if (isOverLimit()) {
                            data.setErrorCode("超时返回");
                        }
                        callback.onAdListLoaded(data, new ArrayList<>());
                        returnAd();
                    }
                });
                // Stored before load(), so that pickBestBean() and showAd() find the ad under this
                // id.
                adObjects.put(id, ad);
                ad.setAppSid("YOUR_BAIDU_APP_SID");
                ad.load();

            } else {
                // An unknown provider counts as a failed slot, so the count of answers can still
                // reach adCount.
                if (isOverLimit()) {
                    return;
                }
                callback.onAdError2(new AdData(id, priority, bean.getPosition(), bean.getProvider()), "unknown provider");
                loadTimes.put(id, (long) 0);
                adObjects.put(id, null);
                returnAd();
            }
        }
    }


    // 顺序缓存
    private void loadAdAt(int index) {
        // One step of the caching chain for slot index. Past the last slot, the chain reports
        // completion through onAdStatusChanged.
        if (index >= adList.size()) {
            callback.onAdStatusChanged(new AdData(""), "");
            return;
        }
        // Grows cacheList so that set(index) in cacheAd() stays in range; the chain moves one
        // index at a time, so adding one entry is enough.
        if (index >= cacheList.size()) {
            cacheList.add(null);
        }
        CacheAdBean cacheAd = cacheList.get(index);
        // A slot that still holds a valid cached ad ends the whole chain. An expired entry is
        // reported as skipped and cleared, and the slot then loads again.
        if (cacheAd != null) {
            if (System.currentTimeMillis() < cacheAd.getValidTime()) {
                callback.onAdStatusChanged(new AdData(""), "");
                return;
            } else {
                AdData data = new AdData(cacheAd.getId(), cacheAd.getAdPriority(), cacheAd.getPosition(), cacheAd.getProvider());
                data.setEcpm(cacheAd.getEcpm());
                data.setAeIdTime(cacheAd.getAdStartTime());
                callback.onAdSkip2(data);
                cacheList.set(index, null);
            }
        }
        String id = adIds[index];
        AdListBean.ListBean listBean = adList.get(index);
        int priority = listBean.getPriority();
        // Gdt slots are not reported as requests, because they are skipped below.
        if (!"gdt".equals(listBean.getProvider())) {
            AdData data = new AdData(id, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
            callback.onAdClose2(data);
        }
        // Only the current slot's timer may fire, so the previous one is cancelled.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
        // If the slot gives no result in three seconds, its id is marked as timed out and the
        // chain moves to the next slot, then the timeout error is reported. Example: if slots 0
        // and 1 both stay silent, slot 2 starts about six seconds in.
        timeoutDisposable = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                timedOutIds.add(id);
                loadAdAt(index + 1);
                AdData data = new AdData(id, priority, listBean.getPosition(), listBean.getProvider());
                callback.onAdError2(data, "超时返回");
            }
        });


        final AdSlot.Builder imgOptBuilder;
        // Gdt slots are skipped in caching mode, and the recursive call also cancels the timer
        // just set.
        if ("gdt".equals(listBean.getProvider())) {
            loadAdAt(index + 1);
        } else if ("ks".equals(listBean.getProvider())) {
            SplashAdExtraData splashAdExtraData = new SplashAdExtraData();
            splashAdExtraData.setDisableShakeStatus(true);
            KsScene scene = new KsScene.Builder(Long.parseLong(id))
                    .setSplashExtraData(splashAdExtraData)
                    .build();
            if (KsAdSDK.getLoadManager() != null) {
                KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                    private AdData data;

                    {
                        data = new AdData(id, priority, listBean.getPosition(), listBean.getProvider());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // A failure after this slot's timer fired is ignored, because the timer
                        // already advanced the chain.
                        if (timedOutIds.contains(id)) {
                            return;
                        }
                        data.setEcpm(listBean.getEcpm());
                        callback.onAdError2(data, code + "");
                        loadAdAt(index + 1);
                    }

                    @Override
                    public void onRequestResult(int i) {

                    }

                    @Override
                    public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                        ArrayList adBeans = new ArrayList<>();
                        data.setEcpm(listBean.getEcpm());
                        callback.onAdListLoaded(data, adBeans);
                        cacheAd(index, ksSplashScreenAd);
                    }
                });
            }

        } else if ("csj".equals(listBean.getProvider()) || "csj-m".equals(listBean.getProvider())) {
            // Csj caching requests are always full screen; the compact flag is not applied here.
            float expressWidth = DensityUtils.getScreenWidthDp(activity);
            int imageAcceptedWidth = DensityUtils.getScreenWidthPx(activity);
            int imageAcceptedHeight = DensityUtils.getScreenHeightPx(activity);
            float expressHeight = DensityUtils.getDpHeight(activity, imageAcceptedHeight);
            imgOptBuilder = new AdSlot.Builder()
                    .setCodeId(id)
                    .setExpressViewAcceptedSize(expressWidth, expressHeight)
                    .setImageAcceptedSize(imageAcceptedWidth, imageAcceptedHeight);
            adNative.loadSplashAd(imgOptBuilder.build(), new TTAdNative.CSJSplashAdListener() {
                private AdData data;

                {
                    data = new AdData(id, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                }

                // A rendered csj ad ends the chain; the timer is cancelled inside cacheAd().
                @Override
                public void onSplashRenderSuccess(CSJSplashAd ad) {
                    ArrayList adBeans = new ArrayList<>();
                    callback.onAdListLoaded(data, adBeans);
                    //渲染成功
                    cacheAd(index, ad);
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {

                }

                @Override
                public void onSplashLoadFail(CSJAdError error) {
                    if (timedOutIds.contains(id)) {
                        return;
                    }
                    callback.onAdError2(data, error.getCode() + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onSplashLoadSuccess(CSJSplashAd ad) {
                }
            }, 4000);
        } else if ("rener".equals(listBean.getProvider())) {
            // Rener caching requests set no ad size, unlike loadAds().
            AMSdk.makeAdLoader(new AMAdLoadSlot.Builder()
                    .setSlotId(id)
                    .setAdCount(1)
                    .build()).loadSplashAd(activity, new AMSplashAdListener() {
                private AdData data;

                {
                    data = new AdData(id, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                }

                @Override
                public void onAdLoadFail(AMError error) {
                    // A failure is skipped if the timer already advanced the chain or if this id
                    // already failed once.
                    if (timedOutIds.contains(id) || failedIds.contains(id)) {
                        return;
                    }
                    failedIds.add(id);
                    callback.onAdError2(data, error.code + "");
                    loadAdAt(index + 1);
                }

                @Override
                public void onAdLoaded(List<AMSplashAd> list) {
                    callback.onAdListLoaded(data, list);
                    // An empty or null list ends the chain without storing anything.
                    cacheAd(index, list == null || list.isEmpty() ? null : list.get(0));
                }
            });

        } else {
            // An unknown provider is only reported; the three-second timer then moves the chain
            // on.
            callback.onAdError2(new AdData(id, priority, listBean.getPosition(), listBean.getProvider()), "unknown provider");
        }

    }

    private void cacheAd(int index, Object data) {
        // Cancels the slot timer first, so a timeout cannot advance the chain after an ad has
        // arrived; the chain ends here.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
        AdListBean.ListBean listBean = null;
        int priority;
        // A bad index is logged to the crash reporter and nothing is stored or saved.
        try {
            listBean = adList.get(index);
            priority = listBean.getPriority();
        } catch (Exception e) {
            e.printStackTrace();
            BuglyLog.e("cacheAd", "finalIndex:" + index + " length:" + adCount);
            return;
        }
        String id = adIds[index];
        if (data != null) {
            CacheAdBean cacheAd = new CacheAdBean();
            cacheAd.setData(data);
            cacheAd.setId(id);
            cacheAd.setEcpm(listBean.getEcpm());
            cacheAd.setAdPriority(priority);
            cacheAd.setProvider(listBean.getProvider());
            cacheAd.setPosition(listBean.getPosition());
            cacheAd.setAdStartTime(startTime);
            LogUtil.logError(TAG, "aeIdTime:" + startTime);
            cacheAd.setIndex(index);
            // 有效时间，分为单位
            try {
                int materiel_valid_time = listBean.getMateriel_valid_time();
                // The valid time is now plus the slot's minutes. Example: 30 minutes gives now +
                // 1,800,000 ms.
                long validTime = System.currentTimeMillis() + materiel_valid_time * 60 * 1000L;
                cacheAd.setValidTime(validTime);
            } catch (Exception e) {
                BuglyLog.e("setValidTime", "catch setValidTime long is null");
                CrashReport.postCatchedException(e);
                // If reading the valid time throws, the entry gets 0, so every later check treats
                // it as already expired.
                cacheAd.setValidTime(0L);
            }
            // Stored at the slot's own index, so the next chain pass finds it at that index and
            // stops there.
            cacheList.set(index, cacheAd);
            // Gdt entries are stored but not reported as cached.
            if (!"gdt".equals(listBean.getProvider())) {
                AdData adData = new AdData(id, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                callback.onAdCached(adData);
            }
        }
        // 保存缓存列表
        AdCacheManager.getInstance().putAds("launch", cacheList);


    }

    private void showAd(CacheAdBean bestBean) {
        // 上报竞价结果
        if (biddingGdtAd != null) {
            // When a gdt bidding ad loaded this launch, its outcome is reported before anything is
            // shown: a win at its own price if the chosen bean is a bidding one, and a loss
            // otherwise. The AdData takes biddingBean's id, priority and position.
            AdData biddingAdData = new AdData(biddingBean.getAd_id(), biddingBean.getPriority(), biddingBean.getPosition(), biddingBean.getProvider());
            biddingAdData.setAeIdTime(startTime);
            biddingAdData.setEcpm(biddingGdtAd.getECPM() + "");
            biddingAdData.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
            HashMap<String, Object> biddingInfo = new HashMap<>();
            if (bestBean.getBidding() == 2) {
                biddingInfo.put("expectCostPrice", biddingGdtAd.getECPM());
                biddingGdtAd.sendWinNotification(biddingInfo);
                callback.onAdWin(biddingAdData);
                LogUtil.logError(TAG, "比价成功");
            } else {
                Map<String, Object> gdtLossMap = new HashMap<String, Object>();
                gdtLossMap.put("lossReason", 1);
                gdtLossMap.put("adnId", "2");
                biddingGdtAd.sendLossNotification(gdtLossMap);
                callback.onAdLoss(biddingAdData);
                LogUtil.logError(TAG, "比价失败");
            }
        }
        // The branch is chosen by both provider and stored object type, and a mismatch falls
        // through to showFallbackAd().
        String id = bestBean.getId();
        int priority = bestBean.getAdPriority();
        Object data = bestBean.getData();
        if ("gdt".equals(bestBean.getProvider()) && data instanceof SplashAD) {
            shownGdtAd = (SplashAD) data;
            Long loadTime = loadTimes.get(id);
            // A gdt ad shows only when it is still valid and its slot has a non-zero load mark.
            if (shownGdtAd != null && shownGdtAd.isValid() && loadTime != null && loadTime != 0) {
                shown = true;
                shownGdtAd.showAd(splashContainer);
            }
        } else if ("ks".equals(bestBean.getProvider()) && data instanceof KsSplashScreenAd) {
            Long loadTime = loadTimes.get(id);
            KsSplashScreenAd ksSplashScreenAd = (KsSplashScreenAd) data;
            // The ks view replaces whatever the container holds and fills it; shown is set only
            // when the SDK reports that the show started.
            if (ksSplashScreenAd != null && splashContainer != null && !activity.isFinishing()) {
                View view = ksSplashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdShowStart() {
                        shown = true;
                        AdData data = new AdData(id, priority, bestBean.getPosition(), bestBean.getProvider(), bestBean.getAdStartTime());
                        data.setEcpm(bestBean.getEcpm());
                        callback.onAdShow2(data);
                    }

                    @Override
                    public void onAdShowEnd() {
                        AdData data = new AdData(id, priority, bestBean.getPosition(), bestBean.getProvider());
                        callback.onCountdownFinish(data);
                    }

                    @Override
                    public void onAdClicked() {
                        AdData data = new AdData(id, priority, bestBean.getPosition(), bestBean.getProvider());
                        data.setEcpm(bestBean.getEcpm());
                        callback.onAdClick2(data);
                    }

                    @Override
                    public void onSkippedAd() {
                        AdData data = new AdData(id, priority, bestBean.getPosition(), bestBean.getProvider());
                        data.setEcpm(bestBean.getEcpm());
                        callback.onAdReady(data);
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }

                    @Override
                    public void onDownloadTipsDialogCancel() {

                    }

                    @Override
                    public void onAdShowError(int code, String extra) {

                    }

                });
                splashContainer.removeAllViews();
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                splashContainer.addView(view);
            }
        } else if (("csj".equals(bestBean.getProvider()) || "csj-m".equals(bestBean.getProvider())) && data instanceof CSJSplashAd) {
            Long loadTime = loadTimes.get(id);
            CSJSplashAd ad = (CSJSplashAd) data;
            if (ad != null && splashContainer != null && !activity.isFinishing()) {
                // Csj events go to SplashEventHandler, which reports show, click and close for
                // this bean.
                SplashEventHandler eventHandler = new SplashEventHandler(activity, interactive, callback, bestBean, priority, bestBean.getPosition(), bestBean.getAdStartTime());
                splashContainer.removeAllViews();
                ad.showSplashView(splashContainer);
                ad.setSplashAdListener(eventHandler);
                // Unlike the other networks, onAdShow() fires right after the view is attached,
                // before any SDK show event.
                callback.onAdShow();
                shown = true;
                // 下载类广告
                if (ad.getInteractionType() == 4) {
                    // Download progress is only logged, through DownloadProgressListener.
                    ad.setDownloadListener(new DownloadProgressListener(callback));
                }

            }
        } else if ("rener".equals(bestBean.getProvider()) && data instanceof AMSplashAd) {
            ((AMSplashAd) data).showViewGroup(splashContainer, new AMSplashInteractionListener() {
                @Override
                public void onAdExposed() {
                    AdData data = new AdData(id, priority, bestBean.getPosition(), bestBean.getProvider(), bestBean.getAdStartTime());
                    data.setEcpm(bestBean.getEcpm());
                    callback.onAdShow2(data);
                }

                @Override
                public void onAdTick(long millisUntilFinished) {

                }

                @Override
                public void onAdError(AMError error) {

                }

                @Override
                public void onAdClicked() {
                    AdData data = new AdData(id, priority, bestBean.getPosition(), bestBean.getProvider());
                    data.setEcpm(bestBean.getEcpm());
                    callback.onAdClick2(data);
                }

                @Override
                public void onAdClosed() {
                    AdData data = new AdData(id, priority, bestBean.getPosition(), bestBean.getProvider());
                    data.setEcpm(bestBean.getEcpm());
                    callback.onCountdownFinish(data);
                }
            });

        } else if ("baidu".equals(bestBean.getProvider()) && data instanceof SplashAd) {
            SplashAd ksSplashScreenAd = (SplashAd) data;
            Long loadTime = loadTimes.get(id);
            // A baidu ad shows only when its slot has a non-zero load mark.
            if (ksSplashScreenAd != null && loadTime != null && loadTime != 0) {
                shown = true;
                ksSplashScreenAd.show(splashContainer);
            }
        } else {
            showFallbackAd(new AdData(id, priority, bestBean.getPosition(), bestBean.getProvider()));
        }
        // Nulling the shown id keeps reportCachedAds() from reporting the winner as cached.
        adObjects.put(id, null);
        reportCachedAds(0, callback);

        // 合并广告列表
        AdCacheManager.getInstance().mergeAds("launch", shownAds);
        // After shownAds is merged into the store, the shown ad's id is removed, so it cannot be
        // picked from the cache later.
        AdCacheManager.getInstance().removeAdById("launch", bestBean.getId());

    }

    /**
     * When fallbackReady is set, shows fallbackAd with a win notification at its own price;
     * otherwise the chosen ad's data goes to onAdStatusChanged.
     */
    private void showFallbackAd(AdData adData) {
        if (fallbackReady) {
            fallbackShown = true;
            Map<String, Object> biddingInfo = new HashMap<>();
            biddingInfo.put("expectCostPrice", fallbackAd.getECPM());
            fallbackAd.sendWinNotification(biddingInfo);
            fallbackAd.showAd(splashContainer);
        } else {
            callback.onAdStatusChanged(adData, "");
        }
    }

    /**
     * True once more ids have answered than slots were requested, which happens after returnAd()
     * adds missing real ids on top of the keys from fillPlaceholders(). Callbacks use it to spot
     * results that arrive after the decision.
     */
    private boolean isOverLimit() {
        return loadTimes.keySet().size() > adCount;
    }

    /**
     * Linear search of the slot table by ad id. It returns null for a null id or no match, and the
     * first match wins when ids repeat.
     */
    private AdListBean.ListBean findBeanById(String id) {
        if (id == null) {
            return null;
        }
        for (AdListBean.ListBean adListBean : adList) {
            if (id.equals(adListBean.getAd_id())) {
                return adListBean;
            }
        }
        return null;
    }

    /**
     * Extends AdEventListener with splash events: ads kept for later launches, gdt bidding wins
     * and losses, and a show signal that fires when a csj ad is attached.
     */
    public interface SplashCallback extends AdEventListener {
        void onAdCached(AdData data);

        void onAdWin(AdData data);

        void onAdLoss(AdData data);

        void onAdShow();

        @Override
        void onAdReady(AdData data);
    }

    /**
     * Prunes null, gdt and baidu entries from shownAds, so they are never merged into the store,
     * and reports onAdCached for each remaining entry whose ad object is still held.
     */
    private void reportCachedAds(int tag, SplashCallback callback) {
        Iterator<CacheAdBean> iterator = shownAds.iterator();
        while (iterator.hasNext()) {
            CacheAdBean cacheAd = iterator.next();
            if (cacheAd == null || "gdt".equals(cacheAd.getProvider()) || "baidu".equals(cacheAd.getProvider())) {
                iterator.remove();
                continue;
            }
            if (adObjects.get(cacheAd.getId()) != null) {
                callback.onAdCached(new AdData(cacheAd.getId(), cacheAd.getAdPriority(), cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm()));
            }
        }
    }

    /**
     * Copies the slot's settings and the loaded ad into a cache bean; ecpm is passed in so a
     * bidding slot can carry its live price. Example: materiel_valid_time 10 sets the valid time
     * to now + 600,000 ms.
     */
    @NonNull
    private CacheAdBean buildCacheBean(int index, AdListBean.ListBean bean1, Object obj, String ecpm) {
        CacheAdBean bean = new CacheAdBean();
        bean.setData(obj);
        bean.setId(bean1.getAd_id());
        bean.setEcpm(ecpm);
        bean.setAdPriority(bean1.getPriority());
        bean.setIndex(index);
        bean.setBidding(bean1.getBidding());
        bean.setPosition(bean1.getPosition());
        bean.setProvider(bean1.getProvider());
        bean.setAdStartTime(startTime);
        bean.setRendering_type(bean1.getRendering_type());
        bean.setAdWidth(ScreenUtils.getScreenWidth());
        // 缓存素材有效期，分钟
        int materiel_valid_time = bean1.getMateriel_valid_time();
        bean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000);
        return bean;
    }

    /* 工具方法 */

    // 返回有效缓存中价格最高的下标，并清除过期的缓存广告
    private int findBestCachedIndex() {
        // Starting at -2 lets an integer ECPM of -1 or higher win. Ties keep the earlier index,
        // non-integer ECPMs never win, and -1 is returned when nothing qualifies. Expired entries
        // are reported through onAdSkip2 before they are cleared.
        int bestIndex = -1;
        int bestEcpm = -2;
        for (int i = 0; i < cacheList.size(); i++) {
            CacheAdBean cacheAd = cacheList.get(i);
            if (cacheAd == null) continue;
            long validTime = cacheAd.getValidTime();
            int priority = cacheAd.getAdPriority();
            String adId = cacheAd.getId();
            String position = cacheAd.getPosition();
            if (System.currentTimeMillis() >= validTime) {
                AdData data1 = new AdData(adId, priority, position, cacheAd.getProvider());
                data1.setEcpm(cacheAd.getEcpm());
                data1.setAeIdTime(cacheAd.getAdStartTime());
                callback.onAdSkip2(data1);
                cacheList.set(i, null);
            } else {
                if ("gdt".equals(cacheAd.getProvider())) {
                    // 这里只处理非广点通广告
                    continue;
                }
                if (MediaUtils.isInt(cacheAd.getEcpm())
                        && Integer.parseInt(cacheAd.getEcpm()) > bestEcpm) {
                    bestEcpm = Integer.parseInt(cacheAd.getEcpm());
                    bestIndex = i;
                }
            }
        }
        return bestIndex;
    }

    // 根据缓存中的广告价格计算需要载入的广告数
    private void computeAdCount() {
        // Assumes adList is in descending ECPM order. Requests stop at the first non-bidding slot
        // that cannot beat the cached ad. Example: cached 50 with slot ECPMs 80, 60, 40, 30 gives
        // adCount = 2, so only the first two slots load. Bidding and non-integer ECPM slots never
        // cut the list, and a cached ECPM that is not an integer cuts nothing.
        if (!MediaUtils.isInt(cachedBean.getEcpm())) {
            return;
        }
        int max = Integer.parseInt(cachedBean.getEcpm());
        for (int i = 0; i < adList.size(); i++) {
            AdListBean.ListBean bean = adList.get(i);
            if (bean.getBidding() == 2) {
                // 竞价广告不参与比较
                continue;
            }
            if (!MediaUtils.isInt(bean.getEcpm())) {
                // ecpm判断
                continue;
            }
            if (Integer.parseInt(bean.getEcpm()) <= max) {
                // If the first slot is cut, adCount becomes 0 and start() calls returnAd() at
                // once, which shows the cached ad when a container is set.
                adCount = i;
                break;
            }
        }
    }

    // 返回当前广告id价格最高者
    private CacheAdBean pickBestBean() {
        // Scans the requested slots, builds a cache bean for every loaded ad, adds it to shownAds,
        // and keeps the one with the highest integer ECPM. Because the start is -2 and the
        // comparison is strict, the earlier slot wins a tie. Example: two slots priced 80 pick
        // slot 0.
        CacheAdBean bestBean = null;
        int bestEcpm = -2;
        for (int i = 0; i < adCount; i++) {
            String id = adIds[i];
            AdListBean.ListBean listBean = adList.get(i);
            // A gdt ad counts only when it is still valid and its load mark is not 0.
            if ("gdt".equals(listBean.getProvider())
                    && (adObjects.get(id) instanceof SplashAD)) {
                SplashAD obj = (SplashAD) adObjects.get(id);
                Long loadTime = loadTimes.get(id);
                if (obj != null && obj.isValid() && loadTime != null && loadTime != 0) {
                    // 构建缓存广告
                    CacheAdBean cacheAdBean = buildCacheBean(i, listBean, obj, listBean.getBidding() == 2 ? "" + obj.getECPM() : listBean.getEcpm());
                    // A bidding gdt ad ranks by its live price and is remembered in biddingGdtAd
                    // for the win or loss report in showAd().
                    if (listBean.getBidding() == 2) {
                        biddingGdtAd = obj;
                        // 竞价广告参与排名
                        if (obj.getECPM() > bestEcpm) {
                            bestEcpm = obj.getECPM();
                            bestBean = cacheAdBean;
                        }
                    } else {
                        // 非竞价广告参与排名
                        if (MediaUtils.isInt(listBean.getEcpm())) {
                            if (Integer.parseInt(listBean.getEcpm()) > bestEcpm) {
                                bestEcpm = Integer.parseInt(listBean.getEcpm());
                                bestBean = cacheAdBean;
                            }
                        }
                    }
                    shownAds.add(cacheAdBean);
                }
            } else if ("ks".equals(listBean.getProvider()) || "csj".equals(listBean.getProvider()) || "csj-m".equals(listBean.getProvider()) || "rener".equals(listBean.getProvider()) || "baidu".equals(listBean.getProvider())) {
                Long loadTime = loadTimes.get(id);
                Object obj = adObjects.get(id);
                // Other networks count only with a container set, a live activity, a held ad
                // object and a non-zero load mark.
                if (obj != null && splashContainer != null && !activity.isFinishing() && loadTime != null && loadTime != 0) {
                    // 构建缓存广告
                    CacheAdBean cacheAdBean = buildCacheBean(i, listBean, obj, listBean.getBidding() == 2 && biddingGdtAd != null ? biddingGdtAd.getECPM() + "" : listBean.getEcpm());
                    if (MediaUtils.isInt(listBean.getEcpm())) {
                        if (Integer.parseInt(listBean.getEcpm()) > bestEcpm) {
                            bestEcpm = Integer.parseInt(listBean.getEcpm());
                            bestBean = cacheAdBean;
                        }
                    }
                    shownAds.add(cacheAdBean);
                }
            }
        }
        return bestBean;
    }


    /**
     * Forwards csj splash events for one shown bean to the callback, tagging each event with the
     * bean's id, ECPM and provider plus the given priority and position. The activity is held
     * through a WeakReference, so the handler does not keep it reachable.
     */
    public static class SplashEventHandler implements CSJSplashAd.SplashAdListener {

        public WeakReference<Activity> activityRef;
        public SplashCallback callback;
        private boolean clickable = false;
        private CacheAdBean adBean;
        private int priority;
        private String position;
        private long startTime;

        public SplashEventHandler(Activity activity, boolean clickable, SplashCallback callback,
                                  CacheAdBean adBean, int priority, String position, long startTime) {
            activityRef = new WeakReference<>(activity);
            this.clickable = clickable;
            this.callback = callback;
            this.adBean = adBean;
            this.priority = priority;
            this.position = position;
            this.startTime = startTime;
        }

        @Override
        public void onSplashAdClick(CSJSplashAd ad) {
            MediaUtils.logDebug(TAG, "csjSplashAd");
            AdData data = new AdData(adBean.getId(), priority, position, adBean.getProvider());
            data.setEcpm(adBean.getEcpm());
            callback.onAdClick2(data);
        }

        @Override
        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
            MediaUtils.logDebug(TAG, "onSplashAdClose");
            AdData data = new AdData(adBean.getId(), priority, position, adBean.getProvider());
            data.setEcpm(adBean.getEcpm());
            // Every close type ends with onCountdownFinish, and a skip also reports onAdReady
            // first.
            if (closeType == 1) {
                //点击跳过
                callback.onAdReady(data);
                MediaUtils.logDebug(TAG, "开屏广告点击跳过");
            } else if (closeType == 2) {
                //开屏广告展示结束
                MediaUtils.logDebug(TAG, "开屏广告点击倒计时结束");
            } else if (closeType == 3) {
                //点击跳转
                MediaUtils.logDebug(TAG, "点击跳转");
            }
            callback.onCountdownFinish(data);
        }

        @Override
        public void onSplashAdShow(CSJSplashAd ad) {
            MediaUtils.logDebug(TAG, "onSplashAdShow");
            AdData data = new AdData(adBean.getId(), priority, position, adBean.getProvider());
            data.setEcpm(adBean.getEcpm());
            // Only the show event carries startTime as the ad start time; click and close events
            // do not set it.
            data.setAeIdTime(startTime);
            callback.onAdShow2(data);
        }
    }

    /**
     * Logs the download progress of a csj ad of interaction type 4; none of its methods call the
     * callback it holds.
     */
    public static class DownloadProgressListener implements TTAppDownloadListener {
        /**
         * "下载中"只记录一次
         */
        private boolean activeLogged = false;
        private SplashCallback callback;

        public DownloadProgressListener(SplashCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Progress arrives repeatedly, so only the first call is logged.
            if (!activeLogged) {
                MediaUtils.logDebug(TAG, "下载中...");
                activeLogged = true;
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            MediaUtils.logDebug(TAG, "下载暂停...");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            MediaUtils.logDebug(TAG, "下载失败...");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            MediaUtils.logDebug(TAG, "下载完成...");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            MediaUtils.logDebug(TAG, "安装完成...");
        }
    }

}
