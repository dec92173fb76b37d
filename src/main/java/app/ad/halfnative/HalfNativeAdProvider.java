/*
 * Loads native ads for the "pre-roll" position from several ad SDKs, picks one by eCPM, draws it
 * into a caller-supplied container and forwards that SDK's events to a single
 * AdListenerHolder.AdCallback. setAdList must run first to fill the index-aligned adList and
 * adIds. loadInto then reuses a still-valid cached ad, narrows the slot range with
 * limitCountByEcpm and sends every request at once through loadAds. Each response records its slot
 * id in loadedAds, and handleTimeout acts only when the key count reaches loadLimit, choosing with
 * findBestAd and showing the winner through renderAd. load() is a separate one-slot-at-a-time path
 * (loadAdAt) that fills AdCacheManager's list without rendering, and pause, resume and destroy2
 * drive whichever renderers and timer were set up last.
 */
package app.ad.halfnative;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ad.feed.AdEventListener;
import app.ad.feed.AdListenerHolder;
import app.ad.feed.AdSdkInitializer;
import app.ad.feed.CountdownNativeAdRenderer;
import app.ad.feed.FeedNativeAd;
import app.ad.feed.GdtCountdownNativeAdView;
import app.ad.feed.HalfScreenAdView;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;

import app.BaiduRenderListener;

import com.priritix.sdk.client.AMAdLoadSlot;
import com.priritix.sdk.client.AMAdLoader;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class HalfNativeAdProvider {
    /**
     * Bean most recently handed to renderAd; destroy2 reads its data to release the underlying SDK
     * object.
     */
    private CacheAdBean shownAd;
    /**
     * Latest NativeUnifiedADData seen, written by every "gdt" load in loadAds and by the "gdt"
     * branch of renderAd. pause and resume control its video, and loadInto destroys it before
     * starting a new round.
     */
    private NativeUnifiedADData gdtAd;
    /**
     * Renderer for "rener" beans that hold an AMNativeAd; kept so pause, resume and destroy2 can
     * reach it after renderAd returns.
     */
    private HalfScreenAdView amRenderer;
    /**
     * Renderer created when a "ks" bean is shown; pause, resume and destroy2 call into it while it
     * is non-null.
     */
    private CountdownNativeAdRenderer ksRenderer;
    /**
     * Renderer created when a "baidu" bean is shown; pause, resume and destroy2 call into it while
     * it is non-null.
     */
    private FeedNativeAd baiduRenderer;
    /**
     * Set by renderAd only when a provider branch finds non-null ad data. handleTimeout and
     * loadAdAt report onNoAd while it is false, and fillWithRandomKeys does nothing once it is
     * true.
     */
    private boolean adShown;
    /**
     * Count of leading slots requested in one round. loadInto starts it at adIds.length and
     * limitCountByEcpm may lower it; loadAds, handleTimeout, isAllLoaded and findBestAd all bound
     * their loops or checks by it.
     */
    private int loadLimit;
    private static final String TAG = "HalfNativeAdProvider";
    private final Activity activity;
    /**
     * Target view group passed to loadInto. handleTimeout only calls renderAd while it is
     * non-null; with null it just refreshes the cache.
     */
    private ViewGroup container;
    /**
     * Beans built by findBestAd for slots that returned ads this round, bidding "gdt" slots
     * excluded. After a selection they are reported through reportCandidates and written back to
     * AdCacheManager.
     */
    private List<CacheAdBean> candidateAds;
    /**
     * Cache list for adPosition read from AdCacheManager, indexed by slot index and holding nulls
     * for empty or removed slots.
     */
    private List<CacheAdBean> cacheAdList;
    /**
     * Slot id that loadAds and loadAdAt skip without sending a request. loadInto clears it each
     * round and pickBestCachedAd sets it to the id of the best cached entry.
     */
    private String bestAdId;
    /**
     * Last adList entry whose bidding value is 2, found by setAdList. renderAd builds the bid win
     * or loss report from its id, priority, position and provider.
     */
    private AdListBean.ListBean biddingBean;
    /**
     * Caller-supplied start time, copied into every cache bean and onto show events through
     * setAeIdTime.
     */
    private long adStartTime;
    private boolean bidRequested = false;
    private NativeUnifiedAD gdtLoader;
    /**
     * Set by findBestAd to a loaded bidding "gdt" ad whether or not it wins. While it is non-null,
     * renderAd sends it a win or a loss notification.
     */
    private NativeUnifiedADData bestGdtAd;
    /**
     * Express ad being shown for a "csj" slot; its render-success callback moves its view into
     * container.
     */
    private TTNativeExpressAd csjExpressAd;
    /**
     * First still-valid, non-bidding entry that loadInto finds in the cache. It is the fallback
     * when a round yields nothing and the price floor a bidding winner has to beat.
     */
    private CacheAdBean cachedAd;
    private boolean renderStarted = false;
    /**
     * Slot configuration, index-aligned with adIds. It is only assigned in setAdList, so setAdList
     * has to run before load or loadInto.
     */
    private List<AdListBean.ListBean> adList;
    /**
     * Set by load and not cleared anywhere in this class; once true, fillWithRandomKeys does
     * nothing for this instance.
     */
    private boolean loadStarted;
    private boolean timeoutFired = false;
    /**
     * Feed ad being shown for a "csj-m" slot; its render-success callback moves its view into
     * container.
     */
    private TTFeedAd csjFeedAd;
    /**
     * Renderer created when a "gdt" bean is shown; pause, resume and destroy2 call into it while
     * it is non-null.
     */
    private GdtCountdownNativeAdView gdtRenderer;
    private Timer timer;
    /**
     * Static, so one timer slot is shared by every instance: loadInto on any instance disposes a
     * timer that another instance started. It holds the 5-second close timer for "csj" and "csj-m"
     * image modes other than 5 and 15, and the timer that resume restarts.
     */
    private static Disposable timeoutSubscription;
    /**
     * Set when pause disposes a running timer; resume starts a new timer only while this is true
     * and then clears it.
     */
    private boolean timeoutDisposed;
    /**
     * Slot ids, replaced by setAdList so that adIds[i] is the ad id of adList.get(i); loadAds,
     * findBestAd and handleTimeout read index i of both arrays together.
     */
    private String[] adIds = new String[]{"YOUR_AD_SLOT_ID_1","YOUR_AD_SLOT_ID_2","YOUR_AD_SLOT_ID_3","YOUR_AD_SLOT_ID_4","YOUR_AD_SLOT_ID_5","YOUR_GDT_AD_SLOT_ID"} ;
    /**
     * Caller's event sink, set by load or loadInto; every forwarded SDK event goes through it.
     */
    private AdListenerHolder.AdCallback callback;
    /**
     * Slot id mapped to the ad list its load returned, or to null or an empty list when it
     * returned nothing. A key's presence means the slot has answered, so the key count is what
     * handleTimeout and isAllLoaded compare with loadLimit; reportCandidates treats a null value
     * as not cacheable.
     */
    private Map<String,Object> loadedAds =new HashMap<>() ;
    /**
     * Key under which AdCacheManager keeps this class's cache; setAdList also gives it to the
     * fallback slot as its position.
     */
    private String adPosition="pre-roll";
    /**
     * The activity is reused for SDK loaders, screen metrics, dislike callbacks and cached-bean
     * sizing.
     */
    public HalfNativeAdProvider(Activity activity) {
        this.activity=activity;
    }

    /**
     * 当已返回结果的广告位数量等于length时，对未返回的广告位回调超时，并选出最佳广告展示
     * @param length  期望的广告位数量
     * @param callback 广告回调
     */
    private void handleTimeout(int length,AdListenerHolder.AdCallback callback) {

        // Acts only on the exact count: earlier responses return here, and a late response whose
        // id is a new key pushes the count past length, so no second selection runs. Example:
        // length 3 and three distinct slot ids answered runs the body once.
        if(loadedAds.keySet().size()!=length){
            return;
        }

        // Slot ids still absent at this point can only exist when fillWithRandomKeys padded the
        // map; each is reported as an error with the timeout code. The loop runs to loadLimit
        // rather than to length.
        for(int i=0;i<loadLimit;i++){
            String s = adIds[i];
            LogUtil.logError(TAG,"timeOut id:"+s);
            AdListBean.ListBean feedAdEntities = adList.get(i);
            if (!loadedAds.keySet().contains(s)) {
                AdData adData = new AdData(s,i, feedAdEntities.getPosition(), feedAdEntities.getProvider());
                // A bidding value of 2 is labeled "bidding" and any other value "pd"; the same
                // labeling is used wherever a bid type is set in this class.
                adData.setBidtype(feedAdEntities.getBidding() == 2 ? "bidding" : "pd");
                callback.onAdError(adData,"超时返回");
            }
        }
        // With an ad already on screen, or with no container, the round only refreshes the cache:
        // findBestAd fills candidateAds, which are reported as cached and written with putAds,
        // whereas renderAd uses mergeAds.
        if (adShown || container==null) {
            findBestAd();
            reportCandidates(0, callback);
            AdCacheManager.getInstance().putAds(adPosition,candidateAds);
        }  else {
            // Selection: no result falls back to cachedAd, a bidding winner must beat cachedAd's
            // price, and any other winner is shown directly. When cachedAd has an integer ecpm,
            // limitCountByEcpm has already stopped the range before the first non-bidding slot
            // priced at or below it, so a non-bidding winner with a parsed price is above it.
            CacheAdBean bestAd = findBestAd();
            if(bestAd==null){
                if (cachedAd==null) {
                    // Returns before the final check so that only one no-ad report is sent when
                    // neither a result nor a cached ad exists.
                    callback.onNoAd(new AdData(""),"");
                    return;
                } else {
                    renderAd(cachedAd);
                }
            }else if(bestAd.getBidding()==2){
                if(cachedAd!=null){
                    // A non-numeric cached price becomes Integer.MIN_VALUE so any bid wins.
                    // bestAd's ecpm parses here because findBestAd only chooses a bean whose price
                    // it parsed. Ties go to the cached ad: cached 300 and bid 300 render cachedAd,
                    // a bid of 301 renders bestAd.
                    int cachedEcpm = MediaUtils.isInt(cachedAd.getEcpm()) ? Integer.parseInt(cachedAd.getEcpm()) : Integer.MIN_VALUE;
                    int bestEcpm = Integer.parseInt(bestAd.getEcpm());
                    if(bestEcpm>cachedEcpm){
                        renderAd(bestAd);
                    }else {
                        renderAd(cachedAd);
                    }
                }else {
                    renderAd(bestAd);
                }
            }else {
                renderAd(bestAd);
            }
        }
        // Reached after both branches, so it also reports no ad when renderAd found null data, met
        // a provider it has no branch for, or the container was null.
        if (!adShown){
            callback.onNoAd(new AdData("id",-1,"",""),"");
        }
    }

    /**
     * Shows one bean by provider, wires that SDK's events back to callback using the bean's id,
     * priority, position, provider and ecpm, then updates the cache. The renderers' own AdData
     * arguments are ignored and rebuilt from the bean, so callers see configured slot values.
     * handleTimeout only calls this with container set.
     */
    private void renderAd(CacheAdBean bestAd) {
        shownAd = bestAd;
        String adId = bestAd.getId();
        int priority = bestAd.getAdPriority();
        // bestGdtAd is the loaded bidding "gdt" ad found by findBestAd. It receives a win notice
        // carrying its own ECPM when the chosen bean is a bidding one, otherwise a loss notice
        // with reason 1 and adn id "2". The reported AdData is built from biddingBean, the bidding
        // entry found by setAdList.
        if (bestGdtAd != null) {
            AdData adData = new AdData(biddingBean.getAd_id(), bestGdtAd.getTitle(), bestGdtAd.getDesc(), bestGdtAd.getImgUrl(),  biddingBean.getPriority(), biddingBean.getPosition(),biddingBean.getProvider());
            adData.setAeIdTime(adStartTime);
            adData.setEcpm(""+bestGdtAd.getECPM());
            adData.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
            HashMap<String, Object> adInfo = new HashMap<>();
            if(bestAd.getBidding()==2){
                adInfo.put("expectCostPrice", bestGdtAd.getECPM());
                bestGdtAd.sendWinNotification(adInfo);
                callback.onBidWin(adData);
                LogUtil.logError(TAG,"比价成功");
            }else{
                adInfo.put("lossReason", 1);
                adInfo.put("adnId", "2");
                bestGdtAd.sendLossNotification(adInfo);
                LogUtil.logError(TAG,"比价失败");
                callback.onBidLoss(adData);
            }

        }
        // Each provider branch sets adShown only when the bean holds data; a null payload or an
        // unmatched provider leaves adShown false and nothing is drawn.
        int adPriority = bestAd.getAdPriority();
        if("ks".equals(bestAd.getProvider())){
            KsNativeAd data =(KsNativeAd) bestAd.getData();
            if (data!= null){
                adShown=true;
                ksRenderer=new CountdownNativeAdRenderer();
                KsNativeAd ad = data;
                String imgPath="";
                String adTitle ="";
                // For "ks", material type 1 takes the video URL as picture path and any other type
                // the first image, if any; interaction type 1 takes the app name as title,
                // otherwise the product name. loadAds and cacheLoadedAd derive the same pair.
                if (ad.getMaterialType() == 1) {
                    imgPath=ad.getVideoUrl();
                } else {
                    List<KsImage> imgList = ad.getImageList();
                    if (imgList.size() > 0) {
                        imgPath= imgList.get(0).getImageUrl();
                    }
                }
                if (ad.getInteractionType() == 1) {
                    adTitle = ad.getAppName();
                } else {
                    adTitle = ad.getProductName();
                }
                String finalAdTitle = adTitle;
                String finalImgPath = imgPath;
                // -1 is MATCH_PARENT, so the native renderers fill the parent; the "csj" and
                // "csj-m" render callbacks later set WRAP_CONTENT (-2) instead.
                container.getLayoutParams().width=-1;
                container.getLayoutParams().height=-1;
                // Only dislike, close, show and click are forwarded from the "ks" renderer;
                // request, load, error, cache, bid and expiry events are dropped.
                ksRenderer.show(ad, container, new AdListenerHolder.AdCallback() {

                    @Override
                    public void onAdCached(AdData adData) {

                    }

                    @Override
                    public void onBidWin(AdData adData) {

                    }

                    @Override
                    public void onBidLoss(AdData adData) {

                    }

                    @Override
                    public void onAdDislike(AdData adData) {
                        AdData fillAdData = new AdData(adId, finalAdTitle, ad.getAdDescription(), finalImgPath, adPriority, bestAd.getPosition(),bestAd.getProvider());
                        fillAdData.setEcpm(bestAd.getEcpm());
                        callback.onAdDislike(fillAdData);
                    }

                    @Override
                    public void onAdClose(AdData adData) {
                        AdData fillAdData = new AdData(adId, finalAdTitle, ad.getAdDescription(), finalImgPath, adPriority, bestAd.getPosition(),bestAd.getProvider());
                        fillAdData.setEcpm(bestAd.getEcpm());
                        callback.onAdClose(fillAdData);
                    }

                    @Override
                    public void onAdError(AdData adData, String err) {

                    }

                    @Override
                    public void onAdRequest(AdData adData) {

                    }

                    @Override
                    public void onAdExpired(AdData adData) {

                    }

                    @Override
                    public void onAdShow(AdData adData) {
                        AdData fillAdData = new AdData(adId, finalAdTitle, ad.getAdDescription(), finalImgPath, adPriority, bestAd.getPosition(),bestAd.getProvider());
                        // Show events are the only forwarded events that carry the start time, in
                        // every provider branch of this method.
                        fillAdData.setAeIdTime(bestAd.getAdStartTime());
                        fillAdData.setEcpm(bestAd.getEcpm());
                        callback.onAdShow(fillAdData);
                    }

                    @Override
                    public void onAdLoaded(AdData adData, List<?> resultList) {

                    }

                    @Override
                    public void onAdClick(AdData adData) {
                        AdData fillAdData = new AdData(adId, finalAdTitle, ad.getAdDescription(), finalImgPath, adPriority, bestAd.getPosition(),bestAd.getProvider());
                        fillAdData.setEcpm(bestAd.getEcpm());
                        callback.onAdClick(fillAdData);
                    }

                    @Override
                    public void onNoAd(AdData adData, String err) {

                    }
                });


            }

        }else if("gdt".equals(bestAd.getProvider())){
            NativeUnifiedADData data =(NativeUnifiedADData) bestAd.getData();

            if (data!= null){
                adShown=true;
                // Kept in gdtAd so pause and resume can control its video and the next loadInto
                // can destroy it.
                gdtAd=data;
                gdtRenderer=new GdtCountdownNativeAdView();
                container.getLayoutParams().width=-1;
                container.getLayoutParams().height=-1;
                gdtRenderer.render(gdtAd,container,new AdListenerHolder.AdCallback(){

                    @Override
                    public void onAdCached(AdData adData) {
                        AdData fillAdData = new AdData(adId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(),  priority, bestAd.getPosition(),bestAd.getProvider());
                        // Bidding slots report the SDK's live ECPM and others the configured ecpm;
                        // each forwarded "gdt" event applies the same rule.
                        fillAdData.setEcpm(bestAd.getBidding() == 2 ? (""+data.getECPM()) : bestAd.getEcpm());
                        fillAdData.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdCached(fillAdData);
                    }

                    @Override
                    public void onBidWin(AdData adData) {

                    }

                    @Override
                    public void onBidLoss(AdData adData) {

                    }

                    @Override
                    public void onAdDislike(AdData adData) {
                        AdData fillAdData = new AdData(adId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(),  priority, bestAd.getPosition(),bestAd.getProvider());
                        fillAdData.setEcpm(bestAd.getBidding() == 2 ? (""+data.getECPM()) : bestAd.getEcpm());
                        fillAdData.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdDislike(fillAdData);
                    }

                    @Override
                    public void onAdClose(AdData adData) {
                        AdData fillAdData = new AdData(adId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(),  priority, bestAd.getPosition(),bestAd.getProvider());
                        fillAdData.setEcpm(bestAd.getBidding() == 2 ? (""+data.getECPM()) : bestAd.getEcpm());
                        fillAdData.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdClose(fillAdData);
                    }

                    @Override
                    public void onAdError(AdData adData, String err) {

                    }

                    @Override
                    public void onAdRequest(AdData adData) {

                    }

                    @Override
                    public void onAdExpired(AdData adData) {

                    }

                    @Override
                    public void onAdShow(AdData adData) {
                        AdData fillAdData = new AdData(adId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(),  priority, bestAd.getPosition(),bestAd.getProvider());
                        fillAdData.setAeIdTime(bestAd.getAdStartTime());
                        fillAdData.setEcpm(bestAd.getBidding() == 2 ? (""+data.getECPM()) : bestAd.getEcpm());
                        fillAdData.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdShow(fillAdData);
                    }

                    @Override
                    public void onAdLoaded(AdData adData, List<?> resultList) {

                    }

                    @Override
                    public void onAdClick(AdData adData) {
                        AdData fillAdData = new AdData(adId, gdtAd.getTitle(), gdtAd.getDesc(), gdtAd.getImgUrl(),  priority, bestAd.getPosition(),bestAd.getProvider());
                        fillAdData.setEcpm(bestAd.getBidding() == 2 ? (""+data.getECPM()) : bestAd.getEcpm());
                        fillAdData.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdClick(fillAdData);
                    }

                    @Override
                    public void onNoAd(AdData adData, String err) {

                    }
                });
            }

        } else if("csj".equals(bestAd.getProvider())){
            TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd)bestAd.getData();
            if(ttNativeExpressAd!=null){
                adShown=true;
                csjExpressAd=ttNativeExpressAd;
                // Image modes other than 5 and 15 get a fixed 5-second timer whose firing is
                // reported as onAdClose on the main thread. Modes 5 and 15 close instead on video
                // completion or video error. The timer goes into the static field so pause can
                // stop it and loadInto can dispose it.
                if(csjExpressAd.getImageMode()!=5&&csjExpressAd.getImageMode()!=15){
                    timeoutSubscription = Observable.timer(5, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    LogUtil.logError(TAG,"Observable-id "+adId);
                                    callback.onAdClose(new AdData(adId,priority,bestAd.getPosition(),bestAd.getProvider()));
                                }
                            });
                }else {
                    csjExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                        @Override
                        public void onVideoLoad() {

                        }

                        @Override
                        public void onVideoError(int i, int i1) {
                            callback.onAdClose(new AdData(adId,priority,bestAd.getPosition(),bestAd.getProvider(), bestAd.getEcpm()));
                        }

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
                        public void onProgressUpdate(long l, long l1) {

                        }

                        @Override
                        public void onVideoAdComplete() {
                            callback.onAdClose(new AdData(adId,priority,bestAd.getPosition(),bestAd.getProvider(), bestAd.getEcpm()));
                        }

                        @Override
                        public void onClickRetry() {

                        }
                    });

                }
                // Only a selected dislike reason is forwarded as onAdDislike; cancel and show are
                // ignored.
                csjExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback(){

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        callback.onAdDislike(new AdData(adId,priority,bestAd.getPosition(),bestAd.getProvider(), bestAd.getEcpm()));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
                csjExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        AdData adData = new AdData(adId,priority,bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                        callback.onAdClick(adData);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        AdData adData = new AdData(adId, priority, bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                        adData.setAeIdTime(bestAd.getAdStartTime());
                        callback.onAdShow(adData);

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The container is filled from the render-success callback, not right
                        // after render(); old children are removed first and the layout switches
                        // to WRAP_CONTENT so the container takes the express view's size.
                        View expressView = csjExpressAd.getExpressAdView();
                        DensityUtils.fitView(expressView);
                        container.removeAllViews();
                        int screenWidth = DensityUtils.getScreenWidth(activity);
                        int height1 = DensityUtils.getScreenHeight(activity);
                        container.getLayoutParams().width=-2;
                        container.getLayoutParams().height=-2;
                        container.addView(expressView);
                    }
                });
                // All listeners are attached before render() so its callbacks reach them.
                csjExpressAd.render();
            }
        }else if("csj-m".equals(bestAd.getProvider())){
            TTFeedAd ttFeedAd = (TTFeedAd)bestAd.getData();
            if(ttFeedAd!=null){
                adShown=true;
                csjFeedAd=ttFeedAd;
                // Same rule as the "csj" branch: image modes other than 5 and 15 close after a
                // 5-second timer, modes 5 and 15 close on video completion or error.
                if(csjFeedAd.getImageMode()!=5&&csjFeedAd.getImageMode()!=15){
                    timeoutSubscription = Observable.timer(5, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    LogUtil.logError(TAG,"Observable-id "+adId);
                                    callback.onAdClose(new AdData(adId,priority,bestAd.getPosition(),bestAd.getProvider(), bestAd.getEcpm()));
                                }
                            });
                }else {
                    csjFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            callback.onAdClose(new AdData(adId,priority,bestAd.getPosition(),bestAd.getProvider(), bestAd.getEcpm()));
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
                            callback.onAdClose(new AdData(adId,priority,bestAd.getPosition(),bestAd.getProvider(), bestAd.getEcpm()));
                        }
                    });

                }
                csjFeedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback(){

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        callback.onAdDislike(new AdData(adId,priority,bestAd.getPosition(),bestAd.getProvider(), bestAd.getEcpm()));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
                // For "csj-m" the render listener is also the source of click and show events.
                csjFeedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                    @Override
                    public void onAdClick() {
                        AdData adData = new AdData(adId,priority,bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                        callback.onAdClick(adData);
                    }

                    @Override
                    public void onAdShow() {
                        AdData adData = new AdData(adId, priority, bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                        adData.setAeIdTime(bestAd.getAdStartTime());
                        callback.onAdShow(adData);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                        // As in the "csj" branch, the view replaces the container's children only
                        // once rendering succeeds.
                        View expressView = csjFeedAd.getAdView();
                        DensityUtils.fitView(expressView);
                        container.removeAllViews();
                        int screenWidth = DensityUtils.getScreenWidth(activity);
                        int height1 = DensityUtils.getScreenHeight(activity);
                        container.getLayoutParams().width=-2;
                        container.getLayoutParams().height=-2;
                        container.addView(expressView);
                    }
                });
                // Triggers the render that ends in onRenderSuccess or onRenderFail above; a
                // failure is not forwarded.
                csjFeedAd.render();
            }
        }else if("rener".equals(bestAd.getProvider())){
            if(bestAd.getData()!=null){
                adShown = true;
                // "rener" beans hold either an AMNativeAd, drawn by HalfScreenAdView, or an
                // AMExpressAd, rendered and inserted directly; which one depends on the
                // rendering_type the slot was loaded with in loadAds. Any other data type sets
                // adShown but draws nothing.
                if(bestAd.getData() instanceof AMNativeAd){
                    AMNativeAd data = (AMNativeAd) bestAd.getData();
                    amRenderer = new HalfScreenAdView();
                    amRenderer.show(data, container, new AdListenerHolder.AdCallback() {
                        @Override
                        public void onAdDislike(AdData adData) {
                            AdData adData1 = new AdData(adId,priority,bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                            callback.onAdDislike(adData1);
                        }

                        @Override
                        public void onAdClose(AdData adData) {
                            AdData adData1 = new AdData(adId,priority,bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                            callback.onAdClose(adData1);
                        }

                        @Override
                        public void onAdRequest(AdData adData) {

                        }

                        // The "rener" native path is the only renderer here whose error is
                        // forwarded, keyed to this bean's slot.
                        @Override
                        public void onAdError(AdData adData, String err) {
                            AdData adData1 = new AdData(adId,priority,bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                            callback.onAdError(adData1,err);
                        }

                        @Override
                        public void onAdExpired(AdData adData) {

                        }

                        @Override
                        public void onAdShow(AdData adData) {
                            AdData adData1 = new AdData(adId,priority,bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                            adData1.setAeIdTime(bestAd.getAdStartTime());
                            callback.onAdShow(adData1);
                        }

                        @Override
                        public void onAdLoaded(AdData adData, List<?> resultList) {

                        }

                        @Override
                        public void onAdClick(AdData adData) {
                            AdData adData1 = new AdData(adId,priority,bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                            callback.onAdClick(adData1);
                        }

                        @Override
                        public void onNoAd(AdData adData, String err) {

                        }
                    });
                }else if(bestAd.getData() instanceof AMExpressAd){
                    AMExpressAd amExpressAd = (AMExpressAd) bestAd.getData();
                    amExpressAd.setInteractionListener(new AMExpressInteractionListener() {
                        @Override
                        public void onRenderFail(AMExpressAd amExpressAd) {
                        }

                        @Override
                        public void onRenderSuccess(AMExpressAd amExpressAd) {

                        }

                        @Override
                        public void onAdExposed(AMExpressAd amExpressAd) {
                            AdData adData = new AdData(adId, priority, bestAd.getPosition(),  bestAd.getProvider(), bestAd.getEcpm());
                            adData.setAeIdTime(bestAd.getAdStartTime());
                            callback.onAdShow(adData);
                        }

                        @Override
                        public void onADOpenOverlay(AMExpressAd amExpressAd) {

                        }

                        @Override
                        public void onADCloseOverlay(AMExpressAd amExpressAd) {

                        }

                        @Override
                        public void onAdClosed(AMExpressAd amExpressAd) {
                            AdData adData = new AdData(adId, priority, bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                            callback.onAdClose(adData);
                        }

                        @Override
                        public void onADLeftApplication(AMExpressAd amExpressAd) {

                        }

                        @Override
                        public void onAdClicked(AMExpressAd amExpressAd) {
                            AdData adData = new AdData(adId, priority, bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                            callback.onAdClick(adData);
                        }

                        @Override
                        public void onAdError(AMError amError) {
                            AdData adData = new AdData(adId, priority, bestAd.getPosition(), bestAd.getProvider(), bestAd.getEcpm());
                            callback.onAdError(adData, amError.code+"");
                        }
                    });
                    // Unlike the "csj" branches, the express view is added right after render()
                    // rather than in onRenderSuccess, and the container's layout params are left
                    // as they were.
                    amExpressAd.render();
                    View view = amExpressAd.getView();
                    DensityUtils.fitView(view);
                    container.removeAllViews();
                    container.addView(view);
                }
            }
        }else if("baidu".equals(bestAd.getProvider())){
            // "baidu" data is a NativeResponse; title, description and image URL for every
            // forwarded event come straight from it.
            NativeResponse nativeResponse = (NativeResponse) bestAd.getData();
            if (nativeResponse != null) {
                adShown = true;
                baiduRenderer = new FeedNativeAd();
                baiduRenderer.showAd(nativeResponse, container, new BaiduRenderListener() {
                    @Override
                    public void onRenderEvent() {

                    }

                    @Override
                    public void onAdCached(AdData adData) {

                    }

                    @Override
                    public void onBidWin(AdData adData) {

                    }

                    @Override
                    public void onBidLoss(AdData adData) {

                    }

                    @Override
                    public void onAdDislike(AdData adData) {
                        AdData adData1 = new AdData(adId, nativeResponse.getTitle(), nativeResponse.getDesc(), nativeResponse.getImageUrl(), priority, bestAd.getPosition(),  bestAd.getProvider());
                        adData1.setEcpm(bestAd.getEcpm());
                        adData1.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdDislike(adData1);
                    }

                    @Override
                    public void onAdClose(AdData adData) {
                        AdData adData1 = new AdData(adId, nativeResponse.getTitle(), nativeResponse.getDesc(), nativeResponse.getImageUrl(), priority, bestAd.getPosition(),  bestAd.getProvider());
                        adData1.setEcpm(bestAd.getEcpm());
                        adData1.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdClose(adData1);
                    }

                    @Override
                    public void onAdError(AdData adData, String err) {

                    }

                    @Override
                    public void onAdRequest(AdData adData) {

                    }

                    @Override
                    public void onAdExpired(AdData adData) {

                    }

                    @Override
                    public void onAdShow(AdData adData) {
                        AdData adData1 = new AdData(adId, nativeResponse.getTitle(), nativeResponse.getDesc(), nativeResponse.getImageUrl(), priority, bestAd.getPosition(),  bestAd.getProvider());
                        adData1.setAeIdTime(bestAd.getAdStartTime());
                        adData1.setEcpm(bestAd.getEcpm());
                        adData1.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdShow(adData1);
                    }

                    @Override
                    public void onAdLoaded(AdData adData, List<?> resultList) {

                    }

                    @Override
                    public void onAdClick(AdData adData) {
                        AdData adData1 = new AdData(adId, nativeResponse.getTitle(), nativeResponse.getDesc(), nativeResponse.getImageUrl(), priority, bestAd.getPosition(),  bestAd.getProvider());
                        adData1.setEcpm(bestAd.getEcpm());
                        adData1.setBidtype(bestAd.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdClick(adData1);
                    }

                    @Override
                    public void onNoAd(AdData adData, String err) {

                    }
                });
            }
        }
        // Nulls the shown ad's entry so reportCandidates, which skips null values, leaves it out
        // of the cached reports. The candidates are then merged into this position's cache and the
        // shown id is removed from it.
        loadedAds.put(adId,null);
        reportCandidates(0, callback);
        AdCacheManager.getInstance().mergeAds(adPosition,candidateAds);
        AdCacheManager.getInstance().removeAdById(adPosition,bestAd.getId());
    }

    /**
     * Sends a request for each of the first loadLimit slots at once. Every response callback
     * records the slot id in loadedAds and calls handleTimeout, so selection runs when the last
     * slot answers. A result arriving after the round is full (isAllLoaded) takes no part in
     * selection: non-bidding ones go straight into AdCacheManager and a late bidding "gdt" ad gets
     * a loss notice.
     */
    private void loadAds(ViewGroup container) {
        String[] strings = adIds;
        // A fresh map per round; its key count is the number of slots that have answered.
        loadedAds =new HashMap<>() ;
        for(int i=0;i<loadLimit;i++){
            /**
             * 转换成dp
             */
            AdListBean.ListBean biddingBean=adList.get(i);
            int screenWidth = DensityUtils.getScreenWidth(activity);
            int screenHeight = DensityUtils.getScreenHeight(activity);
            // Landscape keeps the screen height as the width. Portrait takes 99% of the screen
            // width, truncates, integer-divides by 9 and multiplies by 16: 1080 px gives 1069,
            // 1069/9 = 118, 118*16 = 1888 px. The height stays 0.
            int adWidth=screenHeight;
            int adHeight=0;
            if(screenWidth<screenHeight){
                adWidth=(int)(screenWidth*0.99f)/9*16;
            }
            // "csj" express requests use this dp width, while "csj-m" image requests use the px
            // width.
            int adWidthDp = ConvertUtils.px2dp(adWidth);

            LogUtil.logError(TAG,"adWidth:"+adWidthDp+"  adHeight:"+adHeight);
            final String s = strings[i];
            // A slot matching bestAdId counts as answered without a request or an onAdRequest
            // event.
            if(s.equals(bestAdId)){
                loadedAds.put(s,null);
                continue;
            }
            AdData adData = new AdData(s,biddingBean.getPriority(), biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
            adData.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
            callback.onAdRequest(adData);
            final int priority=biddingBean.getPriority();
            // limit snapshots loadLimit for the "ks" and "gdt" callbacks and the unknown-provider
            // case; the other providers read the field when their callback runs.
            int limit = loadLimit;
            if ("ks".equals(biddingBean.getProvider())) {
                    // Long.parseLong needs a numeric "ks" slot id; any other id throws
                    // NumberFormatException out of loadAds and stops the remaining requests.
                    KsScene scene = new KsScene.Builder(Long.parseLong(s)).adNum(1).build();
                KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {

                    @Override
                    public void onError(int i, String s1) {
                        // A failure arriving after the round is full is dropped with no callback,
                        // since the slot was already reported as timed out.
                        if(isAllLoaded()){
                            return;
                        }
                        loadedAds.put(s,null);
                        AdData adData = new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                        adData.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdError(adData,i+"");
                        handleTimeout(limit,callback);

                    }

                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                        if (list != null && !list.isEmpty()) {
                            final KsNativeAd data=list.get(0);
                            String imgPath="";
                            if (data.getMaterialType() == 1) {
                                imgPath=data.getVideoUrl();
                            } else {
                                List<KsImage> imgList = data.getImageList();
                                if (imgList.size() > 0) {
                                    imgPath= imgList.get(0).getImageUrl();
                                }
                            }
                            String adTitle ="";
                            if (data.getInteractionType() == 1) {
                                adTitle = data.getAppName();
                            } else {
                                adTitle = data.getProductName();
                            }
                            AdData adData1 = new AdData(s, adTitle, data.getAdDescription(), imgPath, priority, biddingBean.getPosition(),  biddingBean.getProvider());
                            adData1.setEcpm(biddingBean.getEcpm());
                            adData1.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
                            LogUtil.logError(TAG,"adpos:"+adPosition+"  "+"onNativeAdLoad--size:"+list.size());
                            // A late success is tagged with the same timeout code handleTimeout
                            // reports. Non-bidding results are cached for later rounds with
                            // onAdCached, and onAdLoaded still fires.
                            if(isAllLoaded()){
                                adData1.setErrorCode("超时返回");
                                if(biddingBean.getBidding()!=2){
                                    CacheAdBean cacheAdBean = createCacheAd(priority, biddingBean, data, biddingBean.getEcpm());
                                    callback.onAdCached(adData1);
                                    AdCacheManager.getInstance().addAd(adPosition, cacheAdBean);
                                }
                            }
                            callback.onAdLoaded(adData1,list);
                            loadedAds.put(s,list);
                        }else {
                            // An empty or null list still counts as an answer, reported as an
                            // error so the round can complete.
                            loadedAds.put(s,null);
                            callback.onAdError(new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm()),"list is entry");
                        }
                        handleTimeout(limit,callback);
                    }
                });
            } else if ("gdt".equals(biddingBean.getProvider())) {
                NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(activity, s, new NativeADUnifiedListener() {

                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        if (list != null && list.size() > 0) {
                            NativeUnifiedADData data=list.get(0);
                            // Every "gdt" load overwrites gdtAd, so pause and resume act on the
                            // last "gdt" ad loaded even when another provider's ad is shown.
                            gdtAd=data;
                            AdData adData1 = new AdData(s, data.getTitle(), data.getDesc(), data.getImgUrl(), priority, biddingBean.getPosition(),  biddingBean.getProvider());
                            adData1.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
                            if(biddingBean.getBidding()==2){
                                adData1.setEcpm(""+data.getECPM());
                            }else {
                                adData1.setEcpm(biddingBean.getEcpm());
                            }
                            if(isAllLoaded()){
                                adData1.setErrorCode("超时返回");
                                if(biddingBean.getBidding()!=2){
                                    CacheAdBean cacheAdBean = createCacheAd(priority, biddingBean, gdtAd, biddingBean.getEcpm());
                                    callback.onAdCached(adData1);
                                    AdCacheManager.getInstance().addAd(adPosition, cacheAdBean);
                                }else {
                                    HashMap<String, Object> adInfo = new HashMap<>();
                                    adInfo.put("lossReason", 1);
                                    adInfo.put("adnId", "2");
                                    data.sendLossNotification(adInfo);
                                    callback.onBidLoss(adData1);
                                    LogUtil.logError(TAG,"比价失败");
                                }
                            }
                            callback.onAdLoaded(adData1,list);
                            loadedAds.put(s,list);
                        }else {
                            // An empty "gdt" result counts as answered without an onAdError.
                            loadedAds.put(s,null);
                        }
                        handleTimeout(limit,callback);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if(isAllLoaded()){
                            return;
                        }
                        loadedAds.put(s,null);
                        AdData adData1 = new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                        adData1.setBidtype(biddingBean.getBidding() == 2 ? "bidding" : "pd");
                        callback.onAdError(adData1,"" + adError.getErrorCode());
                        handleTimeout(limit,callback);
                    }
                });
                // Restricts video material to durations between 5 and 60, then asks for a single
                // ad.
                nativeUnifiedAD.setMinVideoDuration(5);
                nativeUnifiedAD.setMaxVideoDuration(60);
                nativeUnifiedAD.loadData(1);
            } else if ("csj".equals(biddingBean.getProvider())) {
                TTAdNative adNativeLoader = AdSdkInitializer.getAdManager().createAdNative(activity);
                // One express ad sized by the dp width computed above, with a height of 0.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(s)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(adWidthDp, adHeight)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                adNativeLoader.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s1) {
                        if(isAllLoaded()){
                            return;
                        }
                        loadedAds.put(s,null);
                        callback.onAdError(new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm()),i+"");
                        handleTimeout(loadLimit,callback);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        if (list != null && !list.isEmpty()) {
                            AdData adData1 = new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                            if(isAllLoaded()){
                                adData1.setErrorCode("超时返回");
                                if(biddingBean.getBidding()!=2){
                                    CacheAdBean cacheAdBean = createCacheAd(priority, biddingBean, list.get(0), biddingBean.getEcpm());
                                    callback.onAdCached(adData1);
                                    AdCacheManager.getInstance().addAd(adPosition, cacheAdBean);
                                }
                            }
                            callback.onAdLoaded(adData1,list);
                            loadedAds.put(s,list);
                        }else {
                            loadedAds.put(s,null);
                            callback.onAdError(new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm()),"list is entry");
                        }
                        handleTimeout(loadLimit,callback);
                    }
                });
            }else if("csj-m".equals(biddingBean.getProvider())){
                TTAdNative adNativeLoader = AdSdkInitializer.getAdManager().createAdNative(activity);
                // One feed ad sized by the px width computed above, with a height of 0.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(s)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(adWidth, adHeight)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build();
                adNativeLoader.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(isAllLoaded()){
                            return;
                        }
                        loadedAds.put(s,null);
                        AdData adData1 = new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                        callback.onAdError(adData1,errorCode+"");
                        handleTimeout(loadLimit,callback);
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> list) {
                        if (list != null && !list.isEmpty()) {
                            AdData adData1 = new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                            if(isAllLoaded()){
                                adData1.setErrorCode("超时返回");
                                if(biddingBean.getBidding()!=2){
                                    CacheAdBean cacheAdBean = createCacheAd(priority, biddingBean, list.get(0), biddingBean.getEcpm());
                                    callback.onAdCached(adData1);
                                    AdCacheManager.getInstance().addAd(adPosition, cacheAdBean);
                                }
                            }
                            callback.onAdLoaded(adData1,list);
                            loadedAds.put(s,list);
                        }else {
                            loadedAds.put(s,null);
                            callback.onAdError(new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm()),"list is entry");
                        }
                        handleTimeout(loadLimit,callback);
                    }
                });
            }else if("rener".equals(biddingBean.getProvider())){
                AMAdLoadSlot adLoadSlot = new AMAdLoadSlot.Builder()
                        .setSlotId(s)
                        .setVideoConfig(buildVideoConfig())
                        .setAdCount(1)
                        .setSSBidToken(null)
                        .build();
                AMAdLoader amAdLoader = AMSdk.makeAdLoader(adLoadSlot);
                // rendering_type 1 asks for AMNativeAd material and any other value for
                // AMExpressAd, matching the instanceof dispatch in renderAd.
                if(biddingBean.getRendering_type()==1){
                    amAdLoader.loadNativeAd(activity, new AMNativeAdListener() {
                        @Override
                        public void onAdLoadFail(AMError amError) {
                            if(isAllLoaded()){
                                return;
                            }
                            AdData adData = new AdData(s, priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                            callback.onAdError(adData, amError.code + "");
                            // A failure stores an empty list instead of null; only key presence
                            // matters for the count, and findBestAd ignores empty lists.
                            loadedAds.put(s,new ArrayList<>());
                            handleTimeout(loadLimit,callback);
                        }

                        @Override
                        public void onAdLoaded(List<AMNativeAd> list) {
                            if (list != null&&list.size()>0) {
                                AdData adData1 = new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                                if(isAllLoaded()){
                                    adData1.setErrorCode("超时返回");
                                    if(biddingBean.getBidding()!=2){
                                        CacheAdBean cacheAdBean = createCacheAd(priority, biddingBean, list.get(0), biddingBean.getEcpm());
                                        callback.onAdCached(adData1);
                                        AdCacheManager.getInstance().addAd(adPosition, cacheAdBean);
                                    }
                                }
                                callback.onAdLoaded(adData1,list);
                            }
                            // The list is stored even when null or empty, so such a slot counts as
                            // answered without an error callback.
                            loadedAds.put(s,list);
                            handleTimeout(loadLimit,callback);
                        }
                    });
                }else {
                    amAdLoader.loadExpressAd(activity, new AMExpressAdListener() {
                        @Override
                        public void onAdLoadFail(AMError amError) {
                            if(isAllLoaded()){
                                return;
                            }
                            AdData adData = new AdData(s, priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                            callback.onAdError(adData, amError.code + "");
                            loadedAds.put(s,new ArrayList<>());
                            handleTimeout(loadLimit,callback);
                        }
                        @Override
                        public void onAdLoaded(List<AMExpressAd> ads) {
                            if (ads != null&&ads.size()>0) {
                                AdData adData1 = new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                                if(isAllLoaded()){
                                    adData1.setErrorCode("超时返回");
                                    if(biddingBean.getBidding()!=2){
                                        CacheAdBean cacheAdBean = createCacheAd(priority, biddingBean, ads.get(0), biddingBean.getEcpm());
                                        callback.onAdCached(adData1);
                                        AdCacheManager.getInstance().addAd(adPosition, cacheAdBean);
                                    }
                                }
                                callback.onAdLoaded(adData1,ads);
                            }
                            loadedAds.put(s,ads);
                            handleTimeout(loadLimit,callback);
                        }
                    });
                }

            } else if ("baidu".equals(biddingBean.getProvider())) {
                // Each "baidu" request builds its own manager for the slot id; onNativeFail and
                // onNoAd are both handled as a failed slot.
                BaiduNativeManager baiduNativeManager = new BaiduNativeManager(activity, s);
                baiduNativeManager.setAppSid("YOUR_BAIDU_APP_SID");
                // 请求广告
                baiduNativeManager.loadFeedAd(new RequestParameters.Builder()
                                .downloadAppConfirmPolicy(1)
                                .build(),
                        new BaiduNativeManager.FeedAdListener() {

                            @Override
                            public void onNativeFail(int errorCode, String errorMsg) {
                                if(isAllLoaded()){
                                    return;
                                }
                                loadedAds.put(s,null);
                                callback.onAdError(new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm()),errorCode+"");
                                handleTimeout(loadLimit,callback);
                            }

                            @Override
                            public void onNativeLoad(List<NativeResponse> list) {
                                AdData adData1 = new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm());
                                if(isAllLoaded()){
                                    adData1.setErrorCode("超时返回");
                                    if(biddingBean.getBidding()!=2){
                                        CacheAdBean cacheAdBean = createCacheAd(priority, biddingBean, list.get(0), biddingBean.getEcpm());
                                        callback.onAdCached(adData1);
                                        AdCacheManager.getInstance().addAd(adPosition, cacheAdBean);
                                    }
                                }
                                callback.onAdLoaded(adData1,list);
                                loadedAds.put(s,list);
                                handleTimeout(loadLimit,callback);
                            }


                            @Override
                            public void onVideoDownloadSuccess() {
                            }

                            @Override
                            public void onVideoDownloadFailed() {
                            }

                            @Override
                            public void onNoAd(int code, String msg) {
                                if(isAllLoaded()){
                                    return;
                                }
                                loadedAds.put(s,null);
                                callback.onAdError(new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider(), biddingBean.getEcpm()),code+"");
                                handleTimeout(loadLimit,callback);
                            }

                            @Override
                            public void onLpClosed() {
                            }
                        });
            }
            else {
                // A provider with no branch is reported as an error and recorded as answered, so
                // it does not hold up the round.
                if(isAllLoaded()){
                    return;
                }
                callback.onAdError(new AdData(s,priority, biddingBean.getPosition(),  biddingBean.getProvider()),"unknown provider");
                loadedAds.put(s,null);
                handleTimeout(limit,callback);
            }

        }
    }



    /**
     * Reports onAdCached for each candidate whose slot still has a non-null result in loadedAds;
     * renderAd nulls the shown id beforehand so the displayed ad is not among them.
     */
    private void reportCandidates(int i, AdListenerHolder.AdCallback callback) {
        for(CacheAdBean cacheAdBean:candidateAds){
            Object o = loadedAds.get(cacheAdBean.getId());
            if(o!=null){
                callback.onAdCached(new AdData(cacheAdBean.getId(), cacheAdBean.getAdPriority(), cacheAdBean.getPosition(),  cacheAdBean.getProvider(), cacheAdBean.getEcpm()));
            }
        }
    }
    /**
     * 将currentIndex对应广告位已加载的广告存入缓存列表并回调，最后保存缓存列表
     * @param currentIndex 广告位下标
     */
    private void cacheLoadedAd(int currentIndex,AdListenerHolder.AdCallback callback) {
        // An index past adIds has no slot to cache, so nothing is stored or saved.
        if(currentIndex>adIds.length-1){
            return;
        }
        AdListBean.ListBean feedAdEntities=adList.get(currentIndex);
        String adId=adIds[currentIndex];
        // Only "gdt", "ks", "csj" and "csj-m" results are converted here, the same providers
        // loadAdAt requests.
        if("gdt".equals(feedAdEntities.getProvider())){
            List list = (List) loadedAds.get(adId);
            if(list!=null&&list.size()>0){
                NativeUnifiedADData data=(NativeUnifiedADData)list.get(0);
                CacheAdBean cacheAdBean=new CacheAdBean();
                cacheAdBean.setData(data);
                cacheAdBean.setId(adId);
                cacheAdBean.setAdPriority(feedAdEntities.getPriority());
                cacheAdBean.setIndex(currentIndex);
                cacheAdBean.setEcpm(feedAdEntities.getEcpm());
                cacheAdBean.setPosition(feedAdEntities.getPosition());
                cacheAdBean.setProvider(feedAdEntities.getProvider());
                cacheAdBean.setAdStartTime(adStartTime);
                cacheAdBean.setBidding(feedAdEntities.getBidding());
                int materiel_valid_time = feedAdEntities.getMateriel_valid_time();//分钟
                // Valid time is now plus the configured minutes in milliseconds: 30 minutes adds
                // 1,800,000 ms. The long literals make the multiplication run in long, so large
                // minute values do not overflow int.
                cacheAdBean.setValidTime(System.currentTimeMillis()+materiel_valid_time*60L*1000L);
                // set, not add: loadAdAt has already grown cacheAdList so that this index exists.
                cacheAdList.set(currentIndex,cacheAdBean);
                // The slot index is passed where the other AdData constructors take the priority.
                AdData adData = new AdData(adId, data.getTitle(), data.getDesc(), data.getImgUrl(), currentIndex, feedAdEntities.getPosition(),  feedAdEntities.getProvider());
                adData.setEcpm(feedAdEntities.getEcpm());
                callback.onAdCached(adData);
            }

        }else if ("ks".equals(feedAdEntities.getProvider())) {
            List list = (List) loadedAds.get(adId);
            if(list!=null&&list.size()>0){
                KsNativeAd data=(KsNativeAd)list.get(0);
                String imgPath="";
                if (data.getMaterialType() == 1) {
                    imgPath=data.getVideoUrl();
                } else {
                    List<KsImage> imgList = data.getImageList();
                    if (imgList.size() > 0) {
                        imgPath= imgList.get(0).getImageUrl();
                    }
                }
                String adTitle ="";
                if (data.getInteractionType() == 1) {
                    adTitle = data.getAppName();
                } else {
                    adTitle = data.getProductName();
                }
                CacheAdBean cacheAdBean=new CacheAdBean();
                cacheAdBean.setData(data);
                cacheAdBean.setId(adId);
                cacheAdBean.setAdPriority(feedAdEntities.getPriority());
                cacheAdBean.setIndex(currentIndex);
                cacheAdBean.setEcpm(feedAdEntities.getEcpm());
                cacheAdBean.setPosition(feedAdEntities.getPosition());
                cacheAdBean.setProvider(feedAdEntities.getProvider());
                cacheAdBean.setAdStartTime(adStartTime);
                cacheAdBean.setBidding(feedAdEntities.getBidding());
                int materiel_valid_time = feedAdEntities.getMateriel_valid_time();//分钟
                cacheAdBean.setValidTime(System.currentTimeMillis()+materiel_valid_time*60L*1000L);
                cacheAdList.set(currentIndex,cacheAdBean);
                AdData adData = new AdData(adId, adTitle, data.getAdDescription(), imgPath, currentIndex, feedAdEntities.getPosition(),  feedAdEntities.getProvider());
                adData.setEcpm(feedAdEntities.getEcpm());
                callback.onAdCached(adData);
            }

        }else if ("csj".equals(feedAdEntities.getProvider())) {
            List list = (List) loadedAds.get(adId);
            if(list!=null&&list.size()>0){
                TTNativeExpressAd data=(TTNativeExpressAd)list.get(0);
                CacheAdBean cacheAdBean=new CacheAdBean();
                cacheAdBean.setData(data);
                cacheAdBean.setId(adId);
                cacheAdBean.setAdPriority(feedAdEntities.getPriority());
                cacheAdBean.setIndex(currentIndex);
                cacheAdBean.setEcpm(feedAdEntities.getEcpm());
                cacheAdBean.setPosition(feedAdEntities.getPosition());
                cacheAdBean.setProvider(feedAdEntities.getProvider());
                cacheAdBean.setAdStartTime(adStartTime);
                cacheAdBean.setBidding(feedAdEntities.getBidding());
                cacheAdBean.setAdWidth((int)DensityUtils.getDensity(activity));
                int materiel_valid_time = feedAdEntities.getMateriel_valid_time();//分钟
                cacheAdBean.setValidTime(System.currentTimeMillis()+materiel_valid_time*60L*1000L);
                cacheAdList.set(currentIndex,cacheAdBean);
                AdData adData = new AdData(adId,currentIndex, feedAdEntities.getPosition(),  feedAdEntities.getProvider());
                adData.setEcpm(feedAdEntities.getEcpm());
                callback.onAdCached(adData);
            }
        }else if ("csj-m".equals(feedAdEntities.getProvider())) {
            List list = (List) loadedAds.get(adId);
            if(list!=null&&list.size()>0){
                TTFeedAd data=(TTFeedAd)list.get(0);
                CacheAdBean cacheAdBean=new CacheAdBean();
                cacheAdBean.setData(data);
                cacheAdBean.setId(adId);
                cacheAdBean.setAdPriority(feedAdEntities.getPriority());
                cacheAdBean.setIndex(currentIndex);
                cacheAdBean.setEcpm(feedAdEntities.getEcpm());
                cacheAdBean.setPosition(feedAdEntities.getPosition());
                cacheAdBean.setProvider(feedAdEntities.getProvider());
                cacheAdBean.setAdStartTime(adStartTime);
                cacheAdBean.setBidding(feedAdEntities.getBidding());
                cacheAdBean.setAdWidth((int)DensityUtils.getDensity(activity));
                int materiel_valid_time = feedAdEntities.getMateriel_valid_time();//分钟
                cacheAdBean.setValidTime(System.currentTimeMillis()+materiel_valid_time*60L*1000L);
                cacheAdList.set(currentIndex,cacheAdBean);
                AdData adData = new AdData(adId,currentIndex, feedAdEntities.getPosition(),  feedAdEntities.getProvider());
                adData.setEcpm(feedAdEntities.getEcpm());
                callback.onAdCached(adData);
            }
        }
        // Saves the whole list for adPosition even when this call stored nothing new.
        AdCacheManager.getInstance().putAds(adPosition, cacheAdList);
    }
    /**
     * True once at least loadLimit slot ids, real or padded by fillWithRandomKeys, are keys; the
     * load callbacks use it to treat a response as late.
     */
    private boolean isAllLoaded(){
        if(loadedAds.keySet().size()>=loadLimit){
            return true;
        }
        return false;
    }
    /**
     * Wraps one loaded SDK object in a CacheAdBean. The fourth argument is stored as the ecpm, and
     * every caller passes the slot's configured ecpm; the first becomes the index, where loadAds
     * passes the slot priority and findBestAd the slot index. adWidth records the screen width at
     * creation, which pickBestCachedAd checks for "csj" entries.
     */
    @NonNull
    private CacheAdBean createCacheAd(int priority, AdListBean.ListBean feedAdEntities, Object data, String errorMsg) {
        CacheAdBean cacheAdBean=new CacheAdBean<>();
        cacheAdBean.setData(data);
        cacheAdBean.setId(feedAdEntities.getAd_id());
        cacheAdBean.setEcpm(errorMsg);
        cacheAdBean.setAdPriority(feedAdEntities.getPriority());
        cacheAdBean.setIndex(priority);
        cacheAdBean.setBidding(feedAdEntities.getBidding());
        cacheAdBean.setPosition(feedAdEntities.getPosition());
        cacheAdBean.setProvider(feedAdEntities.getProvider());
        cacheAdBean.setAdStartTime(adStartTime);
        cacheAdBean.setRendering_type(feedAdEntities.getRendering_type());
        cacheAdBean.setAdWidth(ScreenUtils.getScreenWidth());
        int materiel_valid_time = feedAdEntities.getMateriel_valid_time();//分钟
        cacheAdBean.setValidTime(System.currentTimeMillis()+materiel_valid_time*60L*1000L);
        return cacheAdBean;
    }

    /**
     * 遍历缓存列表，移除过期缓存，并选出ecpm最高的缓存
     * @return 缓存下标，没有时为-1
     */
    private int pickBestCachedAd(AdListenerHolder.AdCallback callback) {
        // Starting at -2 lets any integer price of -1 or more win; non-numeric prices are never
        // chosen.
        int ecpm=-2;
        int width = ScreenUtils.getScreenWidth();
        int adIdx=-1;
        for(int i=0;i<cacheAdList.size();i++){
            CacheAdBean cacheAdBean =cacheAdList.get(i);
            if(cacheAdBean!=null){
                long validTime = cacheAdBean.getValidTime();
                long currentTimeMillis = System.currentTimeMillis();
                // Expired entries are reported and nulled only in the in-memory list; the caller
                // has to save cacheAdList for the removal to persist.
                if(currentTimeMillis>=validTime){
                    AdData adData = new AdData(cacheAdBean.getId(), cacheAdBean.getAdPriority(), cacheAdBean.getPosition(),  cacheAdBean.getProvider());
                    adData.setAeIdTime(cacheAdBean.getAdStartTime());
                    adData.setEcpm(cacheAdBean.getEcpm());
                    callback.onAdExpired(adData);
                    cacheAdList.set(i,null);
                    continue;
                }
                String s = cacheAdBean.getId();
                // "csj" and "csj-m" entries built at a different screen width are passed over.
                if(("csj".equals(cacheAdBean.getProvider())||"csj-m".equals(cacheAdBean.getProvider()) )&&cacheAdBean.getAdWidth()!=width){
                    continue;
                }
                if(MediaUtils.isInt(cacheAdBean.getEcpm())){
                    int price = Integer.parseInt(cacheAdBean.getEcpm());
                    // Strict > keeps the earliest of equal prices: prices "200", "500", "500" give
                    // index 1 and set bestAdId to that entry's id.
                    if(price>ecpm){
                        adIdx =i;
                        bestAdId =s;
                        ecpm = price;
                    }
                }
            }
        }
        return adIdx;
    }

    /**
     * 有缓存广告时，将加载数量限制为第一个ecpm不高于缓存广告ecpm的非bidding广告位之前的数量
     */
    private void limitCountByEcpm() {
        // The request range ends at the first non-bidding slot whose configured ecpm is at or
        // below the cached ad's. Every slot from that index on, bidding ones included, is not
        // requested. Example: cached 300 and ecpms [500, bidding, 300, 100] give loadLimit 2. If
        // no slot qualifies, loadLimit stays at adIds.length. A cached ecpm that is not an integer
        // leaves every slot requested.
        if(!MediaUtils.isInt(cachedAd.getEcpm())){
            return;
        }
        int ecpm = Integer.parseInt(cachedAd.getEcpm());
        // adList is index-aligned with adIds, so the index found is the number of leading slots
        // left to request.
        for(int i=0;i<adList.size();i++){
            AdListBean.ListBean feedAdEntities = adList.get(i);
            if(feedAdEntities.getBidding()==2){
                continue;
            }
            // A slot whose configured ecpm is not an integer neither ends the range nor is
            // compared.
            if(MediaUtils.isInt(feedAdEntities.getEcpm())){
                int adPrice = Integer.parseInt(feedAdEntities.getEcpm());
                if(adPrice<=ecpm){
                    loadLimit =i;
                    return;
                }
            }
        }
    }

    /**
     * Sequential path: tries slots in order from i and stops at the first slot with a still-valid
     * cached entry, or at the first slot that answers through a load callback, whose result
     * cacheLoadedAd stores. Errors, bidding slots, the bestAdId slot and providers other than
     * "ks", "gdt", "csj" and "csj-m" move on to i+1; running past the end reports onNoAd unless an
     * ad is shown.
     */
    private void loadAdAt(int i) {
        if(i>=adList.size()){
            if(!adShown){
                callback.onNoAd(new AdData("2"),"");
            }

            return ;
        }
        AdListBean.ListBean feedAdEntities=adList.get(i);
        // Called with i rising one step at a time from 0, so adding one null keeps cacheAdList at
        // least i+1 long for the get below and for cacheLoadedAd's set.
        if(i>=cacheAdList.size()){
            cacheAdList.add(null);
        }
        CacheAdBean cacheAdBean=cacheAdList.get(i);
        if(cacheAdBean!=null){
            long validTime = cacheAdBean.getValidTime();
            long currentTimeMillis = System.currentTimeMillis();
            // A still-valid entry ends the chain without a request or any callback.
            if(currentTimeMillis<validTime){
                return ;
            }
        }
        // Bidding slots are not loaded on this path, only skipped.
        if (feedAdEntities.getBidding() == 2) {
            loadAdAt(i+1);
            return;
        }
        final String s = adIds[i];
        if(s.equals(bestAdId)){
            loadAdAt(i+1);
            return;
        }
        int screenWidth = DensityUtils.getScreenWidth(activity);
        int screenHeight = DensityUtils.getScreenHeight(activity);
        int adWidth=screenHeight;
        int adHeight=0;
        if(screenWidth<screenHeight){
            adWidth=(int)(screenWidth*0.99f)/9*16;
        }
        int adWidthDp = ConvertUtils.px2dp(adWidth);

        LogUtil.logError(TAG,"adWidth:"+adWidthDp+"  adHeight:"+adHeight);
        // Here too the slot index is passed in the priority position, as in the error and load
        // reports below.
        AdData adData = new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm());
        callback.onAdRequest(adData);
        if ("ks".equals(feedAdEntities.getProvider())) {
            KsScene scene = new KsScene.Builder(Long.parseLong(s)).adNum(1).build();
            KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {

                // i1 holds the error code so that the captured slot index i stays in view for the
                // retry.
                @Override
                public void onError(int i1, String s1) {
                    AdData adData = new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm());
                    callback.onAdError(adData,i1+"");
                    loadAdAt(i+1);
                }

                @Override
                public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                    if (list != null && !list.isEmpty()) {
                        final KsNativeAd data=list.get(0);
                        String imgPath="";
                        if (data.getMaterialType() == 1) {
                            imgPath=data.getVideoUrl();
                        } else {
                            List<KsImage> imgList = data.getImageList();
                            if (imgList.size() > 0) {
                                imgPath= imgList.get(0).getImageUrl();
                            }
                        }
                        String adTitle ="";
                        if (data.getInteractionType() == 1) {
                            adTitle = data.getAppName();
                        } else {
                            adTitle = data.getProductName();
                        }
                        AdData adData1 = new AdData(s, adTitle, data.getAdDescription(), imgPath, i, feedAdEntities.getPosition(),  feedAdEntities.getProvider());
                        adData1.setEcpm(feedAdEntities.getEcpm());
                        callback.onAdLoaded(adData1,list);
                        loadedAds.put(s,list);
                    }else {
                        loadedAds.put(s,null);
                        callback.onAdError(new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm()),"list is entry");
                    }
                    // A load callback, even an empty one, ends the chain; only error callbacks
                    // move to the next slot.
                    cacheLoadedAd(i,callback);
                }
            });

        } else if ("gdt".equals(feedAdEntities.getProvider())) {
            NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(activity, s, new NativeADUnifiedListener() {

                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    if (list != null && list.size() > 0) {
                        NativeUnifiedADData data=list.get(0);
                        AdData adData1 = new AdData(s, data.getTitle(), data.getDesc(), data.getImgUrl(), i, feedAdEntities.getPosition(),  feedAdEntities.getProvider());
                        adData1.setEcpm(feedAdEntities.getEcpm());
                        callback.onAdLoaded(adData1,list);
                        loadedAds.put(s,list);
                    }else {
                        // An empty "gdt" result is stored as null, so cacheLoadedAd finds nothing
                        // to cache and the chain still ends.
                        loadedAds.put(s,null);
                    }
                    cacheLoadedAd(i,callback);
                }

                @Override
                public void onNoAD(AdError adError) {
                    AdData adData = new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm());
                    callback.onAdError(adData,"" + adError.getErrorCode());
                    loadAdAt(i + 1);
                }
            });
            nativeUnifiedAD.setMinVideoDuration(5);
            nativeUnifiedAD.setMaxVideoDuration(60);
            nativeUnifiedAD.loadData(1);
        } else if ("csj".equals(feedAdEntities.getProvider())) {
            TTAdNative adNativeLoader = AdSdkInitializer.getAdManager().createAdNative(activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(s)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(adWidthDp, adHeight)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            adNativeLoader.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int i1, String s1) {
                    AdData adData = new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm());
                    callback.onAdError(adData,i1+"");
                    loadAdAt(i+1);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    if (list != null && !list.isEmpty()) {
                        AdData adData1 = new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm());
                        callback.onAdLoaded(adData1,list);
                        loadedAds.put(s,list);
                    }else {
                        loadedAds.put(s,null);
                        callback.onAdError(new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm()),"list is entry");
                    }
                    cacheLoadedAd(i,callback);
                }
            });
        } else if ("csj-m".equals(feedAdEntities.getProvider())) {
            TTAdNative adNativeLoader = AdSdkInitializer.getAdManager().createAdNative(activity);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(s)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setImageAcceptedSize(adWidth, adHeight)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            adNativeLoader.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

                @Override
                public void onError(int errorCode, String errorMsg) {
                    AdData adData = new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm());
                    callback.onAdError(adData,errorCode+"");
                    loadAdAt(i+1);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> list) {
                    if (list != null && !list.isEmpty()) {
                        AdData adData1 = new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm());
                        callback.onAdLoaded(adData1,list);
                        loadedAds.put(s,list);
                    }else {
                        loadedAds.put(s,null);
                        callback.onAdError(new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm()),"list is entry");
                    }
                    cacheLoadedAd(i,callback);
                }
            });

        }
        else {
            callback.onAdError(new AdData(s,i, feedAdEntities.getPosition(),  feedAdEntities.getProvider(), feedAdEntities.getEcpm()),"unknown provider");
            loadAdAt(i+1);
        }
    }



    /**
     * Scans the first loadLimit slots, builds a bean for each that returned a non-empty list and
     * returns the highest-priced one, or null when none parses. Bidding "gdt" slots compete with
     * the SDK's live ECPM and are not added to candidateAds; every other slot competes with its
     * configured ecpm. Each call appends to candidateAds.
     */
    private CacheAdBean findBestAd() {
        // Example: a bidding "gdt" ad at ECPM 420, "csj" at "300" and "ks" at "500" yield the "ks"
        // bean. Ties keep the earlier slot, and a non-numeric configured price is added as a
        // candidate but not chosen.
        int ecpm=-2;
        CacheAdBean bestAdBean=null;
        for(int i=0;i<loadLimit;i++){
            final String s = adIds[i];
            AdListBean.ListBean feedAdEntities = adList.get(i);
            if ("gdt".equals(feedAdEntities.getProvider())) {
                List list = (List) loadedAds.get(s);
                if(list!=null&&list.size()>0) {
                    NativeUnifiedADData data = (NativeUnifiedADData) list.get(0);
                    CacheAdBean cacheAdBean = createCacheAd(i, feedAdEntities, list.get(0), feedAdEntities.getEcpm());
                    if (feedAdEntities.getBidding() == 2) {
                        // Stored even when this bid does not win, so renderAd can send it a loss
                        // notice.
                        bestGdtAd=data;
                        if(data.getECPM()>ecpm){
                            ecpm = data.getECPM();
                            bestAdBean =cacheAdBean;
                            // The bean's price is replaced with the live ECPM, which handleTimeout
                            // later parses against cachedAd's price.
                            bestAdBean.setEcpm(""+ecpm);

                        }
                        continue;
                    }
                    if(MediaUtils.isInt(feedAdEntities.getEcpm())&&MediaUtils.isInt(feedAdEntities.getEcpm())){
                        int price = Integer.parseInt(feedAdEntities.getEcpm());
                        if(price>ecpm){
                            bestAdBean =cacheAdBean;
                            ecpm = price;
                        }
                    }
                    candidateAds.add(cacheAdBean);
                }

            } else if ("csj".equals(feedAdEntities.getProvider())|| "csj-m".equals(feedAdEntities.getProvider())||"ks".equals(feedAdEntities.getProvider())|| "baidu".equals(feedAdEntities.getProvider())|| "rener".equals(feedAdEntities.getProvider())) {
                List list = (List) loadedAds.get(s);
                if (list != null&&list.size()>0) {
                    CacheAdBean cacheAdBean = createCacheAd(i, feedAdEntities, list.get(0), feedAdEntities.getEcpm());
                    if(list!=null&&list.size()>0){
                        if(MediaUtils.isInt(feedAdEntities.getEcpm())){
                            int price = Integer.parseInt(feedAdEntities.getEcpm());
                            if(price>ecpm){
                                ecpm = price;
                                bestAdBean =cacheAdBean;
                            }
                        }
                        candidateAds.add(cacheAdBean);
                    }
                }
            }
        }
        return bestAdBean;
    }


    /**
     * Pauses the "gdt" video only for the NATIVE_VIDEO pattern, then each renderer created so far,
     * and stops a pending close timer, noting that in timeoutDisposed so resume can restart it.
     */
    public void pause() {
        if (gdtAd != null) {
            if (gdtAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                gdtAd.pauseVideo();
            }
        }
        if (gdtRenderer != null) {
            gdtRenderer.pause6();
        }
        if(gdtRenderer!=null){
            gdtRenderer.pause6();
        }
        if(baiduRenderer!=null){
            baiduRenderer.pauseAd();
        }
        if (amRenderer != null) {
            amRenderer.pause3();
        }
        if (ksRenderer != null) {
            ksRenderer.pause();
        }
        if(timeoutSubscription !=null){
            if(!timeoutSubscription.isDisposed()){
                timeoutSubscription.dispose();
                timeoutDisposed=true;
            }
        }
    }

    /**
     * Starts the sequential caching path from slot 0 with a fresh loadedAds. It needs setAdList
     * first and never touches container, so nothing is rendered on this path.
     */
    public void load(AdListenerHolder.AdCallback callback) {
        this.callback=callback;
        // Disables fillWithRandomKeys for this instance from this point on.
        loadStarted=true;

        cacheAdList = AdCacheManager.getInstance().getAds(adPosition);
        if(cacheAdList==null){
            cacheAdList=new ArrayList<>();
        }
        loadedAds =new HashMap<>();
        loadAdAt(0);

    }

    /**
     * Mirrors pause. A timer stopped by pause is restarted for a full 5 seconds, not the time that
     * was left, and its close event carries a bare AdData without slot details.
     */
    public void resume() {
        if(gdtAd!=null && gdtAd.getAdPatternType()==AdPatternType.NATIVE_VIDEO){
            gdtAd.resumeVideo();
        }
        if(gdtRenderer!=null){
            gdtRenderer.resume6();
        }
        if(baiduRenderer!=null){
            baiduRenderer.resumeAd();
        }
        if (amRenderer != null) {
            amRenderer.resume3();
        }
        if (ksRenderer != null) {
            ksRenderer.resume();
        }
        if(timeoutSubscription !=null&&timeoutDisposed==true){
            timeoutSubscription = Observable.timer(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            LogUtil.logError(TAG,"pauseDispose");
                            callback.onAdClose(new AdData(""));
                        }
                    });
            timeoutDisposed=false;
        }
    }

    /**
     * Rebuilds adIds from list so that both arrays stay index-aligned; biddingBean ends as the
     * last entry whose bidding value is 2, or keeps its earlier value when none has it. A null or
     * empty list installs a single "gdt" slot valid for 60 minutes.
     */
    public void setAdList(List<AdListBean.ListBean> list) {
        if(list!=null&&list.size()>0){
            adIds=new String[list.size()];
            adList = list;
            for(int i=0;i<list.size();i++){
                if(list.get(i).getBidding()==2){
                    biddingBean= list.get(i);
                }
                adIds[i]=list.get(i).getAd_id();
            }
        }else {
            adList = new ArrayList<>();
            AdListBean.ListBean feedAdEntities = new AdListBean.ListBean();
            feedAdEntities.setProvider("gdt");
            feedAdEntities.setPosition(adPosition);
            feedAdEntities.setAd_id("YOUR_GDT_AD_SLOT_ID");
            feedAdEntities.setMateriel_valid_time(60);
            adIds = new String[]{"YOUR_GDT_AD_SLOT_ID"};
            adList.add(feedAdEntities);
        }

    }

    /**
     * Must be set before loadInto or load so that the beans and show events of that round carry
     * it.
     */
    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }
    /**
     * 加载超时时用随机key补满loadedAds，并立即处理超时
     */
    public void fillWithRandomKeys() {
        // Runs only while the round is incomplete, a callback is set, nothing is shown and load
        // has not been called. Keys are random numbers from 0 to 99 as strings; a repeat does not
        // grow the map, so the loop draws again. Example: loadLimit 3 with two answers adds one
        // key, then handleTimeout reports the missing slot and chooses between the two.
        if (loadedAds.keySet().size() != loadLimit&&callback!=null&&!adShown&&!loadStarted) {
            while(loadedAds.keySet().size()<loadLimit){
               loadedAds. put(""+new Random().nextInt(100),null);
            }
            handleTimeout(loadLimit,callback);
        }
    }

    /**
     * Destroys the shown ad's SDK object when it is a NativeUnifiedADData, TTNativeExpressAd or
     * TTFeedAd, then resets or stops each renderer created so far. Other data types get no destroy
     * call here.
     */
    public void destroy2() {
        if(shownAd!=null){
            Object data= shownAd.getData();
            if(data instanceof NativeUnifiedADData){
                ((NativeUnifiedADData) data).destroy();
            }else if(data instanceof TTNativeExpressAd){
                ((TTNativeExpressAd) data).destroy();
            }else if(data instanceof TTFeedAd){
                ((TTFeedAd) data).destroy();
            }
        }
        if(gdtRenderer!=null){
            gdtRenderer.reset();
        }
        if (ksRenderer != null) {
            ksRenderer.reset();
        }
        if(baiduRenderer!=null){
            baiduRenderer.stopAd();
        }
        if(amRenderer!=null){
            amRenderer.stop2();
        }
    }
    /**
     * Video settings used for "rener" slot requests in loadAds.
     */
    public AMVideoConfigs buildVideoConfig() {
        AMVideoConfigs.Builder builder = new AMVideoConfigs.Builder();
        //设置自动播放是否静音
        builder.setAutoPlayMuted(false);
        //设置自动播放策略
        builder.setAutoPlayPolicy(1);
        //设置视频可进入详情页
        builder.setEnableDetailPage(true);
        //设置进入详情页时是否默认为静音播放
        builder.setDetailPageMuted(true);
        //设置视频是否可用户控制
        builder.setEnableUserControl(true);
        //设置是否需要封面图
        builder.setNeedCoverImage(true);
        //设置是否需要展示进度条
        builder.setNeedProgressBar(true);
        //构建配置
        return builder.build();
    }
    /**
     * 清理上次的广告和缓存后加载各广告位，比价后在toRender中展示最佳广告
     *
     * @param subPos 未使用
     * @param toRender 广告容器
     * @param callback 广告回调
     */
    public void loadInto(String subPos, ViewGroup toRender, AdListenerHolder.AdCallback callback) {
        this.callback=callback;
        // Destroys the previous round's "gdt" ad and disposes the shared timer before this
        // instance is reused.
        if(gdtAd!=null){
            gdtAd.destroy();
            gdtAd=null;
        }
        if(timeoutSubscription !=null){
            timeoutSubscription.dispose();
            timeoutSubscription =null;
        }
        // Cleared so that loadAds skips no slot in this round.
        bestAdId="";
        container=toRender;
        candidateAds=new ArrayList<>();
        cacheAdList = AdCacheManager.getInstance().getAds(adPosition);
        if(cacheAdList==null){
            cacheAdList=new ArrayList<>();
        }
        // Each round starts with every slot eligible for a request and nothing shown.
        loadLimit=adIds.length;
        adShown=false;
        cachedAd=null;
        // Stops at the first still-valid non-bidding entry. Non-null entries before it that have
        // expired, or that are bidding, are reported through onAdExpired and removed; entries
        // after it are not checked. Example: expired, valid bidding, valid pd, expired reports the
        // first two, keeps the third as cachedAd and leaves the fourth.
        for(int i = 0;i<cacheAdList.size();i++){
            CacheAdBean cacheAdBean =cacheAdList.get(i);
            if(cacheAdBean!=null){
                long validTime = cacheAdBean.getValidTime();
                long currentTimeMillis = System.currentTimeMillis();
                if(currentTimeMillis<validTime && cacheAdBean.getBidding()!=2){
                    cachedAd =cacheAdBean;
                    break;
                }
                AdData adData = new AdData(cacheAdBean.getId(), cacheAdBean.getAdPriority(), cacheAdBean.getPosition(),  cacheAdBean.getProvider());
                adData.setEcpm(cacheAdBean.getEcpm());
                adData.setAeIdTime(cacheAdBean.getAdStartTime());
                callback.onAdExpired(adData);
                cacheAdList.set(i,null);
            }
        }
        // Saves the pruned list so the removals persist for this position.
        AdCacheManager.getInstance().putAds(adPosition,cacheAdList);
        if(cachedAd!=null){
            limitCountByEcpm();
        }
        // limitCountByEcpm gives 0 when the first slot is non-bidding and priced at or below
        // cachedAd. With a container set, handleTimeout(0) then matches the empty map at once and
        // shows cachedAd without any request.
        if(loadLimit==0){
            loadedAds =new HashMap<>() ;
            handleTimeout(loadLimit,callback);
        }
        // Sends the round's requests; with loadLimit 0 it only resets loadedAds and requests
        // nothing.
        loadAds(toRender);
    }

}
