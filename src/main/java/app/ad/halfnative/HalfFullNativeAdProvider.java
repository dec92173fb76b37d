/*
 * Runs one round of full-screen and rewarded video ads for a placement, in which fresh ads from
 * several provider SDKs compete with the best cached ad. load() reads the placement's cache from
 * AdCacheManager, takes the first unexpired cached ad, trims the request list against its ecpm and
 * starts loadAds, which asks every remaining slot in parallel. Each SDK callback writes its slot
 * id into adDataMap, and checkAllLoaded acts once the key count equals the number of requested
 * slots: it picks the fresh winner or the cached ad and hands it to showCachedAd, which sends
 * bidding notices, shows the ad and merges fresh loads back into the cache. Every result reaches
 * the caller only through the RewardAdListener passed to load() or loadCacheOnly(). setAdList must
 * run before either of them because both read adList, and padWithPlaceholders forces a round to
 * close when not every slot has answered.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.priritix.sdk.client.AMAdLoadSlot;
import com.priritix.sdk.client.AMAdLoader;
import com.priritix.sdk.client.AMError;
import com.priritix.sdk.client.AMRewardAdConfig;
import com.priritix.sdk.client.AMSdk;
import com.priritix.sdk.client.AMVideoConfigs;
import com.priritix.sdk.client.reward.AMRewardAd;
import com.priritix.sdk.client.reward.AMRewardAdListener;
import com.priritix.sdk.client.reward.AMRewardInteractionListener;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.constants.AdPatternType;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.CacheAdBean;

import app.ad.feed.AdSdkInitializer;
import app.ad.feed.CountdownNativeAdRenderer;
import app.ad.feed.GdtCountdownNativeAdView;
import app.dmp.report.DmpReporter;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.DownloadConfirmHelper;
import app.util.LogUtil;
import app.util.MediaUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Keeps all round state in instance fields, so one instance serves one placement; load() resets
 * only some of them, and adDataMap is replaced only when loadAds or loadCacheOnly runs.
 */
public class HalfFullNativeAdProvider {

    private static final String TAG = "HalfFullNativeAdProvider";

    /**
     * The SDK object of a gdt slot whose bidding flag is 2, set by selectBestBid; its live getECPM
     * value feeds the win and loss notices and the exposure and click reports of gdt slots, and it
     * stays null when no such slot loaded.
     */
    private Object biddingAd;
    private boolean hasStarted = false;
    private NativeUnifiedAD nativeAd;
    private boolean hasFinished = false;
    private GdtCountdownNativeAdView renderHelper;
    /**
     * Slot ids kept in step with adList by index; setAdList replaces this array and load sets
     * adCount from its length, so both must describe the same list.
     */
    private String[] adIds = {"11552000006", "3096324118698864", "7006926199405660", "5046421129004830", "9016829149603988", "8056600194832302"};
    private CountdownNativeAdRenderer adHelper;
    /**
     * Slot configurations from the server in priority order; index i here always pairs with
     * adIds[i], cacheList[i] and the i-th request in loadAds.
     */
    private List<AdListBean.ListBean> adList;
    private boolean landscape = false;
    /**
     * Outcome per slot id for the current round: a list holding the loaded SDK object on success,
     * null on failure or once the ad is consumed. Its key count, not its values, is the completion
     * counter that isCacheFull, isTimedOut and checkAllLoaded compare with adCount.
     */
    private Map<String, Object> adDataMap = new HashMap<>();
    private boolean hasRequested = false;
    /**
     * Static, so one countdown is shared by every instance of this class; load disposes it, pause
     * stops it and resume starts a new one.
     */
    private static Disposable timerDisposable;
    /**
     * True only when pause actually disposed a live countdown, so resume restarts the timer only
     * in that case.
     */
    private boolean disposePaused;
    /**
     * Cached ads of this placement as read from AdCacheManager; positions hold null where nothing
     * valid is cached, and loadAdAt and notifyAdAt treat the position as the slot index.
     */
    private List<CacheAdBean> cacheList;
    /**
     * Fresh loads gathered by selectBestBid for the placement cache; reportCachedAds drops gdt and
     * baidu entries from it before it is merged into AdCacheManager.
     */
    private List<CacheAdBean> bidCandidates;
    /**
     * Configuration of the last list entry whose bidding flag is 2; showCachedAd uses it to
     * describe the bidding slot in win and loss reports.
     */
    private AdListBean.ListBean biddingBean;
    /**
     * Cache key in AdCacheManager for every read, write and merge done here; setPosition changes
     * it.
     */
    private String position = "preroll-full";
    /**
     * First unexpired cached ad found by load; it is the rival that a fresh bidding ad has to
     * outbid in checkAllLoaded.
     */
    private CacheAdBean bestCache;
    /**
     * Id of the best cached ad picked by findBestCacheIndex; loadAdAt skips that slot, and load
     * clears it to an empty string.
     */
    private String winnerId;
    /**
     * Number of leading slots requested this round; load may cut it below adIds.length when a
     * cached ad already outbids the rest of the list.
     */
    private int adCount;
    private ViewGroup container;
    private RewardAdProvider.RewardAdListener loadListener;
    private long requestTime;
    /**
     * Set as soon as showCachedAd hands an ad to an SDK; it makes checkAllLoaded only do cache
     * bookkeeping and turns padWithPlaceholders into a no-op.
     */
    private boolean adShown;
    private final Activity activity;
    private NativeUnifiedADData nativeAdData;
    /**
     * Set only by loadCacheOnly; it switches padWithPlaceholders off and lets the csj full-screen
     * callbacks of loadAdAt accept results after the map is full.
     */
    private boolean timedOut;
    private Timer timer;
    private TTFullScreenVideoAd ttFullScreenVideoAd;
    private TTFullScreenVideoAd currentFullScreenAd;

    /**
     * Holds each baidu RewardVideoAd between its load() call and its onAdLoaded callback, which
     * takes it back out by slot id to build the result list.
     */
    public Map<String, Object> pendingAds = new HashMap<>();

    public HalfFullNativeAdProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows one chosen ad, fresh or cached, and closes the round. It first settles the bidding
     * outcome when a bidding object loaded, then dispatches on the provider string to attach
     * listeners and call the SDK's show method, and finally updates the cache. SDK events are
     * turned into onAdShow2, onAdClick2, onAdRewarded, onAdReady and onCountdownFinish on the
     * RewardAdListener, each carrying the bean's id, priority, position, provider and ecpm.
     */
    private void showCachedAd(CacheAdBean cacheAd) {
        String cacheId = cacheAd.getId();
        if (biddingAd != null) {
            // The win or loss report describes biddingBean's slot, not the ad being shown, and
            // carries the round's request time.
            AdData adData = new AdData(biddingBean.getAd_id(), biddingBean.getPriority(), biddingBean.getPosition(), biddingBean.getProvider());
            adData.setAeIdTime(requestTime);
            adData.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
            Map<String, Object> paramsMap = new HashMap<>();
            if (biddingAd instanceof UnifiedInterstitialAD) {
                UnifiedInterstitialAD unifiedInterstitialAD = (UnifiedInterstitialAD) biddingAd;
                adData.setEcpm(unifiedInterstitialAD.getECPM() + "");
                // Whether the ad about to be shown is a bidding slot decides the outcome: the
                // bidder is told it won, with its own ecpm as the expected cost, or gets a loss
                // notice with reason 1 and adnId "2".
                if (cacheAd.getBidding() == 2) {
                    paramsMap.put("expectCostPrice", unifiedInterstitialAD.getECPM());
                    unifiedInterstitialAD.sendWinNotification(paramsMap);
                    loadListener.onBiddingWin(adData);
                    LogUtil.logError(TAG, "比价成功");
                } else { //失败
                    paramsMap.put("lossReason", 1);
                    paramsMap.put("adnId", "2");
                    unifiedInterstitialAD.sendLossNotification(paramsMap);
                    LogUtil.logError(TAG, "比价失败");
                    loadListener.onBiddingLoss(adData);
                }
            } else if (biddingAd instanceof RewardVideoAD) {
                RewardVideoAD rewardVideoAD = (RewardVideoAD) biddingAd;
                adData.setEcpm(rewardVideoAD.getECPM() + "");
                if (cacheAd.getBidding() == 2) {
                    paramsMap.put("expectCostPrice", rewardVideoAD.getECPM());
                    rewardVideoAD.sendWinNotification(paramsMap);
                    loadListener.onBiddingWin(adData);
                    LogUtil.logError(TAG, "比价成功");
                } else { //失败
                    paramsMap.put("lossReason", 1);
                    paramsMap.put("adnId", "2");
                    rewardVideoAD.sendLossNotification(paramsMap);
                    LogUtil.logError(TAG, "比价失败");
                    loadListener.onBiddingLoss(adData);
                }
            }
        }

        // gdt and baidu ads already carry the listeners attached when loadAds created them, so
        // their branches below only call show; ks, csj and rener ads get their listeners here.
        int adPriority = cacheAd.getAdPriority();
        // Provider strings are compared exactly; a bean whose provider matches no branch is not
        // shown, and the adShown check at the end then reports the round as empty.
        if ("ks".equals(cacheAd.getProvider())) {
            Object data = cacheAd.getData();
            //横竖屏 显示控制
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                    .showLandscape(!landscape)
                    .build();
            // The ks ad is shown only into a live activity; with a destroyed one adShown stays
            // false and the empty-round report below fires.
            if (data != null && activity != null && !activity.isDestroyed()) {
                // Set before the SDK call so that checkAllLoaded and padWithPlaceholders treat the
                // round as shown while the page is still opening.
                adShown = true;
                if (data instanceof KsFullScreenVideoAd) {
                    KsFullScreenVideoAd fullScreenVideoAd = (KsFullScreenVideoAd) data;
                    String ecpm = cacheAd.getEcpm();
                    fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                            adData.setEcpm(ecpm);
                            loadListener.onAdClick2(adData); //广告被点击
                        }

                        @Override
                        public void onPageDismiss() {
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                            adData.setEcpm(ecpm);
                            // Closing the ks full-screen page goes to onCountdownFinish with
                            // position type 3, the same callback and type the csj full-screen
                            // branch uses on close.
                            adData.setPositionType(3);
                            loadListener.onCountdownFinish(adData);
                        }

                        @Override
                        public void onSkippedVideo() {
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                            adData.setEcpm(ecpm);
                            // A skip goes to onAdReady, the same callback the reward branches use
                            // when an ad closes without a reward.
                            loadListener.onAdReady(adData);        //广告被跳过
                        }

                        @Override
                        public void onVideoPlayStart() {
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                            adData.setAeIdTime(cacheAd.getAdStartTime());
                            adData.setEcpm(ecpm);
                            loadListener.onAdShow2(adData);
                        }

                        @Override
                        public void onVideoPlayEnd() {
                        }

                        @Override
                        public void onVideoPlayError(int i, int i1) {
                        }
                    });
                    fullScreenVideoAd.showFullScreenVideoAd(activity, videoPlayConfig);
                } else if (data instanceof KsRewardVideoAd) {
                    KsRewardVideoAd rewardVideoAd = (KsRewardVideoAd) data;
                    String ecpm = cacheAd.getEcpm();
                    // One-element array so the anonymous listener can change a flag captured from
                    // this method; onRewardVerify sets it and onPageDismiss reads it.
                    final boolean[] verified = {false};
                    rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                            adData.setEcpm(ecpm);
                            loadListener.onAdClick2(adData); //广告被点击
                        }

                        @Override
                        public void onPageDismiss() {
                            // The reward decision waits for dismissal: onAdRewarded with the start
                            // time if onRewardVerify came before, otherwise onAdReady with
                            // position type 5.
                            if(verified[0]){  //奖励成功
                                LogUtil.logError(TAG, "onRewardVerify ");
                                AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                                adData.setAeIdTime(cacheAd.getAdStartTime());
                                adData.setEcpm(ecpm);
                                loadListener.onAdRewarded(adData);
                            }else{  //未奖励
                                AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                                adData.setEcpm(ecpm);
                                adData.setPositionType(5);
                                loadListener.onAdReady(adData);
                            }
                        }


                        @Override
                        public void onVideoPlayError(int code, int extra) {
                            LogUtil.logError(TAG, "onVideoPlayError ");
                        }

                        @Override
                        public void onVideoPlayEnd() {
                            LogUtil.logError(TAG, "onVideoPlayEnd ");
                        }

                        @Override
                        public void onVideoPlayStart() {
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                            adData.setAeIdTime(cacheAd.getAdStartTime());
                            adData.setEcpm(ecpm);
                            loadListener.onAdShow2(adData);
                        }

                        @Override
                        public void onVideoSkipToEnd(long playDuration) {
                            LogUtil.logError(TAG, "onVideoSkipToEnd ");
                        }

                        @Override
                        public void onRewardVerify() {
                            verified[0] = true;
                        }

                        @Override
                        public void onExtraRewardVerify(int count) {
                            LogUtil.logError(TAG, "onExtraRewardVerify ");
                        }

                        @Override
                        public void onRewardStepVerify(int taskType, int currentTaskStatus) {
                        }

                    });
                    rewardVideoAd.showRewardVideoAd(activity, videoPlayConfig);
                }
            }
        } else if ("gdt".equals(cacheAd.getProvider())) {
            Object data = cacheAd.getData();
            // gdt events come from the listener built in loadAds for this same object, which reads
            // biddingAd when it fires to pick the ecpm it reports.
            if (data != null) {
                adShown = true;
                if (data instanceof UnifiedInterstitialAD) {
                    ((UnifiedInterstitialAD) data).showFullScreenAD(activity);
                } else if (data instanceof RewardVideoAD) {
                    ((RewardVideoAD) data).showAD(activity);
                }
            }
        } else if ("baidu".equals(cacheAd.getProvider())) {
            Object data = cacheAd.getData();
            if (data != null) {
                adShown = true;
                if (data instanceof RewardVideoAd) {
                    ((RewardVideoAd) data).show(activity);
                }
            }
        } else if ("csj-m".equals(cacheAd.getProvider()) || "csj".equals(cacheAd.getProvider())) {
            Object data = cacheAd.getData();
            if (data != null) {
                adShown = true;
                // csj slots load only full-screen or reward objects in this class, so any object
                // that is not a TTFullScreenVideoAd is cast to TTRewardVideoAd.
                if (data instanceof TTFullScreenVideoAd) {
                    currentFullScreenAd = (TTFullScreenVideoAd) data;

                    currentFullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {  //广告曝光
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                            adData.setAeIdTime(cacheAd.getAdStartTime());
                            loadListener.onAdShow2(adData);
                        }

                        @Override
                        public void onAdVideoBarClick() {  //点击广告
                            LogUtil.logError(TAG, "onAdVideoBarClick");
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                            loadListener.onAdClick2(adData); //广告被点击
                        }

                        @Override
                        public void onAdClose() {   //点击了关闭
                            LogUtil.logError(TAG, "onAdClose");

                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                            adData.setPositionType(3);
                            loadListener.onCountdownFinish(adData);
                        }

                        @Override
                        public void onVideoComplete() {
                            LogUtil.logError(TAG, "onVideoComplete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            LogUtil.logError(TAG, "onSkippedVideo");
                            AdData adData = new AdData(cacheId, adPriority,cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                            loadListener.onAdReady(adData);
                        }

                    });

                    currentFullScreenAd.showFullScreenVideoAd(activity);
                } else {


                    ((TTRewardVideoAd) data).setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        // Field of the anonymous listener, set by onRewardArrived and read on
                        // close; onRewardVerify leaves it alone.
                        public boolean rewarded = false;

                        @Override
                        public void onAdShow() {//广告曝光
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                            adData.setAeIdTime(cacheAd.getAdStartTime());
                            loadListener.onAdShow2(adData);
                        }

                        @Override
                        public void onAdVideoBarClick() {//点击广告
                            LogUtil.logError(TAG, "onAdVideoBarClick");
                            AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                            loadListener.onAdClick2(adData); //广告被点击
                        }

                        @Override
                        public void onAdClose() {
                            LogUtil.logError(TAG, "onAdClose");
                            // A close after onRewardArrived reports the reward; otherwise
                            // onCountdownFinish with position type 5, whereas the ks reward branch
                            // uses onAdReady for the same case.
                            if (rewarded) {
                                AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                                adData.setAeIdTime(cacheAd.getAdStartTime());
                                loadListener.onAdRewarded(adData);
                            } else {
                                AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                                adData.setPositionType(5);
                                loadListener.onCountdownFinish(adData);
                            }
                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onVideoError() {

                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                        }

                        @Override
                        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                            this.rewarded = true;
                        }

                        @Override
                        public void onSkippedVideo() {
                            LogUtil.logError(TAG, "onSkippedVideo");
                            AdData adData = new AdData(cacheId, adPriority,cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm());
                            loadListener.onAdReady(adData);
                        }
                    });

                    ((TTRewardVideoAd) data).showRewardVideoAd(activity);

                }
            }
        } else if ("rener".equals(cacheAd.getProvider())) {
            // adShown is set before the cast, so this branch counts as shown whatever the bean's
            // data holds.
            adShown = true;
            Object data = cacheAd.getData();
            String ecpm = cacheAd.getEcpm();
            AMRewardAd rewardAd = (AMRewardAd) data;
            // Download prompts of this ad go through the listener shared by DownloadConfirmHelper.
            rewardAd.setDownloadConfirmListener(DownloadConfirmHelper.getDownloadConfirmListener());
            rewardAd.show(activity, new AMRewardInteractionListener() {
                // Set by onReward and read in onAdClosed, which reports onAdRewarded when true and
                // onAdReady with position type 5 when false.
                public boolean rewarded = false;
                @Override
                public void onVideoComplete() { }
                @Override public void onAdError(AMError error) { }
                @Override public void onAdExposed() {
                    LogUtil.logError(TAG, "onAdExposed ");
                    AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                    adData.setAeIdTime(cacheAd.getAdStartTime());
                    adData.setEcpm(ecpm);
                    loadListener.onAdShow2(adData);
                }
                @Override public void onAdClicked() {
                    LogUtil.logError(TAG, "onAdClicked ");
                    AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                    adData.setAeIdTime(cacheAd.getAdStartTime());
                    adData.setEcpm(ecpm);
                    loadListener.onAdClick2(adData); //广告被点击
                }
                @Override
                public void onAdClosed() {
                    if (rewarded) {
                        LogUtil.logError(TAG, "onReward ");
                        AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                        adData.setAeIdTime(cacheAd.getAdStartTime());
                        adData.setEcpm(ecpm);
                        loadListener.onAdRewarded(adData);
                    } else {
                        LogUtil.logError(TAG, "onAdClosed ");
                        AdData adData = new AdData(cacheId, adPriority, cacheAd.getPosition(), cacheAd.getProvider());
                        adData.setAeIdTime(cacheAd.getAdStartTime());
                        adData.setEcpm(ecpm);
                        adData.setPositionType(5);
                        loadListener.onAdReady(adData);
                    }
                }
                @Override
                public void onReward(Map map) {
                    rewarded = true;
                }
            });
        }
        // adShown is still false when the bean held no object, the ks activity was gone or the
        // provider matched no branch; the caller is then told that nothing was shown.
        if (!adShown) {
            loadListener.onAdStatusChanged(new AdData(""), "");
        }
        // Nulling the shown id first keeps reportCachedAds from announcing this ad as still
        // available.
        adDataMap.put(cacheId, null);
        reportCachedAds(0, loadListener);
        // Fresh loads are merged into the placement cache before the shown ad is removed by id, so
        // the shown ad cannot stay cached even when it was one of the candidates.
        AdCacheManager.getInstance().mergeAds(position, bidCandidates);
        AdCacheManager.getInstance().removeAdById(position, cacheAd.getId());
    }

    /**
     * Starts one request per slot from 0 to adCount-1 at once, each with its own SDK listener;
     * answers arrive asynchronously and in any order. Each success or failure adds the slot id to
     * adDataMap and calls finishLoading, so the answer that completes the count drives
     * checkAllLoaded. Answers after that are flagged with the error code 超时返回, and non-bidding ks,
     * csj and rener ads among them go straight into the cache.
     */
    private void loadAds(ViewGroup container) {
        String[] adIds = this.adIds;
        // A fresh map restarts the completion count at zero; otherwise keys from the previous
        // round would count toward this one.
        adDataMap = new HashMap<>();
        for (int i = 0; i < adCount; i++) {
            AdListBean.ListBean listBean = adList.get(i);
            int adWidth = DensityUtils.getScreenWidth(activity);
            int adHeight = DensityUtils.getScreenHeight(activity);
            // In portrait the width becomes 16/9 of 99 percent of the screen width, using integer
            // division: 1080 by 2340 gives (int) 1069.2 = 1069, then 1069 / 9 = 118, then 118 * 16
            // = 1888. In landscape the height is used. The value is only logged.
            adWidth = adWidth < adHeight ? (int) (0.99f * adWidth) / 9 * 16 : adHeight;
            LogUtil.logError(TAG, "adWidth:" + ConvertUtils.px2dp(adWidth) + "  adHeight:0");
            String adId = adIds[i];
            AdData requestData = new AdData(adId, listBean.getPriority(), listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
            requestData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
            // Every request is announced through onAdClose2 before the SDK call, with the
            // configured ecpm and the bid type.
            loadListener.onAdClose2(requestData);
            int adPriority = listBean.getPriority();
            // Captured per iteration, so the ks, gdt and baidu callbacks compare with the count at
            // request time, while the csj and rener callbacks read adCount when they fire.
            int loadAdCount = adCount;

            if ("ks".equals(listBean.getProvider())) {
                // The ks slot id must parse as a long; a non-numeric id throws
                // NumberFormatException here, which also stops the requests of the later slots in
                // this loop.
                KsScene scene = new KsScene.Builder(Long.parseLong(adId))
                        .screenOrientation(landscape ? 1 : 2)
                        .build();
                // Only ks position types 4 and 5 are requested; any other type sends no request,
                // so that slot never adds its key to adDataMap.
                if (listBean.getPosition_type() == 4) {
                    KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int i, String s) {
                            // Errors that come after every slot is accounted for are dropped
                            // without an error report or a map entry.
                            if (isTimedOut()) return;
                            getAdDataMap().put(adId, null);
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            getLoadListener().onAdError2(adData, i + "");
                            finishLoading(loadAdCount, getLoadListener());
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                            if (list != null && !list.isEmpty()) {
                                KsFullScreenVideoAd ad = list.get(0);
                                AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                                // A success that comes after the map is full has lost its chance
                                // to be shown this round, so it is flagged with the late error
                                // code before being reported.
                                if (isTimedOut()) {
                                    adData.setErrorCode("超时返回");
                                    // Late bidding ads are reported but kept nowhere, while late
                                    // non-bidding ads are cached with their configured ecpm and
                                    // validity window and announced through onCachedAd.
                                    if (listBean.getBidding() != 2) { //竞价直接丢弃
                                        CacheAdBean cacheAdBean = createCacheBean(adPriority, listBean, ad, listBean.getEcpm());
                                        getLoadListener().onCachedAd(adData);
                                        AdCacheManager.getInstance().addAd(getPosition(), cacheAdBean);
                                    }
                                }
                                getLoadListener().onAdListLoaded(adData, list);
                                // Even a late result is written into adDataMap; that pushes the
                                // key count past adCount, so the equality test in checkAllLoaded
                                // does not fire a second time.
                                getAdDataMap().put(adId, list);
                            } else {
                                getAdDataMap().put(adId, null);
                                getLoadListener().onAdError2(new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is entry");
                            }
                            finishLoading(loadAdCount, getLoadListener());
                        }

                        @Override
                        public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {

                        }
                    });
                } else if (listBean.getPosition_type() == 5) {
                    KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                        @Override
                        public void onError(int i, String s) {
                            if (isTimedOut()) return;
                            getAdDataMap().put(adId, null);
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            getLoadListener().onAdError2(adData, i + "");
                            finishLoading(loadAdCount, getLoadListener());
                        }

                        @Override
                        public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                            if (list != null && !list.isEmpty()) {
                                KsRewardVideoAd ad = list.get(0);
                                AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider());
                                adData.setEcpm(listBean.getEcpm());
                                adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                                if (isTimedOut()) {
                                    adData.setErrorCode("超时返回");
                                    if (listBean.getBidding() != 2) { //竞价直接丢弃
                                        CacheAdBean cacheAdBean = createCacheBean(adPriority, listBean, ad, listBean.getEcpm());
                                        getLoadListener().onCachedAd(adData);
                                        AdCacheManager.getInstance().addAd(getPosition(), cacheAdBean);
                                    }
                                }
                                getLoadListener().onAdListLoaded(adData, list);
                                getAdDataMap().put(adId, list);
                            } else {
                                getAdDataMap().put(adId, null);
                                getLoadListener().onAdError2(new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is entry");
                            }
                            finishLoading(loadAdCount, getLoadListener());
                        }

                        @Override
                        public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

                        }
                    });
                }
            } else if ("gdt".equals(listBean.getProvider())) {
                // Receives the SDK object right after the load call; the receive callback reads
                // the ad back from this list and does nothing while it is still empty, so the add
                // has to happen before the SDK reports.
                final List lista = new ArrayList();

                if (listBean.getPosition_type() == 3) {
                    UnifiedInterstitialAD ad = new UnifiedInterstitialAD(activity, adId, new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                            if (lista.size() > 0) {
                                UnifiedInterstitialAD ad = (UnifiedInterstitialAD) lista.get(0);
                                AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider());
                                // Bidding slots report the SDK's live ecpm; other slots report the
                                // configured one.
                                adData.setEcpm(listBean.getBidding() == 2 ? "" + ad.getECPM() : listBean.getEcpm());
                                adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                                if (isTimedOut()) {
                                    adData.setErrorCode("超时返回");
                                    // A late bidding response has already lost: the SDK gets a
                                    // loss notice with reason 1 and the caller gets onBiddingLoss
                                    // with the request description. Late non-bidding gdt ads are
                                    // not cached.
                                    if (listBean.getBidding() == 2) {
                                        Map<String, Object> paramsMap = new HashMap<>();
                                        paramsMap.put("lossReason", 1);
                                        paramsMap.put("adnId", "2");
                                        ad.sendLossNotification(paramsMap);
                                        getLoadListener().onBiddingLoss(requestData);
                                        LogUtil.logError(TAG, "比价失败");
                                    }
                                }
                                getLoadListener().onAdListLoaded(adData, lista);
                                getAdDataMap().put(adId, lista);

                                // The round is advanced only when the ad was found in lista; a
                                // receive callback that finds lista empty leaves this slot
                                // unanswered.
                                finishLoading(loadAdCount, getLoadListener());
                            }
                        }

                        @Override
                        public void onVideoCached() {

                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            if (isTimedOut()) return;
                            getAdDataMap().put(adId, null);
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            getLoadListener().onAdError2(adData, adError.getErrorCode() + "");
                            finishLoading(loadAdCount, getLoadListener());
                        }

                        @Override
                        public void onADOpened() {

                        }

                        @Override
                        public void onADExposure() {
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            // Exposure and click of a bidding slot report the live ecpm of
                            // biddingAd when it is an interstitial, not of this object; otherwise
                            // the configured ecpm.
                            if (getBiddingObject() != null && getBiddingObject() instanceof UnifiedInterstitialAD) {
                                adData.setEcpm(listBean.getBidding() == 2 ? "" + ((UnifiedInterstitialAD) getBiddingObject()).getECPM() : listBean.getEcpm());
                            } else {
                                adData.setEcpm(listBean.getEcpm());
                            }
                            adData.setAeIdTime(getRequestTime());
                            getLoadListener().onAdShow2(adData);
                        }

                        @Override
                        public void onADClicked() {
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            if (getBiddingObject() != null && getBiddingObject() instanceof UnifiedInterstitialAD) {
                                adData.setEcpm(listBean.getBidding() == 2 ? "" + ((UnifiedInterstitialAD) getBiddingObject()).getECPM() : listBean.getEcpm());
                            } else {
                                adData.setEcpm(listBean.getEcpm());
                            }
                            getLoadListener().onAdClick2(adData);
                        }

                        @Override
                        public void onADLeftApplication() {

                        }

                        @Override
                        public void onADClosed() {
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            // The close report carries the slot's configured position type, 3 for
                            // this branch.
                            adData.setPositionType(listBean.getPosition_type());
                            getLoadListener().onCountdownFinish(adData);
                        }

                        @Override
                        public void onRenderSuccess() {
                        }

                        @Override
                        public void onRenderFail() {
                        }

                    });
                    // The object is added to lista after loadFullScreenAD is called; onADReceive
                    // reads it from lista.
                    ad.loadFullScreenAD();
                    lista.add(ad);
                } else if (listBean.getPosition_type() == 5) {
                    RewardVideoAD ad = new RewardVideoAD(activity, adId, new RewardVideoADListener() {
                        // Set by onReward and read in onADClose to choose between onAdRewarded and
                        // onAdReady with the configured position type.
                        public boolean rewarded = false;
                        @Override
                        public void onADLoad() {
                            if (lista.size() > 0) {
                                RewardVideoAD ad = (RewardVideoAD) lista.get(0);
                                AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider());
                                adData.setEcpm(listBean.getBidding() == 2 ? "" + ad.getECPM() : listBean.getEcpm());
                                adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                                if (isTimedOut()) {
                                    adData.setErrorCode("超时返回");
                                    if (listBean.getBidding() == 2) {
                                        Map<String, Object> paramsMap = new HashMap<>();
                                        paramsMap.put("lossReason", 1);
                                        paramsMap.put("adnId", "2");
                                        ad.sendLossNotification(paramsMap);
                                        getLoadListener().onBiddingLoss(requestData);
                                        LogUtil.logError(TAG, "比价失败");
                                    }
                                }
                                getLoadListener().onAdListLoaded(adData, lista);
                                getAdDataMap().put(adId, lista);
                                finishLoading(loadAdCount, getLoadListener());
                            }
                        }

                        @Override
                        public void onVideoCached() {
                        }

                        @Override
                        public void onADShow() {
                        }

                        @Override
                        public void onADExpose() {
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            if (getBiddingObject() != null && getBiddingObject() instanceof RewardVideoAD) {
                                adData.setEcpm(listBean.getBidding() == 2 ? "" + ((RewardVideoAD) getBiddingObject()).getECPM() : listBean.getEcpm());
                            } else {
                                adData.setEcpm(listBean.getEcpm());
                            }
                            adData.setAeIdTime(getRequestTime());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            getLoadListener().onAdShow2(adData); //广告曝光
                        }

                        @Override
                        public void onReward(Map<String, Object> map) {
                            rewarded = true;
                        }

                        @Override
                        public void onADClick() {
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            if (getBiddingObject() != null && getBiddingObject() instanceof RewardVideoAD) {
                                adData.setEcpm(listBean.getBidding() == 2 ? "" + ((RewardVideoAD) getBiddingObject()).getECPM() : listBean.getEcpm());
                            } else {
                                adData.setEcpm(listBean.getEcpm());
                            }
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            getLoadListener().onAdClick2(adData); //广告被点击
                        }

                        @Override
                        public void onVideoComplete() {
                        }

                        @Override
                        public void onADClose() {
                            // Reward and no-reward closes both compute the ecpm the same way as
                            // exposure and click, from biddingAd for bidding slots.
                            if (rewarded) {
                                AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                                if (getBiddingObject() != null && getBiddingObject() instanceof RewardVideoAD) {
                                    adData.setEcpm(listBean.getBidding() == 2 ? "" + ((RewardVideoAD) getBiddingObject()).getECPM() : listBean.getEcpm());
                                } else {
                                    adData.setEcpm(listBean.getEcpm());
                                }
                                adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                                getLoadListener().onAdRewarded(adData);
                            } else {
                                AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                                adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                                adData.setPositionType(listBean.getPosition_type());
                                getLoadListener().onAdReady(adData);
                            }
                        }

                        @Override
                        public void onError(AdError adError) {
                            if (isTimedOut()) return;
                            getAdDataMap().put(adId, null);
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            getLoadListener().onAdError2(adData, adError.getErrorCode() + "");
                             finishLoading(loadAdCount, getLoadListener());
                        }

                    });
                    ad.loadAD();
                    lista.add(ad);
                }
            } else if ("csj-m".equals(listBean.getProvider()) || "csj".equals(listBean.getProvider())) {
                // A new TTAdNative is created per slot from the shared manager of
                // AdSdkInitializer, bound to the current activity.
                TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                int orientation = landscape ? 1 : 2;
                // Orientation follows the landscape flag, 1 when set and 2 otherwise, the same
                // mapping as the ks scene above.
                if (listBean.getPosition_type() == 3) { //全屏
                    AdSlot adSlot = new AdSlot.Builder().setCodeId(adId).setOrientation(orientation)
                            .setMediationAdSlot(new MediationAdSlot.Builder().setVolume(0.7f).build()).build();
                    mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            if (isTimedOut()) return;
                            getAdDataMap().put(adId, null);
                            getLoadListener().onAdError2(new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                            finishLoading(getAdCount(), getLoadListener());
                        }

                        // A plain load is ignored; the slot reports only when
                        // onFullScreenVideoCached delivers the ad with its material ready.
                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        }

                        @Override
                        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                            List list = new ArrayList<>();
                            list.add(ad);
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            if (isTimedOut()) {
                                adData.setErrorCode("超时返回");
                                if (listBean.getBidding() != 2) { //竞价直接丢弃
                                    CacheAdBean cacheAdBean = createCacheBean(adPriority, listBean, ad, listBean.getEcpm());
                                    getLoadListener().onCachedAd(adData);
                                    AdCacheManager.getInstance().addAd(getPosition(), cacheAdBean);
                                }
                            }
                            getLoadListener().onAdListLoaded(adData, list);
                            getAdDataMap().put(adId, list);
                            finishLoading(getAdCount(), getLoadListener());
                        }

                        @Override
                        public void onFullScreenVideoCached() {
                        }
                    });
                } else if (listBean.getPosition_type() == 5) {
                    // Reward slots always ask for orientation 2, whatever the landscape flag says,
                    // unlike the full-screen branch above.
                    AdSlot adSlot = new AdSlot.Builder().setCodeId(adId).setOrientation(2).build();
                    mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            if (isTimedOut()) return;
                            getAdDataMap().put(adId, null);
                            getLoadListener().onAdError2(new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                            finishLoading(getAdCount(), getLoadListener());
                        }

                        @Override
                        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                            List list = new ArrayList<>();
                            list.add(ad);
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            if (isTimedOut()) {
                                adData.setErrorCode("超时返回");
                                if (listBean.getBidding() != 2) { //竞价直接丢弃
                                    CacheAdBean cacheAdBean = createCacheBean(adPriority, listBean, ad, listBean.getEcpm());
                                    getLoadListener().onCachedAd(adData);
                                    AdCacheManager.getInstance().addAd(getPosition(), cacheAdBean);
                                }
                            }
                            getLoadListener().onAdListLoaded(adData, list);
                            getAdDataMap().put(adId, list);
                            finishLoading(getAdCount(), getLoadListener());
                        }

                        @Override
                        public void onRewardVideoCached() {
                        }

                        @Override
                        public void onRewardVideoCached(TTRewardVideoAd ad) {
                        }
                    });
                }
            } else if ("rener".equals(listBean.getProvider())){
                // The device hash from DmpReporter is sent as the reward user id.
                String userId = DmpReporter.getDeviceHash();
                AMRewardAdConfig rewardConfig = new AMRewardAdConfig();
                rewardConfig.setUserID(userId);
                // One ad per request, with the video settings from buildVideoConfigs and no
                // server-side bid token.
                AMAdLoadSlot amLoadSlot = new AMAdLoadSlot.Builder()
                        .setSlotId(adId)
                        .setVideoConfig(buildVideoConfigs())
                        .setRewardConfig(rewardConfig)
                        .setAdCount(1)
                        .setSSBidToken(null)
                        .build();
                final AMAdLoader rewardLoader = AMSdk.makeAdLoader(amLoadSlot);
                // With a null loader no request is sent and this slot never adds its key, so the
                // round then closes only through padWithPlaceholders.
                if(rewardLoader != null){
                    rewardLoader.loadRewardAd(activity, new AMRewardAdListener() {
                        @Override
                        public void onAdLoadFail(AMError error) {
                            if(isTimedOut()) return;
                            getAdDataMap().put(adId, null);
                            AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                            getLoadListener().onAdError2(adData, error.code + "");
                            finishLoading(getAdCount(), getLoadListener());
                        }
                        @Override
                        public void onAdLoaded(List<AMRewardAd> materialList) {
                            // An empty or null material list neither writes the map nor advances
                            // the round.
                            if (materialList != null && materialList.size() > 0) {
                                AMRewardAd ad = materialList.get(0);
                                AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                                if (isTimedOut()) {
                                    adData.setErrorCode("超时返回");
                                    if (listBean.getBidding() != 2) { //竞价直接丢弃
                                        CacheAdBean cacheAdBean = createCacheBean(adPriority, listBean, ad, listBean.getEcpm());
                                        getLoadListener().onCachedAd(adData);
                                        AdCacheManager.getInstance().addAd(getPosition(), cacheAdBean);
                                    }
                                }
                                getLoadListener().onAdListLoaded(adData, materialList);
                                getAdDataMap().put(adId, materialList);
                                finishLoading(getAdCount(), getLoadListener());
                            }
                        }
                        @Override
                        public void onAdVideoCached() {

                        }
                    });
                }


            }else if ("baidu".equals(listBean.getProvider())) {

                RewardVideoAd ad = new RewardVideoAd(activity, adId, new RewardVideoAd.RewardVideoAdListener() {
                    public boolean rewarded = false;

                    @Override
                    public void onAdShow() {
                        AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                        adData.setAeIdTime(getRequestTime());
                        adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                        getLoadListener().onAdShow2(adData); //广告曝光
                    }

                    @Override
                    public void onAdLoaded() {//广告加载回调
                        List<RewardVideoAd> materialList = new ArrayList<>();
                        // The object was put into pendingAds under the slot id right after load();
                        // removing it here fetches it and clears the entry. If this callback came
                        // before that put, the list holds null.
                        materialList.add((RewardVideoAd) pendingAds.remove(adId));

                        AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                        adData.setAeIdTime(getRequestTime());
                        getAdDataMap().put(adId, materialList);
                        // Late baidu ads are neither dropped nor cached, only flagged with the
                        // late error code.
                        if (isTimedOut()) {
                            adData.setErrorCode("超时返回");
                        }
                        getLoadListener().onAdListLoaded(adData, materialList);
                        finishLoading(loadAdCount, getLoadListener());
                    }

                    //广告点击事件
                    @Override
                    public void onAdClick() {
                        AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                        adData.setAeIdTime(getRequestTime());
                        adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                        getLoadListener().onAdClick2(adData); //广告被点击
                    }

                    @Override
                    public void onAdClose(float playScale) {
                        AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                        adData.setAeIdTime(getRequestTime());
                        adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                        if (rewarded) {
                            getLoadListener().onAdRewarded(adData);
                        } else {
                            getLoadListener().onAdReady(adData);
                        }
                    }

                    @Override
                    public void onAdFailed(String reason) {//广告错误回调
                        if (isTimedOut()) return;
                        LogUtil.logError("RewardVideoAdListener", reason);
                        getAdDataMap().put(adId, null);
                        AdData adData = new AdData(adId, adPriority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                        adData.setAeIdTime(getRequestTime());
                        getLoadListener().onAdError2(adData, reason);
                        finishLoading(loadAdCount, getLoadListener());
                    }

                    @Override
                    public void playCompletion() {
                    }

                    @Override
                    public void onVideoDownloadSuccess() {

                    }

                    @Override
                    public void onVideoDownloadFailed() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify) {
                        rewarded = true;
                    }

                    @Override
                    public void onAdSkip(float playScale) {

                    }

                });
                ad.setAppSid("YOUR_BAIDU_APP_SID");
                ad.load();
                // Stored after load() is called so onAdLoaded can find the object by slot id.
                pendingAds.put(adId, ad);
                
            } else {
                // Once the count is full an unknown provider reports nothing; the return leaves
                // loadAds entirely, so the slots after it in the loop are not requested.
                if (isCacheFull()) return;
                loadListener.onAdError2(new AdData(adId,adPriority,listBean.getPosition(), listBean.getProvider()),"unknown provider");
                adDataMap.put(adId, null);
                //广告加载失败
                checkAllLoaded(loadAdCount, loadListener);
            }
        }
    }

    /**
     * True once adDataMap holds at least adCount keys, from real answers or from placeholders:
     * with adCount 3 and ids A and B answered it is false, and after C or one placeholder it is
     * true.
     */
    private boolean isCacheFull() {
        return adDataMap.keySet().size() >= adCount;
    }

    /**
     * Packs a loaded ad and its slot configuration into a CacheAdBean. The priority comes from the
     * configuration, while the index field takes the adPriority argument, which selectBestBid
     * passes as the slot position.
     */
    private CacheAdBean createCacheBean(int adPriority, AdListBean.ListBean listBean, Object o, String ecpm) {
        CacheAdBean cacheAdBean = new CacheAdBean();
        cacheAdBean.setData(o);
        cacheAdBean.setId(listBean.getAd_id());
        cacheAdBean.setEcpm(ecpm);
        cacheAdBean.setAdPriority(listBean.getPriority());
        cacheAdBean.setIndex(adPriority);
        cacheAdBean.setBidding(listBean.getBidding());
        cacheAdBean.setPosition(listBean.getPosition());
        cacheAdBean.setProvider(listBean.getProvider());
        // The round's request time travels with the bean, so later exposure reports of a cached ad
        // carry the time it was requested.
        cacheAdBean.setAdStartTime(requestTime);
        //缓存类型
        cacheAdBean.setRendering_type(listBean.getRendering_type());
        //缓存宽度
        cacheAdBean.setAdWidth(ScreenUtils.getScreenWidth());
        //缓存时效 单位分钟
        int materiel_valid_time = listBean.getMateriel_valid_time();
        // Validity is minutes from the configuration turned into an absolute deadline in long
        // arithmetic: 30 minutes gives now + 30 * 60 * 1000 = now + 1,800,000 ms, and 0 makes the
        // bean expire at once.
        cacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
        return cacheAdBean;
    }

    /**
     * There is no clock behind this: a slot counts as late when it answers after adDataMap already
     * holds adCount keys, from real answers or from padWithPlaceholders.
     */
    private boolean isTimedOut() {
        return isCacheFull();
    }

    /**
     * Accessors used by the anonymous SDK listeners; they read the fields when a callback fires,
     * so a later load() that swaps adDataMap or loadListener changes where an older callback
     * writes.
     */
    private Map getAdDataMap() {
        return adDataMap;
    }

    private RewardAdProvider.RewardAdListener getLoadListener() {
        return loadListener;
    }

    private String getPosition() {
        return position;
    }

    /**
     * Thin wrapper; every load callback in loadAds reaches checkAllLoaded through here with its
     * captured or current count.
     */
    private void finishLoading(int count, RewardAdProvider.RewardAdListener listener) {
        checkAllLoaded(count, listener);
    }

    private Object getBiddingObject() {
        return biddingAd;
    }

    private long getRequestTime() {
        return requestTime;
    }

    private int getAdCount() {
        return adCount;
    }

    /**
     * Walks bidCandidates, dropping gdt and baidu entries in place through the iterator, and
     * announces through onCachedAd each remaining candidate whose id still maps to a loaded list.
     * The first argument is not read.
     */
    private void reportCachedAds(int i, final RewardAdProvider.RewardAdListener loadListener) {
        Iterator<CacheAdBean> iterator = bidCandidates.iterator();
        while (iterator.hasNext()) {
            CacheAdBean cAdBean = iterator.next();
            // gdt and baidu entries are removed so they never reach the placement cache through
            // mergeAds.
            if ("gdt".equals(cAdBean.getProvider()) || "baidu".equals(cAdBean.getProvider())) {
                iterator.remove();
                continue;
            }
            // Ids mapped to null are skipped, including the ad just shown, which showCachedAd
            // nulls before calling this.
            if (adDataMap.get(cAdBean.getId()) != null) {
                loadListener.onCachedAd(new AdData(cAdBean.getId(), cAdBean.getAdPriority(), cAdBean.getPosition(), cAdBean.getProvider(), cAdBean.getEcpm()));
            }
        }
    }

    /**
     * Moves a single ad fetched by loadAdAt into cacheList at its slot index and announces it
     * through onCachedAd; only ks and csj ads are stored, but the cache is written back to
     * AdCacheManager for every provider.
     */
    private void notifyAdAt(int i, RewardAdProvider.RewardAdListener loadListener) {
        // An index past the last slot id changes nothing, not even the cache write.
        if (i > adIds.length - 1) {
            return;
        }
        AdListBean.ListBean listBean = adList.get(i);
        String adId = adIds[i];
        // gdt slots are never cached this way; loadAdAt does not request them either.
        if (!"gdt".equals(listBean.getProvider())) {
            if ("ks".equals(listBean.getProvider())) {
                List list = (List) adDataMap.get(adId);
                if (list != null && list.size() > 0) {
                    Object data = list.get(0);
                    if (data instanceof KsFullScreenVideoAd) {
                        KsFullScreenVideoAd ksFullScreenVideoAd = (KsFullScreenVideoAd) data;
                        ksFullScreenVideoAd.getECPM();
                    } else if (data instanceof KsRewardVideoAd) {
                        KsRewardVideoAd ksRewardVideoAd = (KsRewardVideoAd) data;
                        ksRewardVideoAd.getECPM();
                    }
                    CacheAdBean cacheAdBean = new CacheAdBean();
                    cacheAdBean.setData(list.get(0));
                    cacheAdBean.setId(adId);
                    cacheAdBean.setAdPriority(listBean.getPriority());
                    cacheAdBean.setIndex(i);
                    cacheAdBean.setEcpm(listBean.getEcpm());
                    cacheAdBean.setPosition(listBean.getPosition());
                    cacheAdBean.setProvider(listBean.getProvider());
                    cacheAdBean.setAdStartTime(requestTime);
                    int materiel_valid_time = listBean.getMateriel_valid_time();
                    cacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                    // loadAdAt grows cacheList to at least index + 1 before requesting, so this
                    // set stays in range.
                    cacheList.set(i, cacheAdBean);
                    AdData adData = new AdData(adId, i, listBean.getPosition(), listBean.getProvider());
                    adData.setEcpm(listBean.getEcpm());
                    loadListener.onCachedAd(adData);
                }
            } else if ("csj".equals(listBean.getProvider()) || "csj-m".equals(listBean.getProvider())) {
                List list = (List) adDataMap.get(adId);
                if (list != null && list.size() > 0) {
                    Object data = list.get(0);
                    CacheAdBean cacheAdBean = new CacheAdBean();
                    cacheAdBean.setData(data);
                    cacheAdBean.setId(adId);
                    cacheAdBean.setEcpm(listBean.getEcpm());
                    cacheAdBean.setAdPriority(listBean.getPriority());
                    cacheAdBean.setIndex(i);
                    cacheAdBean.setPosition(listBean.getPosition());
                    cacheAdBean.setProvider(listBean.getProvider());
                    cacheAdBean.setAdStartTime(requestTime);
                    // csj beans record the activity's content width, whereas createCacheBean
                    // records the full screen width.
                    cacheAdBean.setAdWidth((int) DensityUtils.getContentWidth(activity));
                    int materiel_valid_time = listBean.getMateriel_valid_time();
                    cacheAdBean.setValidTime(System.currentTimeMillis() + materiel_valid_time * 60L * 1000L);
                    cacheList.set(i, cacheAdBean);
                    AdData adData = new AdData(adId, i, listBean.getPosition(), listBean.getProvider());
                    adData.setEcpm(listBean.getEcpm());
                    loadListener.onCachedAd(adData);
                }
            }
        }
        // The whole list is written back under the placement key, including null positions.
        AdCacheManager.getInstance().putAds(position, cacheList);
    }

    /**
     * 找出缓存中未过期且ecpm最高的广告下标，过期的广告会被清除
     */
    private int findBestCacheIndex(RewardAdProvider.RewardAdListener loadListener) {
        // Starts at -2 so any integer ecpm of -1 or more can win, and ties keep the earlier index
        // because the test is strict. Example: valid ecpms "80", "abc" and "120" give index 2 and
        // set winnerId to that bean's id, with the non-integer entry ignored; expired entries go
        // to onAdSkip2 and are nulled in place first.
        int bestEcpm = -2;
        int bestIndex = -1;
        for (int i = 0; i < cacheList.size(); i++) {
            CacheAdBean adBean = cacheList.get(i);
            if (adBean != null) {
                long time = adBean.getValidTime();
                if (System.currentTimeMillis() >= time) {
                    AdData adData = new AdData(adBean.getId(), adBean.getAdPriority(), adBean.getPosition(), adBean.getProvider());
                    adData.setAeIdTime(adBean.getAdStartTime());
                    adData.setEcpm(adBean.getEcpm());
                    loadListener.onAdSkip2(adData);
                    cacheList.set(i, null);
                } else {
                    String id = adBean.getId();
                    if (MediaUtils.isInt(adBean.getEcpm())) {
                        int ecpm = Integer.parseInt(adBean.getEcpm());
                        if (ecpm > bestEcpm) {
                            winnerId = id;
                            bestIndex = i;
                            bestEcpm = ecpm;
                        }
                    }
                }
            }
        }
        return bestIndex;
    }

    /**
     * Picks the fresh ad with the highest ecpm among the requested slots that loaded. Bidding gdt
     * slots compete with the SDK's live ecpm and also set biddingAd; other slots compete with
     * their configured ecpm only when it is an integer string. Every non-gdt success is added to
     * bidCandidates, so calling this twice in one round adds the same slots again. Example:
     * configured 200 and 300 against a bidding gdt ad at 250 returns the 300 slot; ties keep the
     * earlier slot.
     */
    private CacheAdBean selectBestBid() {
        CacheAdBean bestBid = null;
        int bestEcpm = -2;
        for (int i = 0; i < adCount; i++) {
            AdListBean.ListBean listBean = adList.get(i);
            String string = listBean.getAd_id();
            List list = (List) adDataMap.get(string);
            if (list != null && list.size() > 0) {
                if ("gdt".equals(listBean.getProvider())) {
                    Object ad = list.get(0);
                    CacheAdBean cacheAdBean = createCacheBean(i, listBean, ad, listBean.getEcpm());
                    if (listBean.getBidding() == 2) {
                        // biddingAd is set whether or not this ad wins the comparison, so with
                        // several bidding gdt slots it ends up holding the last one that loaded.
                        biddingAd = ad;
                        if (ad instanceof UnifiedInterstitialAD) {
                            UnifiedInterstitialAD ecpmAd = (UnifiedInterstitialAD) ad;
                            if (ecpmAd.getECPM() > bestEcpm) {
                                bestBid = cacheAdBean;
                                bestEcpm = ecpmAd.getECPM();
                                // Only the interstitial bean gets its ecpm replaced by the live
                                // price; a reward bean keeps the configured string.
                                cacheAdBean.setEcpm(bestEcpm + "");
                            }
                        } else if (ad instanceof RewardVideoAD) {
                            RewardVideoAD rewardVideoAD = (RewardVideoAD) ad;
                            if (rewardVideoAD.getECPM() > bestEcpm) {
                                bestBid = cacheAdBean;
                                bestEcpm = rewardVideoAD.getECPM();
                            }
                        }
                    }else if(!MediaUtils.isInt(listBean.getEcpm())) {
                        continue;
                    } else if (Integer.parseInt(listBean.getEcpm()) > bestEcpm) {
                        bestBid = cacheAdBean;
                        bestEcpm = Integer.parseInt(listBean.getEcpm());
                    }
                }else {
                    CacheAdBean cacheAdBean = createCacheBean(i, listBean, list.get(0), listBean.getEcpm());
                    // A non-integer ecpm never wins, but the slot is still added to the cache
                    // candidates below.
                    if (MediaUtils.isInt(listBean.getEcpm()) && Integer.parseInt(listBean.getEcpm()) > bestEcpm) {
                        bestBid = cacheAdBean;
                        bestEcpm = Integer.parseInt(listBean.getEcpm());
                    }
                    //加载完成的预拉取广告缓存
                    bidCandidates.add(cacheAdBean);
                }
            }
        }
        return bestBid;
    }

    /**
     * Builds the video settings sent with every rener request in loadAds.
     */
    private AMVideoConfigs buildVideoConfigs() {
        AMVideoConfigs.Builder videoConfigsBuilder = new AMVideoConfigs.Builder();
        // 视频播放器静音播放
        videoConfigsBuilder.setAutoPlayMuted(true);
        // 视频播放策略设置
        videoConfigsBuilder.setAutoPlayPolicy(1);
        // 视频详情页打开按钮
        videoConfigsBuilder.setEnableDetailPage(true);
        // 视频详情页静音开关
        videoConfigsBuilder.setDetailPageMuted(true);
        // 视频用户控制显示
        videoConfigsBuilder.setEnableUserControl(true);
        // 播放器需要封面图
        videoConfigsBuilder.setNeedCoverImage(true);
        // 播放器是否需要进度条
        videoConfigsBuilder.setNeedProgressBar(true);
        return videoConfigsBuilder.build();
    }

    /**
     * 处理加载状态
     */
    private void checkAllLoaded(final int mAdCount, final RewardAdProvider.RewardAdListener loadListener) {
        // Equality, not at-least, makes this run at most once per round: the answer that brings
        // the key count to exactly mAdCount triggers it, and later puts only raise the count. With
        // mAdCount 0 it runs while the map is still empty.
        if (adDataMap.keySet().size() == mAdCount) {  // 全部返回后处理
            // Slots still missing here were covered only by placeholder keys, so each is reported
            // to the caller as a late error.
            for (int i = 0; i < adCount; i++) {
                String adId = adIds[i];
                LogUtil.logError(TAG, "timeOut id:" + adId);
                AdListBean.ListBean listBean = adList.get(i);
                if (!adDataMap.containsKey(adId)) {
                    AdData adData = new AdData(adId, listBean.getPriority(), listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                    adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                    loadListener.onAdError2(adData, "超时返回");
                }
            }
            // If an ad is already on screen or there is no container, nothing is shown and only
            // the cache bookkeeping runs.
            if (adShown || container == null) {
                // An empty candidate list means selectBestBid has not run this round; calling it
                // fills the candidates and biddingAd without showing anything.
                if (bidCandidates.isEmpty()) selectBestBid();
                reportCachedAds(0, loadListener);
                AdCacheManager.getInstance().mergeAds(position, bidCandidates); //预拉取缓存
                if (!adShown) {
                    // No ad was shown because there is no container, so the caller gets the
                    // empty-round report with id "id" and priority -1.
                    loadListener.onAdStatusChanged(new AdData("id", -1, "", ""), "");
                }
            } else {
                // From here on something is shown whenever a fresh ad or a cached ad exists.
                CacheAdBean bestBid = selectBestBid();
                // No fresh ad qualified: the cached ad is shown if load found one, otherwise the
                // caller is told the round is empty.
                if (bestBid == null) {
                    if (bestCache != null) {
                        showCachedAd(bestCache);  //显示缓存信息的广告
                    } else {
                        loadListener.onAdStatusChanged(new AdData(""), ""); //数据上报
                    }
                } else {
                    // Only a bidding winner is weighed against the cached ad; load already cut the
                    // list so that every requested non-bidding slot with an integer ecpm is priced
                    // above the cached one.
                    if (bestBid.getBidding() == 2) {
                        //跟临时缓存的广告进行比较
                        if (bestCache != null && biddingAd != null) {
                            int bidEcpm = 0;
                            // A cached ecpm that is not an integer string never beats the bid.
                            int cacheEcpm = MediaUtils.isInt(bestCache.getEcpm()) ? Integer.parseInt(bestCache.getEcpm()) : Integer.MIN_VALUE;
                            if (biddingAd instanceof RewardVideoAD) {
                                RewardVideoAD ecpmAd = (RewardVideoAD) biddingAd;
                                bidEcpm = ecpmAd.getECPM();
                            } else if (biddingAd instanceof UnifiedInterstitialAD) {
                                UnifiedInterstitialAD ecpmAd = (UnifiedInterstitialAD) biddingAd;
                                bidEcpm = ecpmAd.getECPM();
                            }
                            // Example: a bid at 150 against a cache at 120 shows the bid and sends
                            // it a win notice; 100 against 120 shows the cached ad and sends the
                            // bidder a loss notice from showCachedAd. Equal prices favour the
                            // cached ad.
                            if (bidEcpm > cacheEcpm) {  //竞价广告出价更高
                                showCachedAd(bestBid);
                            } else {
                                showCachedAd(bestCache);  //显示缓存的广告
                            }
                        } else {
                            // With no cached ad or no bidding object there is nothing to weigh, so
                            // the bid is shown.
                            showCachedAd(bestBid);
                        }
                    } else {
                        // A non-bidding winner is shown directly because of the cut made in load.
                        showCachedAd(bestBid);
                    }
                }
            }
        }
    }

    //服务器返回获取广告列表
    public void setAdList(List<AdListBean.ListBean> adList) {
        // An empty or null list falls back to a single gdt reward slot with a 60-minute validity,
        // and adIds is set to that same single id so both stay the same size.
        if (adList == null || adList.size() <= 0) {
            this.adList = new ArrayList<>();
            AdListBean.ListBean listBean = new AdListBean.ListBean();
            listBean.setProvider("gdt");
            listBean.setPosition(position);
            listBean.setAd_id("4046180340186456");
            listBean.setPosition_type(5);
            listBean.setMateriel_valid_time(60);
            // adIds is rebuilt to the new list's length, which load then uses as adCount.
            adIds = new String[]{"4046180340186456"};
            this.adList.add(listBean);
        } else {
            adIds = new String[adList.size()];
            this.adList = adList;
            for (int i = 0; i < adList.size(); i++) {
                AdListBean.ListBean adBean = adList.get(i);
                //查找参与竞价的广告
                if (adBean.getBidding() == 2) {
                    // With several bidding entries the last one is kept.
                    biddingBean = adBean;
                }
                adIds[i] = adList.get(i).getAd_id();
            }
        }
    }

    /**
     * The request start time copied into cache beans and exposure reports as AeIdTime; set it
     * before load so the timestamps belong to the new round.
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setPosition(String positionId) {
        this.position = positionId;
    }

    /**
     * Drives the ks scene orientation and the csj full-screen orientation in loadAds (1 when set,
     * else 2) and the inverted showLandscape flag of ks playback.
     */
    public void setLandscape(boolean isH5) {
        this.landscape = isH5;
    }

    /**
     * 把没有返回的广告补上占位，以保证至少会有一次回调操作
     */
    public void padWithPlaceholders() {
        //一条数据都没有加载,直接告知上层加载失败
        if (adDataMap.keySet().size() == 0 && adCount == 0) {
            // Nothing was requested and nothing answered, so the caller learns at once that no ad
            // is coming.
            if (loadListener != null) {
                loadListener.onAdStatusChanged(new AdData(""), "");
            }
        } else if (adDataMap.keySet().size() != adCount && loadListener != null) {
            // Does nothing once an ad is on screen or in the cache-only mode of loadCacheOnly.
            if (adShown || timedOut) return;
            while (adDataMap.keySet().size() < adCount) {
                // Placeholder keys are random numbers from 0 to 99 as strings; a repeated key does
                // not grow the map, so the loop draws again until the count reaches adCount, for
                // example two more distinct keys when two of four slots have answered.
                String s = "" + new Random().nextInt(100);
                adDataMap.put(s, null);
            }
            //汇报缓存
            checkAllLoaded(adCount, loadListener);
        }
    }

    /**
     * Releases the native ad data and both render helpers if present; pending SDK requests and the
     * shared countdown are left as they are.
     */
    public void destroy() {
        if (nativeAdData != null) nativeAdData.destroy();
        if (renderHelper != null) renderHelper.release();
        if (adHelper != null) adHelper.reset();
    }

    /**
     * Starts a round: it resets the per-round fields, prunes the placement cache and picks the
     * first unexpired cached ad, may cut adCount so that only slots able to outbid that ad are
     * requested, and then calls loadAds. The positionId argument is not read; the cache key comes
     * from setPosition.
     */
    public void load(String positionId, ViewGroup container, RewardAdProvider.RewardAdListener loadListener) {
        this.loadListener = loadListener;
        if (nativeAdData != null) {
            nativeAdData.destroy();
            nativeAdData = null;
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        // Cleared per round so loadAdAt, selectBestBid and checkAllLoaded do not act on the
        // previous round's winner, bid or cached rival.
        this.winnerId = "";
        this.biddingAd = null;
        this.bestCache = null;
        this.container = container;
        this.bidCandidates = new ArrayList<>();
        //初始化缓存
        cacheList = AdCacheManager.getInstance().getAds(position);
        // A placement with nothing cached yet starts from an empty list.
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        LogUtil.logError(TAG, "adpos:preroll-full--halfScreenAdIds.length" + adIds.length);

        // Every configured slot is requested unless the cut below lowers this count.
        adCount = adIds.length;
        adShown = false;
        cacheList = MediaUtils.wrapAdList(adIds, cacheList);
        //找出匹配优先级别的广告
        for (int i = 0; i < cacheList.size(); i++) {
            CacheAdBean adBean = cacheList.get(i);
            if (adBean != null) {
                long time = adBean.getValidTime();
                // The scan stops at the first unexpired entry; expired entries before it are
                // reported through onAdSkip2 and cleared, and entries after it are left untouched.
                if (System.currentTimeMillis() < time) {
                    bestCache = adBean;
                    break;
                } else {  //超时广告  需要更新缓存区域
                    //返回过期
                    AdData adData = new AdData(adBean.getId(), adBean.getAdPriority(), adBean.getPosition(), adBean.getProvider());
                    adData.setEcpm(adBean.getEcpm());
                    adData.setAeIdTime(adBean.getAdStartTime());
                    loadListener.onAdSkip2(adData);
                    cacheList.set(i, null);
                }
            }
        }
        //更新缓存
        AdCacheManager.getInstance().putAds(position, cacheList);

        // Cuts the request list at the first non-bidding slot whose integer ecpm does not beat the
        // cached ad: with slots at 500, 300 and 100 and a cached 300, adCount becomes 1 and only
        // the 500 slot is requested. Bidding slots and slots with non-integer ecpms are stepped
        // over but still fall inside the cut.
        if (bestCache != null && MediaUtils.isInt(bestCache.getEcpm())) { //修正广告的请求数目
            // Only a cached ecpm that is a plain integer string sets the cut.
            int cacheEcpm = Integer.parseInt(bestCache.getEcpm());
            for (int i = 0; i < adList.size(); i++) {
                AdListBean.ListBean listBean = adList.get(i);
                // Bidding slots are priced only after they load, so they never decide the cut.
                if (listBean.getBidding() == 2) continue;    //去除参与竞价的广告
                if (!MediaUtils.isInt(listBean.getEcpm())) continue;
                int ecpm = Integer.parseInt(listBean.getEcpm());
                if (ecpm <= cacheEcpm) {
                    // The slot at index i and every later slot are dropped; index i itself equals
                    // the number of slots kept.
                    adCount = i;
                    break;
                }
            }
        }

        // With nothing to request the decision runs at once, before loadAds replaces adDataMap and
        // requests nothing.
        if (adCount == 0) {
            checkAllLoaded(adCount, loadListener);
        }
        //发起广告请求
        loadAds(container);
    }

    /**
     * Pauses native video playback and both render helpers, and cancels the shared countdown,
     * remembering that it was running so resume can start it again.
     */
    public void pause() {
        if (nativeAdData != null && nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            nativeAdData.pauseVideo();
        }
        if (renderHelper != null) renderHelper.pause6();
        if (renderHelper != null) renderHelper.pause6();
        if (adHelper != null) adHelper.pause();
        // disposePaused is set only if the countdown was still live.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            disposePaused = true;
        }
    }

    /**
     * Refills the placement cache without showing anything: timedOut switches padWithPlaceholders
     * off, a fresh adDataMap restarts the count, and loadAdAt walks the list from slot 0 one
     * request at a time.
     */
    public void loadCacheOnly(RewardAdProvider.RewardAdListener loadListener) {
        this.loadListener = loadListener;
        timedOut = true;
        cacheList = AdCacheManager.getInstance().getAds(position);
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        adDataMap = new HashMap<>();
        loadAdAt(0);
    }

    public void resume() {
        if (renderHelper != null) renderHelper.resume6();
        if (adHelper != null) adHelper.resume();
        if (timerDisposable != null && disposePaused) {
            // Starts a full new 5-second countdown, not the time left at pause; when it fires on
            // the main thread the caller gets onCountdownFinish with an empty AdData.
            timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            LogUtil.logError(TAG, "pauseDispose");
                            loadListener.onCountdownFinish(new AdData(""));
                        }
                    });
            disposePaused = false;
        }
    }

    /**
     * 依次加载未缓存的非竞价广告
     *
     * @param index
     */
    private void loadAdAt(int index) {
        // Past the last slot the walk ends, and the caller gets the status report with id "2"
        // unless an ad is on screen.
        if (index >= adList.size()) {
            if (!adShown)
                loadListener.onAdStatusChanged(new AdData("2"), "");  //广告数据上报
            return;
        }
        AdListBean.ListBean listBean = adList.get(index);
        // Grows the cache by one position when the slot list is longer than the cache, so the get
        // below and the set in notifyAdAt stay in range.
        if (index >= cacheList.size()) cacheList.add(null);       //广告数目变化时缓存扩容
        CacheAdBean cacheBean = cacheList.get(index);
        //缓存池中有该位置未过期的广告，不再获取
        if (cacheBean != null) {
            long time = cacheBean.getValidTime();
            // An unexpired cached ad at this index ends the whole walk, not just this step, and
            // sends no status report.
            if (System.currentTimeMillis() < time) {
                return;
            }
        }
        // Bidding slots are priced only in a live round, so the walk skips them.
        if (listBean.getBidding() == 2) { //竞价广告 跳过
            loadAdAt(index + 1);
            return;
        }
        String id = adIds[index];
        // The slot already chosen by findBestCacheIndex is skipped.
        if (id.equals(winnerId)) { //已选中的广告 跳过
            loadAdAt(index + 1);
            return;
        }
        int adWidth = DensityUtils.getScreenWidth(activity);
        int adHeight = DensityUtils.getScreenHeight(activity);
        adWidth = adWidth < adHeight ? (int) (0.99f * adWidth) / 9 * 16 : adHeight;
        LogUtil.logError(TAG, "adWidth:" + ConvertUtils.px2dp(adWidth) + "  adHeight:0");
        loadListener.onAdClose2(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()));
        if ("ks".equals(listBean.getProvider())) {
            // The ks orientation follows the activity's requested orientation, 1 when it is the
            // portrait constant and 2 otherwise, instead of the landscape flag.
            KsScene scene = new KsScene.Builder(Long.parseLong(id)).screenOrientation(activity.getRequestedOrientation() == 1 ? 1 : 2).build();
            if (listBean.getPosition_type() == 4) { //全屏
                KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        loadListener.onAdError2(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), i + "");
                        loadNextAd(index + 1);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                        if (list != null && !list.isEmpty()) {
                            KsFullScreenVideoAd ad = list.get(0);
                            AdData adData = new AdData(id, index, listBean.getPosition(), listBean.getProvider());
                            // The full-screen success reports the SDK's live ecpm, while the
                            // reward branch below reports the configured one.
                            adData.setEcpm(ad.getECPM() + "");
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            loadListener.onAdListLoaded(adData, list);
                            getAdDataMap().put(id, list);
                            // A success stores the ad through notifyCachedAdAt and ends the walk;
                            // only failures move on to the next index, so each call fetches at
                            // most one new ad.
                            notifyCachedAdAt(index, loadListener);
                        } else {
                            getAdDataMap().put(id, null);
                            loadListener.onAdError2(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is entry");
                            loadNextAd(index + 1);
                        }
                    }

                    @Override
                    public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {

                    }
                });
            } else if (listBean.getPosition_type() == 5) {
                KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        loadListener.onAdError2(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), i + "");
                        loadNextAd(index + 1);
                    }

                    @Override
                    public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                        if (list != null && !list.isEmpty()) {
                            KsRewardVideoAd ad = list.get(0);
                            AdData adData = new AdData(id, index, listBean.getPosition(), listBean.getProvider());
                            adData.setEcpm(listBean.getEcpm());
                            adData.setBidtype(listBean.getBidding() == 2 ? "bidding" : "pd");
                            loadListener.onAdListLoaded(adData, list);
                            getAdDataMap().put(id, list);
                            notifyCachedAdAt(index, loadListener);
                        } else {
                            getAdDataMap().put(id, null);
                            loadListener.onAdError2(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "list is entry");
                            loadNextAd(index + 1);
                        }
                    }

                    @Override
                    public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

                    }
                });
            }
        } else if ("gdt".equals(listBean.getProvider())) {
            // gdt slots are never fetched for the cache here; the walk moves straight to the next
            // index.
            loadNextAd(index + 1);
        } else if ("csj".equals(listBean.getProvider()) || "csj-m".equals(listBean.getProvider())) {
            TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
            if (listBean.getPosition_type() == 3) { //全屏
                AdSlot adSlot = new AdSlot.Builder().setCodeId(id).setOrientation(2).setMediationAdSlot(new MediationAdSlot.Builder().setVolume(0.7f)
                        .build()).build();

                mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // In cache-only mode timedOut lets every answer through; in a live round
                        // an error after the map is full is ignored.
                        if (!timedOut && isTimedOut()) return;
                        getAdDataMap().put(id, null);
                        loadListener.onAdError2(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                        loadNextAd(index + 1);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    }

                    /** 获取到素材缓存成功之后回调，可以在此时机展示广告*/
                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        if (!timedOut && isTimedOut()) return;
                        List list = new ArrayList<>();
                        list.add(ad);
                        loadListener.onAdListLoaded(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), list);
                        getAdDataMap().put(id, list);
                        notifyCachedAdAt(index, loadListener);
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                    }
                });
            } else if (listBean.getPosition_type() == 5) {
                AdSlot adSlot = new AdSlot.Builder().setCodeId(id) // 广告位id
                        .setOrientation(2)
                        .build();
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Reward errors move on without writing adDataMap, unlike the full-screen
                        // branch above.
                        loadListener.onAdError2(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), code + "");
                        loadNextAd(index + 1);
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                        List list = new ArrayList<>();
                        list.add(rewardVideoAd);
                        loadListener.onAdListLoaded(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), list);
                        getAdDataMap().put(id, list);
                        notifyCachedAdAt(index, loadListener);
                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {
                    }
                });
            }
        } else {
            // An unknown provider is reported as an error and the walk continues with the next
            // slot.
            loadListener.onAdError2(new AdData(id, index, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), "unknown provider");
            loadNextAd(index + 1);
        }
    }

    /**
     * Thin wrappers that keep the per-step calls of loadAdAt apart: storing a fetched ad ends the
     * walk, and moving to the next index continues it.
     */
    private void notifyCachedAdAt(int i, RewardAdProvider.RewardAdListener loadListener) {
        notifyAdAt(i, loadListener);
    }

    private void loadNextAd(int i) {
        loadAdAt(i);
    }

}
