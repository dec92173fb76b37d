/*
 * Runs one reward-video ad round for a slot. It requests the configured entries from their
 * provider SDKs, with fewer entries when a cached ad outprices them. Each SDK callback records its
 * outcome in loadedAds and calls returnResult. Once every requested entry has answered, or
 * onTimeout fills the gap, the highest-priced loaded ad or a still-valid cached ad is shown.
 * setAdList and setStartTime prepare a round, loadAds starts it, and selectBestAd and showAd
 * finish it. Ads that load too late, and loaded ads that were not shown, go into AdCacheManager
 * under slotId for later rounds.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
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
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.CacheAdBean;

import app.ad.feed.AdEventListener;
import app.ad.feed.AdSdkInitializer;
import app.dmp.report.DmpReporter;
import app.util.AdCacheManager;
import app.util.DownloadConfirmHelper;
import app.util.LogUtil;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One instance serves one Activity. Its fields hold the latest round's state, and the SDK
 * listeners made in loadAds read fields such as adCount, currentAdId and currentEcpm when they
 * fire, so starting a new round changes what earlier listeners see.
 */
public class RewardAdProvider {
    private static final String TAG = "TTAdRewardProvider";
    private Activity activity;
    private boolean hasShownAd = false;
    /**
     * Keyed by ad id: a non-null value is the loaded ad object, and null marks a failed request.
     * The number of keys, not the values, decides progress. When the count equals adCount, every
     * request has answered. When it is above adCount, the round was already decided. onTimeout
     * pads this map with filler keys.
     */
    public Map<String, Object> loadedAds = new HashMap<>(); // 存放广告实例对象，超时时，将未集合的广告实例对象填充到集合，再进行比较
    /**
     * Holds the gdt and baidu request objects by ad id, because their load callbacks carry no ad
     * instance and look it up here.
     */
    public Map<String, Object> loadingAds = new HashMap<>();
    /**
     * Ad ids in the same order as adList, so index i in both describes the same entry; setAdList
     * replaces this array.
     */
    public String[] adIds = {"YOUR_AD_SLOT_ID_1", "YOUR_AD_SLOT_ID_2", "YOUR_AD_SLOT_ID_3", "YOUR_AD_SLOT_ID_4", "YOUR_CSJ_CODE_ID"};
    private String currentAdId;// 当前显示的id
    private String currentEcpm;// 当前显示的广告ecpm
    /**
     * A CacheAdBean for each ad that loaded this round, built by selectBestAd; showAd strips gdt
     * and baidu beans and merges the rest into the slot cache.
     */
    private List<CacheAdBean> resultAds;
    /**
     * The slot's cache list as read at the start of loadAds; expired entries are set to null in
     * place rather than removed.
     */
    private List<CacheAdBean> cachedAds;
    /**
     * First unexpired cached ad found by loadAds, or null. It is the fallback when nothing loads
     * and the price floor that trims adCount.
     */
    private CacheAdBean cachedAd;
    private List<AdListBean.ListBean> adList;//参数对象集合
    /**
     * Copied into AdData and CacheAdBean objects as the round's start time; set through
     * setStartTime.
     */
    private long startTime;
    private boolean paused = false;

    private int failedCount;
    /**
     * Cache key for AdCacheManager and the position of the default entry; change it with
     * setSlotId2 before setAdList and loadAds.
     */
    private String slotId = "dj-reward";
    /**
     * True once showAd hands an ad to an SDK in the current round; onTimeout does nothing after
     * that.
     */
    private boolean adShown;
    /**
     * Last gdt request created by loadAds; earlier gdt requests of the same round stay reachable
     * through loadingAds.
     */
    private RewardVideoAD gdtAd;
    private CSJSplashAd splashAd;
    /**
     * Loaded gdt ad of a bidding entry, found by selectBestAd; showAd sends it the win or loss
     * notice. Reset to null by each loadAds.
     */
    private RewardVideoAD biddingAd;
    /**
     * Last adList entry with bidding 2, set by setAdList; its fields label the AdData of the win
     * or loss report.
     */
    private AdListBean.ListBean biddingBean;
    /**
     * Starts as adIds.length and may be lowered by findFirstLowerEcpmIndex. Requests, selection,
     * timeout padding and the completeness check all use the entries below it.
     */
    private int adCount; //广告请求总数
    private FrameLayout container;

    public RewardAdProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Events raised here: onCachedAd for ads set aside for later, onAdRewarded on a close after a
     * reward, and onBiddingWin or onBiddingLoss for the gdt bidding outcome. The inherited
     * AdEventListener events are also raised, such as onAdError2, onAdListLoaded, onAdShow2,
     * onCountdownFinish and onAdStatusChanged.
     */
    public interface RewardAdListener extends AdEventListener {
        void onCachedAd(AdData adData);

        void onAdRewarded(AdData adData);

        void onAdShow();

        void onBiddingWin(AdData adData);

        void onBiddingLoss(AdData adData);

        @Override
        void onAdReady(AdData adData);
    }

    private RewardAdListener listener;
    private String currentTag;


    private boolean hasError = false;
    private boolean loading = false;


    /**
     * Starts a round and returns before any ad loads. The outcome arrives later through callback,
     * when the last entry answers or onTimeout forces it. setAdList must run first, because
     * entries are read from adList by index up to adIds.length. For a ks entry the ad id must
     * parse as a long, or Long.parseLong throws out of this method.
     */
    public void loadAds(RewardAdListener callback) {

        listener = callback;

        // A null list from the cache is treated as empty.
        cachedAds = AdCacheManager.getInstance().getAds(slotId);
        if (cachedAds == null) cachedAds = new ArrayList();
        // Per-round state is reset here; adCount can still shrink below once a cached ad is found.
        adCount = adIds.length;
        adShown = false;
        resultAds = new ArrayList<>();

        // A fresh map per load, so keys from the previous load do not count toward adCount. The
        // listeners made below answer into this load's map, even once a later load has replaced it.
        Map<String, Object> loadedAds = this.loadedAds = new HashMap<>();
        // Cleared so a previous round's fallback or bidding ad is not reused.
        cachedAd = null;
        biddingAd = null;
        //循环过去未展示的广告回调给上层。
        for (int i = 0; i < cachedAds.size(); i++) {
            CacheAdBean cacheAd = cachedAds.get(i);
            if (cacheAd != null) {
                long validTime = cacheAd.getValidTime();
                if (System.currentTimeMillis() < validTime) {
                    cachedAd = cacheAd;
                    break;
                }
                //广告过期回调onAdSkip2
                AdData adData = new AdData(cacheAd.getId(), cacheAd.getAdPriority(), cacheAd.getPosition(), cacheAd.getProvider());
                adData.setEcpm(cacheAd.getEcpm());
                adData.setAeIdTime(cacheAd.getAdStartTime());
                callback.onAdSkip2(adData);
                cachedAds.set(i, null);
            }
        }

        // Writes the list back so the nulled expired entries replace the stored ones.
        AdCacheManager.getInstance().putAds(slotId, cachedAds);

        // With a cached ad in hand, only entries priced above it are requested.
        if (cachedAd!=null) {
            findFirstLowerEcpmIndex();
        }

        // Nothing is left to request, for instance when the first entry's ecpm is at or below the
        // cached one. The empty map already matches adCount 0, so returnResult goes straight to
        // the cached ad or to the no-ad status, and the loop below does not run.
        if (adCount == 0) {
            returnResult(callback);
        }


        //循环adIds调取广告加载接口
        for (int i = 0; i < adCount; i++) {
            String adId = adIds[i];
            AdListBean.ListBean bean = adList.get(i);
            AdData adData = new AdData(adId, bean.getPriority(), bean.getPosition(), bean.getProvider(), bean.getEcpm());
            adData.setAeIdTime(startTime);
            // A bidding value of 2 is labelled "bidding" and any other value "pd"; the same rule
            // recurs in the callbacks below.
            adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
            // Raised once per requested entry, before its request goes out.
            callback.onAdClose2(adData);
            int priority = bean.getPriority();
            if ("gdt".equals(bean.getProvider())) {

                // The listener is built before the RewardVideoAD exists, so onADLoad looks the
                // instance up in loadingAds. It is put there after loadAD, so it is found when the
                // callback comes after that put. If it is not found, the configured ecpm is
                // reported.
                gdtAd = new RewardVideoAD(activity, adId, new RewardVideoADListener() {

                    @Override
                    public void onADExpose() {

                    }

                    // Set by onReward and read by onADClose to choose between onAdRewarded and
                    // onCountdownFinish.
                    public boolean rewarded = false;

                    @Override
                    public void onADLoad() {
                        final List<LiteAbstractAD> ads = new ArrayList<>();
                        LiteAbstractAD ad = (RewardVideoAD) loadingAds.get(adId);
                        loadedAds.put(adId, ad);
                        ads.add(ad);
                        // A bidding entry takes the price the loaded ad reports, and others keep
                        // the configured ecpm. Example: bidding 2 with getECPM 150 gives "150".
                        String ecpm = ad==null ?bean.getEcpm() : bean.getBidding() == 2 ?  ad.getECPM() + "" : bean.getEcpm();
                        AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), ecpm);
                        adData.setAeIdTime(startTime);

                        adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");

                        // This entry's key was just put, so more keys than adCount means the round
                        // was decided without it. A late bidding ad can no longer win, so it gets
                        // its loss notice at once. Late non-bidding gdt ads are not cached.
                        if (isAllResponded()) {
                            adData.setErrorCode("超时返回");
                            //加载超时返回
                            if (bean.getBidding() == 2) {
                                Map map = new HashMap();
                                map.put("lossReason", 1);
                                map.put("adnId", "2");
                                ((RewardVideoAD) ad).sendLossNotification(map);
                                callback.onBiddingLoss(adData);
                                LogUtil.logError(TAG, "比价失败");
                            }
                        }

                        //选择广告，通过新的回调形式
                        callback.onAdListLoaded(adData, ads);

                        // Completes the round only when this was the last missing answer;
                        // otherwise the call does nothing.
                        returnResult(callback);

                    }



                    @Override
                    public void onVideoCached() {

                    }

                    @Override
                    public void onADShow() {

                        // currentAdId and currentEcpm come from showAd, so the event describes the
                        // ad actually shown.
                        AdData adData = new AdData(currentAdId, priority, bean.getPosition(), bean.getProvider(), currentEcpm);
                        adData.setAeIdTime(startTime);
                        adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");

                        callback.onAdShow2(adData);

                    }


                    @Override
                    public void onADClick() {

                        AdData adData = new AdData(currentAdId, priority, bean.getPosition(), bean.getProvider(), currentEcpm);
                        adData.setAeIdTime(startTime);
                        adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");

                        callback.onAdClick2(adData);
                    }

                    @Override
                    public void onReward(Map map) {
                        rewarded = true;
                    }

                    @Override
                    public void onADClose() {

                        AdData adData = new AdData(currentAdId, priority, bean.getPosition(), bean.getProvider(), currentEcpm);
                        adData.setAeIdTime(startTime);
                        adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");

                        if (!rewarded) {
                            callback.onCountdownFinish(adData);
                        } else {
                            callback.onAdRewarded(adData);
                        }

                    }

                    @Override
                    public void onError(AdError adError) {
                        // Checked before the key is put, so an error is dropped only when the map
                        // already holds more keys than adCount. An error that arrives right after
                        // onTimeout padding is still reported, and its key pushes the count past
                        // adCount.
                        if (isAllResponded()) {
                            return;
                        }
                        //广告拉取失败
                        loadedAds.put(adId, null);
                        AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);
                        adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdError2(adData, adError.getErrorCode() + "");
                        returnResult(callback);

                    }

                    @Override

                    public void onVideoComplete() {

                    }

                });


                gdtAd.loadAD();
                loadingAds.put(adId, gdtAd);

            } else if ("ks".equals(bean.getProvider())) {
                KsScene scene = new KsScene.Builder(Long.parseLong(adId))
                        .build();

                KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {

                        if (isAllResponded()) {
                            return;
                        }
                        //广告拉取失败
                        loadedAds.put(adId, null);
                        AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);
                        callback.onAdError2(adData, i + "");
                        returnResult(callback);
                    }

                    @Override
                    public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {

                        AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);
                        // A null or empty list counts as a failure, with code 40003.
                        if (list != null && list.size() > 0) {

                            KsRewardVideoAd ad = list.get(0);
                            loadedAds.put(adId, ad);

                            // A late non-bidding ks ad is kept in the slot cache with its
                            // configured ecpm so a later round can show it; late bidding ones are
                            // only reported.
                            if (isAllResponded()) {
                                adData.setErrorCode("超时返回");
                                if (bean.getBidding() != 2) {
                                    // The priority is passed as the index argument here, while
                                    // selectBestAd passes the list position.
                                    CacheAdBean cacheAd = buildCacheAd(priority, bean, ad, bean.getEcpm());

                                    callback.onCachedAd(adData);
                                    AdCacheManager.getInstance().addAd(slotId, cacheAd);
                                }
                            }

                            callback.onAdListLoaded(adData, list);
                            returnResult(callback);
                        } else {
                            loadedAds.put(adId, null);
                            AdData data = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                            data.setAeIdTime(startTime);
                            callback.onAdError2(data, "40003");
                            returnResult(callback);
                        }
                    }

                    @Override
                    public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

                    }
                });


            } else if ("csj".equals(bean.getProvider()) || "csj-m".equals(bean.getProvider())) {

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adId)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {

                        if (isAllResponded()) {
                            return;
                        }
                        LogUtil.logError("RewardVideoAdListener", message);
                        //广告拉取失败
                        loadedAds.put(adId, null);
                        AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);

                        callback.onAdError2(adData, message);
                        returnResult(callback);
                    }

                    // Only logs; the csj ad is recorded in onRewardVideoCached(ad), so a csj entry
                    // counts as answered once its video is cached.
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        LogUtil.logError("RewardVideoAdListener", "onRewardVideoAdLoad");
                    }

                    @Override
                    public void onRewardVideoCached() {
                        LogUtil.logError("RewardVideoAdListener", "onRewardVideoCached");
                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ad) {
                        final List<TTRewardVideoAd> ads = new ArrayList<>();


                        ads.add(ad);
                        AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);
                        loadedAds.put(adId, ad);

                        // Same late rule as ks: the key is put first, and a late non-bidding ad
                        // goes into the slot cache.
                        if (isAllResponded()) {
                            adData.setErrorCode("超时返回");
                            //加载超时返回
                            if (bean.getBidding() != 2) {
                                CacheAdBean cacheAd = buildCacheAd(priority, bean, ads.get(0), bean.getEcpm());

                                callback.onCachedAd(adData);
                                AdCacheManager.getInstance().addAd(slotId, cacheAd);
                            }
                        }

                        //选择广告，通过新的回调形式
                        callback.onAdListLoaded(adData, ads);

                        returnResult(callback);


                    }
                });


            } else if ("rener".equals(bean.getProvider())) {

                // The reward config carries DmpReporter's device hash as the user id, and the slot
                // asks for one ad.
                AMRewardAdConfig rewardAdConfig = new AMRewardAdConfig();
                rewardAdConfig.setUserID(DmpReporter.getDeviceHash());
                AMAdLoadSlot slot = new AMAdLoadSlot.Builder().setSlotId(adId)
                        .setVideoConfig(buildVideoConfigs())
                        .setRewardConfig(rewardAdConfig)
                        .setAdCount(1)
                        .setSSBidToken(null)
                        .build();
                AMAdLoader adLoader = AMSdk.makeAdLoader(slot);

                // When makeAdLoader returns null, no key is put for this entry, so the round can
                // then complete only through onTimeout.
                if (adLoader != null) {
                    adLoader.loadRewardAd(activity, new AMRewardAdListener() { //异步回调
                        @Override
                        public void onAdLoaded(List<AMRewardAd> ads) {
                            // A null or empty list puts no key either, with the same effect.
                            if (ads != null && ads.size() > 0) {

                                AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());

                                // Here the late check runs before this entry's key is put, so the
                                // ad counts as late only if the map already exceeded adCount.
                                // Right after onTimeout padding it does not count as late, so it
                                // is not cached. Its put then pushes the count past adCount, so
                                // returnResult does nothing.
                                if (isAllResponded()) {
                                    adData.setErrorCode("超时返回");
                                    //加载超时返回

                                    if (bean.getBidding() != 2) {

                                        CacheAdBean cacheAd = buildCacheAd(priority, bean, ads.get(0), bean.getEcpm());

                                        callback.onCachedAd(adData);
                                        AdCacheManager.getInstance().addAd(slotId, cacheAd);
                                    }
                                }

                                //选择广告，通过新的回调形式
                                callback.onAdListLoaded(adData, ads);

                                loadedAds.put(adId, ads.get(0));
                                returnResult(callback);

                            }
                        }

                        @Override
                        public void onAdLoadFail(AMError errorCode) {
                            if (isAllResponded()) {
                                return;
                            }
                            //广告拉取失败
                            loadedAds.put(adId, null);
                            AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                            callback.onAdError2(adData, errorCode.code + "");
                            returnResult(callback);

                        }

                        @Override
                        public void onAdVideoCached() {
                        }
                    });
                }
            } else if ("baidu".equals(bean.getProvider())) {

                RewardVideoAd rewardVideoAd = new RewardVideoAd(activity, adId, new RewardVideoAd.RewardVideoAdListener() {

                    // Set in onRewardVerify and read in onAdClose to pick onAdRewarded or
                    // onCountdownFinish.
                    public boolean rewarded = false;

                    @Override
                    public void onAdShow() {

                        // Reports currentAdId from showAd together with this entry's configured
                        // ecpm.
                        AdData adData = new AdData(currentAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);
                        adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");

                        callback.onAdShow2(adData);
                    }

                    /**
                     * 视频广告播放完成的回调
                     */
                    @Override
                    public void playCompletion() {
                    }

                    /**
                     * 视频广告被关闭时的回调
                     *
                     * @param progress 关闭时播放视频的进度
                     */
                    @Override
                    public void onAdClose(float progress) {

                        AdData adData = new AdData(currentAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);
                        adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");

                        if (rewarded) {
                            callback.onAdRewarded(adData);
                        } else {
                            callback.onCountdownFinish(adData);
                        }
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                    }

                    /**
                     * 视频广告加载失败的回调
                     *
                     * @param reason 广告加载失败的原因
                     */
                    @Override
                    public void onAdFailed(String reason) {


                        if (isAllResponded()) {
                            return;
                        }
                        LogUtil.logError("RewardVideoAdListener", reason);
                        //广告拉取失败
                        loadedAds.put(adId, null);
                        AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);

                        callback.onAdError2(adData, reason);
                        returnResult(callback);
                    }

                    /**
                     * 激励广告被点击
                     */
                    @Override
                    public void onAdClick() {
                        AdData adData = new AdData(currentAdId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);
                        adData.setBidtype(bean.getBidding() == 2 ? "bidding" : "pd");

                        callback.onAdClick2(adData);
                    }

                    @Override
                    public void onAdSkip(float progress) {
                    }

                    /**
                     * 视频广告成功加载的回调
                     */
                    @Override
                    public void onAdLoaded() {
                        final List<RewardVideoAd> ads = new ArrayList<>();
                        // Removed rather than read, so the request object leaves loadingAds once
                        // it has loaded.
                        RewardVideoAd ad = (RewardVideoAd) loadingAds.remove(adId);
                        ads.add(ad);
                        AdData adData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                        adData.setAeIdTime(startTime);

                        loadedAds.put(adId, ad);

                        // A late baidu ad is only tagged, not cached, which matches
                        // reportCachedAds dropping baidu beans.
                        if (isAllResponded()) {
                            adData.setErrorCode("超时返回");
                        }
                        //选择广告，通过新的回调形式
                        callback.onAdListLoaded(adData, ads);

                        returnResult(callback);

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify) {

                        rewarded = true;
                    }
                });
                rewardVideoAd.setAppSid("YOUR_BAIDU_APP_SID");
                rewardVideoAd.load();
                // Put after load(), so onAdLoaded finds the instance when it fires after this
                // line.
                loadingAds.put(adId, rewardVideoAd);
            } else {
                // An unknown provider answers at once with an error and a null value, so the key
                // count can still reach adCount. The return ends loadAds, so later entries are not
                // requested when it is taken.
                if (isAllResponded()) {
                    return;
                }

                AdData errorData = new AdData(adId, priority, bean.getPosition(), bean.getProvider(), bean.getEcpm());
                errorData.setAeIdTime(startTime);
                callback.onAdError2(errorData, "unknown provider");
                loadedAds.put(adId, null);
                returnResult(callback);
            }
        }
    }

    /**
     * Prepares resultAds for the slot cache. gdt and baidu beans are removed so they are not
     * merged. Each remaining bean whose ad is still non-null in loadedAds is announced through
     * onCachedAd. showAd nulls the shown id just before this, so the shown ad is not announced.
     */
    private void reportCachedAds(int index, RewardAdListener listener) {
        for (Iterator<CacheAdBean> iterator = resultAds.iterator(); iterator.hasNext(); ) {
            CacheAdBean cacheAd = iterator.next();
            // 移除gdt和baidu的广告
            if ("gdt".equals(cacheAd.getProvider()) ||
                    "baidu".equals(cacheAd.getProvider())) {
                iterator.remove();
            } else {
                if (loadedAds.get(cacheAd.getId()) != null) {
                    listener.onCachedAd(new AdData(cacheAd.getId(), cacheAd.getAdPriority(), cacheAd.getPosition(), cacheAd.getProvider(), cacheAd.getEcpm()));
                }
            }
        }
    }

    /**
     * True when loadedAds holds more keys than adCount, meaning the decisive count was already
     * reached and another key came in afterwards. Example: adCount 3, three answers make 3 keys,
     * and one more distinct id makes 4 > 3. Reads the field, which loadAds replaces at each round.
     */
    private boolean isAllResponded() {
        return loadedAds.keySet().size() > adCount;
    }

    /**
     * Call before loadAds. A non-empty list replaces adIds with its ad ids in order and keeps the
     * last bidding-2 entry as biddingBean. A null or empty list becomes a single csj entry
     * positioned at the current slotId, with only provider, position and ad id set.
     */
    public void setAdList(List<AdListBean.ListBean> adList) {

        if (adList != null && adList.size() > 0) {
            adIds = new String[adList.size()];
            this.adList = adList;
            for (int i = 0; i < adList.size(); i++) {

                if (adList.get(i).getBidding() == 2) {
                    biddingBean = adList.get(i);
                }
                adIds[i] = adList.get(i).getAd_id();
            }
        } else {
            this.adList = new ArrayList<>();
            AdListBean.ListBean listBean = new AdListBean.ListBean();
            listBean.setProvider("csj");
            listBean.setPosition(slotId);
            listBean.setAd_id("YOUR_CSJ_CODE_ID");
            adIds = new String[]{"YOUR_CSJ_CODE_ID"};
            this.adList.add(listBean);
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Changes the cache key and default position used by later calls.
     */
    public void setSlotId2(String slotId) {
        this.slotId = slotId;
    }

    @NonNull
    private CacheAdBean buildCacheAd(int index, AdListBean.ListBean id, Object csjAd, String ecpm) {
        CacheAdBean cacheAd = new CacheAdBean();
        cacheAd.setData(csjAd);
        cacheAd.setId(id.getAd_id());
        cacheAd.setEcpm(ecpm);
        cacheAd.setAdPriority(id.getPriority());
        cacheAd.setIndex(index);
        cacheAd.setBidding(id.getBidding());
        cacheAd.setPosition(id.getPosition());
        cacheAd.setProvider(id.getProvider());
        cacheAd.setAdStartTime(startTime);

        cacheAd.setRendering_type(id.getRendering_type());
        cacheAd.setAdWidth(ScreenUtils.getScreenWidth());
        int material_valid_time = id.getMateriel_valid_time();
        long validTime = System.currentTimeMillis() + material_valid_time * 60L * 1000L;
        cacheAd.setValidTime(validTime);
        return cacheAd;
    }

    /**
     * Acts only if the round is incomplete, a listener is set and nothing is shown yet. It pads
     * loadedAds with random keys from "0" to "99" until the map holds adCount keys. A key already
     * present adds nothing, and the loop draws again. Then returnResult reports the unanswered ids
     * as timed out and picks from what loaded. When the map already exceeds adCount, the loop is
     * skipped and returnResult does nothing.
     */
    public void onTimeout() {

        if (loadedAds.keySet().size() != adCount && listener != null && !adShown) {//超时 因为adShown才是广告真正显示的标准
            LogUtil.logError(TAG, "adpos:dl-reward - timeout");
            while (loadedAds.keySet().size() < adCount) {
                String uuid = new Random().nextInt(100) + "";
                loadedAds.put(uuid, null);
            }
            returnResult(listener);
        }

    }

    /**
     * Cuts adCount to the index of the first non-bidding entry whose configured ecpm is at or
     * below the cached ad's ecpm, so only the entries before it are requested. Example: cached
     * ecpm 50 and configured ecpms 100, 80, 50, 30 give adCount 2. Bidding entries and non-integer
     * ecpms never stop the scan. If no entry qualifies, adCount keeps the full length, as it does
     * when the cached ecpm is not an int.
     */
    private void findFirstLowerEcpmIndex() {
        if (!MediaUtils.isInt(cachedAd.getEcpm())) {
            return;
        }
        int ecpmThreshold = Integer.parseInt(cachedAd.getEcpm());

        for (int i = 0; i < adList.size(); i++) {
            AdListBean.ListBean bean = adList.get(i);

            if (bean.getBidding() != 2) {
                String ecpm = bean.getEcpm();
                if (MediaUtils.isInt(ecpm)) {
                    //根据配置的ecpm选出，前面的广告
                    if (Integer.parseInt(ecpm) <= ecpmThreshold) {
                        adCount = i;
                        break;
                    }
                }
            }

        }


    }

    /**
     * Walks the entries below adCount and wraps each loaded ad in a CacheAdBean added to
     * resultAds. Returns the bean with the highest integer ecpm, or null if none loaded. Ads with
     * a non-integer ecpm are still added but cannot win. Ties keep the earlier entry, since only a
     * strictly higher price replaces the best. Example: csj 80, gdt bidding reporting 120 and ks
     * 120 pick the gdt ad.
     */
    private CacheAdBean selectBestAd() {

        CacheAdBean bestCacheAd = null;
        // Starting at -2 lets any integer price of -1 or more win.
        int maxEcpm = -2;

        for (int i = 0; i < adCount; i++) {
            String id = adIds[i];
            AdListBean.ListBean listBean = adList.get(i);
            // Only gdt bidding entries use the price the ad reports, and other entries use their
            // configured ecpm. A loaded gdt bidding ad becomes biddingAd whether it wins or not,
            // so showAd can notify it.
            if ("gdt".equals(listBean.getProvider())) {

                RewardVideoAD ad = (RewardVideoAD) loadedAds.get(id);
                if (ad != null) {
                    CacheAdBean cacheAd = buildCacheAd(i, listBean, ad, listBean.getBidding() == 2 ? ad.getECPM() + "" : listBean.getEcpm());
                    if (listBean.getBidding() == 2) {
                        biddingAd = ad;
                        if (ad.getECPM() > maxEcpm) {
                            bestCacheAd = cacheAd;
                            maxEcpm = ad.getECPM();
                        }
                    } else {
                        String ecpm = listBean.getEcpm();
                        if (MediaUtils.isInt(ecpm)) {

                            if (Integer.parseInt(ecpm) > maxEcpm) {
                                bestCacheAd = cacheAd;
                                maxEcpm = Integer.parseInt(ecpm);
                            }
                        }
                    }
                    resultAds.add(cacheAd);
                }


            } else if ("csj".equals(listBean.getProvider()) || "csj-m".equals(listBean.getProvider())
                    || "ks".equals(listBean.getProvider()) || "baidu".equals(listBean.getProvider())
                    || "rener".equals(listBean.getProvider())) {

                Object csjAd = loadedAds.get(id);
                if (csjAd != null) {
                    CacheAdBean cacheAd = buildCacheAd(i, listBean, csjAd, listBean.getEcpm());
                    String ecpm = listBean.getEcpm();
                    if (MediaUtils.isInt(ecpm)) {

                        int ecpmInt = Integer.parseInt(ecpm);

                        if (ecpmInt > maxEcpm) {
                            bestCacheAd = cacheAd;
                            maxEcpm = ecpmInt;
                        }
                    }

                    resultAds.add(cacheAd);
                }
            }
        }
        return bestCacheAd;
    }

    /**
     * Sends the gdt bidding outcome and shows bestCacheAd through its provider's SDK, with a
     * listener that turns SDK events into listener calls. It then updates the slot cache. The
     * early returns for a missing ad object under the failedCount condition skip that cache
     * update. If no branch sets adShown, the empty AdData status signals that no ad is shown.
     */
    private void showAd(CacheAdBean bestCacheAd) {

        String adId = bestCacheAd.getId();

        //这里回调出去比价成功/失败
        if (biddingAd != null) {
            AdData adData = new AdData(biddingBean.getAd_id(), biddingBean.getPriority(), biddingBean.getPosition(), biddingBean.getProvider());
            adData.setAeIdTime(startTime);
            adData.setEcpm(biddingAd.getECPM() + "");
            adData.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
            Map map = new HashMap();
            if (bestCacheAd.getBidding() == 2) {
                map.put("expectCostPrice", biddingAd.getECPM());
                biddingAd.sendWinNotification(map);
                listener.onBiddingWin(adData);
                LogUtil.logError(TAG, "比价成功");
            } else {
                map.put("lossReason", 1);
                map.put("adnId", "2");
                biddingAd.sendLossNotification(map);
                LogUtil.logError(TAG, "比价失败");
                listener.onBiddingLoss(adData);

            }
        }

        if ("gdt".equals(bestCacheAd.getProvider())) {

            Object tempData = bestCacheAd.getData();
            if (failedCount >= adIds.length - 1 && tempData == null) {
                listener.onAdStatusChanged(new AdData(adId, bestCacheAd.getAdPriority(), bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm()), "");
                return;
            }
            if (tempData != null) {
                RewardVideoAD ad = (RewardVideoAD) bestCacheAd.getData();
                // An ad that is no longer valid is not shown, and adShown stays false, which leads
                // to the no-ad status at the end.
                if (ad.isValid()) {
                    // These must be set before showAD, because the gdt listener built in loadAds
                    // reports show, click and close events with them.
                    currentAdId = adId;
                    currentEcpm = bestCacheAd.getBidding() == 2 ? ad.getECPM() + "" : bestCacheAd.getEcpm();

                    ad.showAD();

                    adShown = true;


                }
            }
        } else if ("ks".equals(bestCacheAd.getProvider())) {

            Object tempData = bestCacheAd.getData();
            if (failedCount >= adIds.length - 1 && tempData == null) {
                listener.onAdStatusChanged(new AdData(adId, bestCacheAd.getAdPriority(), bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm()), "");
                return;
            }
            if (tempData != null) {
                KsRewardVideoAd ad = (KsRewardVideoAd) bestCacheAd.getData();

                // A disabled ks ad is skipped like an invalid gdt one, ending in the no-ad status.
                if (ad.isAdEnable()) {
                    int priority = bestCacheAd.getAdPriority();
                    ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {

                        // Set by onRewardVerify and read on onPageDismiss to choose between
                        // onAdRewarded and onCountdownFinish.
                        public boolean rewarded = false;

                        @Override
                        public void onAdClicked() {

                            AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                            adData.setAeIdTime(bestCacheAd.getAdStartTime());
                            listener.onAdClick2(adData);
                        }

                        @Override
                        public void onPageDismiss() {
                            if (!rewarded) {
                                AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                                adData.setAeIdTime(bestCacheAd.getAdStartTime());
                                listener.onCountdownFinish(adData);
                            } else {
                                AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                                adData.setAeIdTime(bestCacheAd.getAdStartTime());
                                listener.onAdRewarded(adData);
                            }
                        }

                        @Override
                        public void onVideoPlayError(int i, int i1) {

                        }

                        @Override
                        public void onVideoPlayEnd() {

                        }

                        @Override
                        public void onVideoSkipToEnd(long l) {

                        }

                        @Override
                        public void onVideoPlayStart() {

                            AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                            adData.setAeIdTime(bestCacheAd.getAdStartTime());
                            listener.onAdShow2(adData);

                        }

                        @Override
                        public void onRewardVerify() {
                            //激励视频播放成功
                            rewarded = true;

                        }

                        @Override
                        public void onExtraRewardVerify(int i) {

                        }

                        @Override
                        public void onRewardStepVerify(int i, int i1) {

                        }
                    });

                    ad.showRewardVideoAd(activity, null);

                    adShown = true;
                }
            }
        } else if ("csj".equals(bestCacheAd.getProvider()) || "csj-m".equals(bestCacheAd.getProvider())) {

            Object tempData = bestCacheAd.getData();
            if (failedCount >= adIds.length - 1 && tempData == null) {
                listener.onAdStatusChanged(new AdData(adId, bestCacheAd.getAdPriority(), bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm()), "");
                return;
            }
            // A finishing activity skips the show and so falls through to the no-ad status.
            if (!activity.isFinishing() && tempData != null) {
                TTRewardVideoAd ad = (TTRewardVideoAd) bestCacheAd.getData();
                int priority = bestCacheAd.getAdPriority();
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    public boolean rewarded = false;

                    @Override
                    public void onAdShow() {
                        AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                        adData.setAeIdTime(bestCacheAd.getAdStartTime());
                        listener.onAdShow2(adData);
                    }

                    @Override
                    public void onAdVideoBarClick() {

                        AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                        adData.setAeIdTime(bestCacheAd.getAdStartTime());
                        listener.onAdClick2(adData);

                    }

                    @Override
                    public void onAdClose() {
                        if (rewarded) {
                            AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                            adData.setAeIdTime(bestCacheAd.getAdStartTime());
                            listener.onAdRewarded(adData);
                        } else {
                            AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                            adData.setAeIdTime(bestCacheAd.getAdStartTime());
                            listener.onCountdownFinish(adData);
                        }

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {

                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        // onRewardArrived, not onRewardVerify, sets the flag that onAdClose reads.
                        rewarded = true;
                    }

                    @Override
                    public void onSkippedVideo() {

                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {


                        AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm());
                        listener.onAdError2(adData, "未知");
                    }
                });
                ad.showRewardVideoAd(activity);
                adShown = true;
            }
        } else if ("rener".equals(bestCacheAd.getProvider())) {
            // adShown is set before the show and without checking the data, so this branch does
            // not end in the no-ad status.
            adShown = true;
            Object tempData = bestCacheAd.getData();
            int priority = bestCacheAd.getAdPriority();
            String ecpm = bestCacheAd.getEcpm();
            AMRewardAd mRewardAd = (AMRewardAd) tempData;
            mRewardAd.setDownloadConfirmListener(DownloadConfirmHelper.getDownloadConfirmListener());

            // A one-element array lets the anonymous listener change a value held in a final
            // local.
            final boolean[] rewarded = {false};

            mRewardAd.show(activity, new AMRewardInteractionListener() {
                @Override
                public void onAdExposed() {
                    LogUtil.logError(TAG, "onAdExposed ");
                    AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider());
                    adData.setAeIdTime(bestCacheAd.getAdStartTime());
                    adData.setEcpm(ecpm);
                    listener.onAdShow2(adData);
                }

                @Override
                public void onReward(Map map) {
                    rewarded[0] = true;

                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onAdClosed() {
                    if (rewarded[0]) {
                        LogUtil.logError(TAG, "onReward ");
                        AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider());
                        adData.setAeIdTime(bestCacheAd.getAdStartTime());
                        adData.setEcpm(ecpm);
                        listener.onAdRewarded(adData);
                    } else {
                        LogUtil.logError(TAG, "onAdClosed ");
                        AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider());
                        adData.setAeIdTime(bestCacheAd.getAdStartTime());
                        adData.setEcpm(ecpm);
                        // Only the unrewarded close carries position type 5.
                        adData.setPositionType(5);
                        listener.onCountdownFinish(adData);
                    }
                }

                @Override
                public void onAdClicked() {
                    LogUtil.logError(TAG, "onAdClicked ");
                    AdData adData = new AdData(adId, priority, bestCacheAd.getPosition(), bestCacheAd.getProvider());
                    adData.setAeIdTime(bestCacheAd.getAdStartTime());
                    adData.setEcpm(ecpm);
                    listener.onAdClick2(adData);
                }


                @Override
                public void onAdError(AMError amError) {

                }
            });

        } else if ("baidu".equals(bestCacheAd.getProvider())) {

            Object tempData = bestCacheAd.getData();
            if (failedCount >= adIds.length - 1 && tempData == null) {
                listener.onAdStatusChanged(new AdData(adId, bestCacheAd.getAdPriority(), bestCacheAd.getPosition(), bestCacheAd.getProvider(), bestCacheAd.getEcpm()), "");
                return;
            }

            if (tempData != null) {

                RewardVideoAd ad = (RewardVideoAd) tempData;

                // Set before show because the baidu listener from loadAds reports show, click and
                // close events with them.
                currentAdId = adId;
                currentEcpm = bestCacheAd.getEcpm();

                ad.show();
                adShown = true;

            }
        } else {
            // An unknown provider is not shown, so it reaches the no-ad status below as well.
            if (failedCount >= adIds.length - 1) { // 异常情况下，容错
                listener.onAdStatusChanged(new AdData(adId, bestCacheAd.getAdPriority(), bestCacheAd.getPosition(), bestCacheAd.getProvider()), "");
            }
        }
        // Nulls the shown id so reportCachedAds skips it. For a cached ad whose id was not
        // requested this round, this adds a key and pushes the count past adCount.
        loadedAds.put(adId, null);
        reportCachedAds(0, listener);
        // Loaded but unshown ads join the slot cache, then the shown id is removed, which also
        // drops the cached ad if that was the one shown.
        AdCacheManager.getInstance().mergeAds(slotId, resultAds);
        AdCacheManager.getInstance().removeAdById(slotId, bestCacheAd.getId());
        if (!adShown) {
            listener.onAdStatusChanged(new AdData(""), "");
        }

    }

    /**
     * Playback options for rener requests: muted autoplay, a muted detail page, user control, a
     * cover image and a progress bar.
     */
    private AMVideoConfigs buildVideoConfigs() {
        AMVideoConfigs.Builder videoConfigs = new AMVideoConfigs.Builder();
        videoConfigs.setAutoPlayMuted(true);
        videoConfigs.setAutoPlayPolicy(1);
        videoConfigs.setEnableDetailPage(true);
        videoConfigs.setDetailPageMuted(true);
        videoConfigs.setEnableUserControl(true);
        videoConfigs.setNeedCoverImage(true);
        videoConfigs.setNeedProgressBar(true);
        return videoConfigs.build();
    }

    /**
     * Does its work only when the key count equals adCount exactly. Keys are only added during a
     * round, so that happens at most once, and with more keys the call is a no-op. Requested ids
     * missing from the map can occur only after onTimeout padding, and they are reported as timed
     * out before selection.
     */
    private void returnResult(RewardAdListener listener) {
        if (loadedAds.keySet().size() == adCount) {

            LogUtil.logError(TAG, "adpos:dl-reward - returnAd   map.keySet().size():" + loadedAds.keySet().size() + "   length:" + adCount);
            for (int i = 0; i < adCount; i++) {
                String timeOutId = adIds[i];
                LogUtil.logError(TAG, "timeOut id:" + timeOutId);
                AdListBean.ListBean id = adList.get(i);
                if (!loadedAds.keySet().contains(timeOutId)) {
                    AdData adData = new AdData(timeOutId, id.getPriority(), id.getPosition(), id.getProvider(), id.getEcpm());
                    adData.setBidtype(id.getBidding() == 2 ? "bidding" : "pd");
                    listener.onAdError2(adData, "超时返回");
                }
            }

            // No loaded ad: fall back to the cached ad if there is one, otherwise send the empty
            // no-ad status.
            CacheAdBean bestAd = selectBestAd();
            if (bestAd == null) {
                if (cachedAd != null) {

                    showAd(cachedAd);
                } else {
                    //无广告回调
                    listener.onAdStatusChanged(new AdData(""), "");
                }
            } else {
                // A non-bidding winner is shown outright. findFirstLowerEcpmIndex kept only
                // entries ahead of the first configured ecpm at or below the cached one, so every
                // integer-priced non-bidding entry in range is priced above the cached ad. A
                // bidding price is only known after loading, so it is compared here, and a tie
                // keeps the cached ad. A cached ecpm that is not an int loses to the bid.
                if (bestAd.getBidding() == 2) {
                    if (cachedAd != null) {
                        int ecpm = MediaUtils.isInt(cachedAd.getEcpm()) ? Integer.parseInt(cachedAd.getEcpm()) : Integer.MIN_VALUE;
                        if (Integer.parseInt(bestAd.getEcpm()) > ecpm) {
                            showAd(bestAd);
                        } else {
                            showAd(cachedAd);
                        }
                    } else {
                        showAd(bestAd);
                    }
                } else {

                    showAd(bestAd);
                }

            }
        }

    }


}
