/*
 * Picks and shows one native ad in a container. It requests every configured slot at once from
 * several ad SDKs, chosen by provider strings such as "gdt", "ks", "csj" and "rener". After
 * setSlots, load fires the requests, and each reply records its slot id in loadedResults and calls
 * finishWithResults. Once the key count equals total, finishWithResults takes the top price from
 * pickBestCandidate, weighs it against a valid cached ad and passes the winner to renderAd.
 * Replies that arrive after that are stored in AdCacheManager under "pause" instead. startLoading
 * runs a separate one-slot-at-a-time path through loadSlot that fills the same cache.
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
import com.blankj.utilcode.util.NetworkUtils;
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

import app.BaiduRenderListener;
import app.ad.feed.AdListenerHolder;
import app.ad.feed.AdEventListener;
import app.ad.feed.AdSdkInitializer;
import app.ad.feed.BaiduNativeAdBinder;
import app.ad.feed.CountdownNativeAdRenderer;
import app.ad.feed.GdtHalfScreenVideoAdView;
import app.ad.feed.NativeAdRender;
import app.ad.feed.NativeAdView;
import app.util.AdCacheManager;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 暂停原生信息流广告加载器
 */
public class PauseNativeSimpleAdProvider {
    private static final String TAG = "PauseNativeSimpleAdProvider";
    private final Activity activity;
    /**
     * Set by load. Every render branch in renderAd draws into this group.
     */
    private ViewGroup container;
    /**
     * This is 52% of the screen width, truncated. For example, a 1080 px screen gives 561. It is
     * passed as px to csj-m and rener requests and converted to dp for csj.
     */
    private int adWidthPx;

    /**
     * Kept so that destroy4 can release the Baidu view binder after a baidu ad was shown.
     */
    private BaiduNativeAdBinder baiduRenderer;
    // 平台SDK相关引用
    private NativeUnifiedADData gdtAd;
    /**
     * Held so that the dislike callback and destroy4 can destroy the shown csj express ad.
     */
    private TTNativeExpressAd csjExpressAd;  // 渠道原生广告
    /**
     * Held for the same purpose for csj-m feed ads.
     */
    private TTFeedAd csjFeedAd;
    /**
     * Slot ids, parallel by index to slotBeans. They are the keys of loadedResults, and setSlots
     * replaces the whole array. total is taken from its length at the start of load.
     */
    private String[] slotIds ={"YOUR_SLOT_ID_1", "YOUR_SLOT_ID_2","YOUR_SLOT_ID_3","YOUR_SLOT_ID_4","YOUR_SLOT_ID_5","YOUR_GDT_SLOT_ID"};
    /**
     * Maps a slot id to the ad list that slot returned, or to null on failure. finishWithResults
     * goes by the key count, not the values, to tell when a round is done. So every reply path,
     * success or failure, has to put its slot id here.
     */
    private Map<String,Object> loadedResults = new HashMap<>();
    private NativeUnifiedAD gdtLoader;
    /**
     * Stored by load and startLoading. renderAd, loadSlot and padAndFinish report through this
     * reference, not through their own arguments.
     */
    private AdLoadCallback callback;
    /**
     * Slot settings in the same order as slotIds. The field is null until setSlots runs, so
     * setSlots must come before load or startLoading.
     */
    private List<AdListBean.ListBean> slotBeans;
    /**
     * How many slots, counted from index 0, load requests and finishWithResults waits for.
     * trimSlotsByEcpm may lower it below slotIds.length.
     */
    private int total;
    /**
     * Cache entries read from AdCacheManager under cacheKey, indexed like the slots. Entries may
     * be null. Both load and prepareCacheEntry write the list back after changing it.
     */
    private List<CacheAdBean> cacheList;
    /**
     * The first unexpired cache entry that load finds, or null. finishWithResults shows it when
     * nothing new loaded, or compares it against a bidding winner.
     */
    private CacheAdBean cachedBean;
    private int retryCount;
    /**
     * Every AdCacheManager call in this class uses this key, so all reads and writes share one
     * bucket.
     */
    private String cacheKey="pause";
    private CountdownNativeAdRenderer lifecycle;
    /**
     * loadSlot skips the slot whose id equals this value. load resets it to an empty string.
     */
    private String lastAdSlot;
    /**
     * Filled by pickBestCandidate with loaded candidates: non-bidding gdt ones, and all ones from
     * the other listed providers. renderAd strips the bidding entries, reports the rest and merges
     * them into the cache. Only load creates it, so load must run before a round finishes.
     */
    private List<CacheAdBean> reportList;
    /**
     * Settings of the bidding gdt slot whose reply arrived during load. renderAd builds its win or
     * loss report from these.
     */
    private AdListBean.ListBean adListBean;
    /**
     * Cleared to null by load. While it is null, renderAd sends no win or loss notification.
     */
    private NativeUnifiedADData goodAd;
    /**
     * renderAd sets this to true when a provider branch starts showing an ad. padAndFinish does
     * nothing while it is true, and renderAd sends an empty status if it is still false at the
     * end.
     */
    private boolean isAdShown;
    /**
     * The request start time from setStartTime. It is copied into cache entries as their start
     * time and into many reports as the aeId time.
     */
    private long aeid;

    /**
     * Only stores the activity. setSlots, then load or startLoading, must follow before anything
     * is requested.
     */
    public PauseNativeSimpleAdProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * 广告加载回调接口
     */
    public interface AdLoadCallback extends AdEventListener {
        /**
         * Receives each ad that is kept for later: replies that arrive after the round is decided,
         * candidates that were not rendered, and entries built by prepareCacheEntry.
         */
        void onCacheReady(AdData ad);
        /**
         * Called after the rendered ad turns out to be the bidding gdt ad and its win notification
         * has been sent.
         */
        void onBidWin(AdData ad);
        /**
         * Called when a bidding gdt ad loses, either to another candidate in renderAd or because
         * its reply came after the round closed.
         */
        void onBidLose(AdData ad);
        /**
         * Receives true for csj and csj-m ads and for rener ads whose rendering type is not 1, and
         * false for every other provider.
         */
        void onRenderingFinished(boolean isNative);
    }


    /**
     * 所有广告位都有结果后，上报未返回的广告位并展示出价最高的广告（或仍有效的缓存广告）
     */
    private void finishWithResults(AdLoadCallback callback){

         // Every reply calls this method, but only a call that finds the key count exactly equal
         // to total goes on. Extra keys, such as a rendered id that was not yet a key, push the
         // count past total, so later calls stop here.
         if (loadedResults.keySet().size() == total) {

                 // Logs every slot in range, then reports as timed out only the slots that have no
                 // key. After padAndFinish fills the map with filler keys, these are the slots
                 // whose reply never came.
                 for(int i=0;i<total;i++){
                     String slot=slotIds[i];
                     LogUtil.logError(TAG,"timeOut id:"+slot);
                     AdListBean.ListBean listBean=slotBeans.get(i);
                     if(!loadedResults.keySet().contains(slot)) {
                         AdData adData = new AdData(slot, listBean.getPriority(), listBean.getPosition(), listBean.getProvider(), listBean.getEcpm());
                         // A bidding value of 2 marks a bidding slot everywhere in this class. Any
                         // other value is reported as "pd".
                         adData.setBidtype(listBean.getBidding()==2?"bidding":"pd");
                         callback.onAdError2(adData, "超时返回");
                     }
                 }

                 // The highest-priced loaded candidate, or null when no slot returned an ad with a
                 // usable price.
                 CacheAdBean max=pickBestCandidate();
                 // With no new candidate, the cached ad is shown. With no cached ad either, an
                 // empty status tells the caller that nothing will appear.
                 if(max==null) {
                     if (cachedBean != null) {
                         renderAd(cachedBean);
                     }else{
                         callback.onAdStatusChanged(new AdData(""),"");
                     }
                 }else {
                     // Only bidding winners are weighed against the cache. Non-bidding winners
                     // come from slots ahead of the point where trimSlotsByEcpm stopped
                     // requesting, so they skip the comparison.
                     if (max.getBidding() == 2) {
                         if(cachedBean!=null){
                             // A cached eCPM that is not an int loses to the bid. A tie goes to the
                             // cached ad. Example: cached
                             // "300" with bid "300" renders the cache; bid "301" renders the bid.
                             int cpm1=MediaUtils.isInt(cachedBean.getEcpm())?Integer.parseInt(cachedBean.getEcpm()):Integer.MIN_VALUE;
                             int cpm2=Integer.parseInt(max.getEcpm());
                             if(cpm2>cpm1) {
                                 renderAd(max);
                             }else{
                                 renderAd(cachedBean);
                             }
                         }else{
                             renderAd(max);
                         }
                     }else{
                         renderAd(max);
                     }
                 }
         }
    }

    /**
     * Shows the chosen candidate with the SDK view that matches its provider, and wraps that SDK's
     * events into AdData reports for the callback. It then does the round's bookkeeping: it
     * records the rendered id, moves the leftover candidates to the cache and removes the rendered
     * one from it. max may be a fresh candidate or a cache entry, so every report takes slot,
     * priority, position and price from max.
     */
    private void renderAd(CacheAdBean max) {
        String id=max.getId();
        // goodAd is the last bidding GDT ad that pickBestCandidate saw, and adListBean is the
        // bidding GDT slot recorded in load. If the rendered ad is goodAd itself, a win
        // notification carrying goodAd's own eCPM is sent. Otherwise a loss notification goes out
        // with lossReason 1 and adnId "2".
        if(goodAd!=null){
            // The report uses the bidding slot's settings kept in adListBean and this round's
            // start time, whichever candidate is rendered.
            AdData adData=new AdData(adListBean.getAd_id(),adListBean.getPriority(),adListBean.getPosition(),adListBean.getProvider());
            adData.setAeIdTime(aeid);
            adData.setEcpm(goodAd.getECPM()+"");
            adData.setBidtype(adListBean.getBidding() == 2 ? "bidding" : "pd");
            Map<String, Object> hashMap =new HashMap<>();
            // The check is by reference. It is a win only when the candidate's data is the very
            // object that pickBestCandidate stored in goodAd.
            if(max.getData() == goodAd) {
                hashMap.put("expectCostPrice", goodAd.getECPM());
                goodAd.sendWinNotification(hashMap);
                callback.onBidWin(adData);
                LogUtil.logError(TAG, "比价成功");
            }else{
                hashMap.put("lossReason", 1);
                hashMap.put("adnId", "2");
                goodAd.sendLossNotification(hashMap);
                LogUtil.logError(TAG, "比价失败");
                callback.onBidLose(adData);
            }
        }

        // This is sent before the provider branch runs, so the receiver gets the flag even when
        // that branch returns early or shows nothing.
        callback.onRenderingFinished("csj".equals(max.getProvider())||"csj-m".equals(max.getProvider())||
                ("rener".equals(max.getProvider()) && max.getRendering_type() != 1)); // 非自渲染类型也算

         // The gdt view calls back through AdListenerHolder.AdCallback. Each handler rebuilds
         // AdData with the slot id and, for bidding slots, uses the ad's live price instead of the
         // configured eCPM.
         if ("gdt".equals(max.getProvider())) {// 优量汇
             container.setVisibility(View.VISIBLE);
             NativeUnifiedADData data= (NativeUnifiedADData) max.getData();
             gdtAd=data;
             GdtHalfScreenVideoAdView balfView = new GdtHalfScreenVideoAdView();
             // The ad is marked as shown before render, so padAndFinish stops padding even if the
             // view later reports an error.
             isAdShown=true;
             NativeUnifiedADData finalData = data;
             balfView.render(data, container, new AdListenerHolder.AdCallback() {
                 @Override
                 public void onAdReady(AdData source) {
                     if (finalData != null) {
                         AdData adData = new AdData(id, finalData.getTitle(), finalData.getDesc(), finalData.getImgUrl(), max.getAdPriority(), max.getPosition(), max.getProvider());
                         // For example, a bidding slot whose ad reports 520 sends "520", while a
                         // non-bidding slot sends its configured eCPM string unchanged.
                         adData.setEcpm(max.getBidding()==2?""+ finalData.getECPM():max.getEcpm());
                         adData.setBidtype(max.getBidding() == 2 ? "bidding" : "pd");
                         callback.onAdReady(adData);
                     } else {
                         callback.onAdReady(new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm()));
                     }
                 }
                 @Override
                 public void onCountdownFinish(AdData adData) {
                     if (finalData != null) {
                         AdData adData1 = new AdData(id, finalData.getTitle(), finalData.getDesc(), finalData.getImgUrl(), max.getAdPriority(), max.getPosition(), max.getProvider());
                         adData1.setEcpm(max.getBidding()==2?""+ finalData.getECPM():max.getEcpm());
                         adData1.setBidtype(max.getBidding() == 2 ? "bidding" : "pd");
                         adData1.setAeIdTime(aeid);
                         callback.onCountdownFinish(adData1);
                     } else {
                         callback.onCountdownFinish(new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm()));
                     }
                 }
                 @Override
                 public void onAdError2(AdData source, String msg) {
                     // Error and status reports carry the configured eCPM even for bidding slots,
                     // unlike the ready, show and click reports.
                     AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider());
                     report.setEcpm(max.getEcpm());
                     callback.onAdError2(report, msg);
                 }
                 @Override
                 public void onAdSkip2(AdData adData) {
                     if (finalData != null) {
                         AdData report = new AdData(id, finalData.getTitle(), finalData.getDesc(), finalData.getImgUrl(), max.getAdPriority(), max.getPosition(), max.getProvider());
                         report.setAeIdTime(aeid);
                         report.setEcpm(max.getBidding()==2?""+ finalData.getECPM():max.getEcpm());
                         report.setBidtype(max.getBidding() == 2 ? "bidding" : "pd");
                         callback.onAdSkip2(report);
                     } else {
                         AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(),aeid);
                         report.setEcpm(max.getBidding()==2?""+ finalData.getECPM():max.getEcpm());
                         report.setBidtype(max.getBidding() == 2 ? "bidding" : "pd");
                         callback.onAdSkip2(report);
                     }
                 }
                 @Override
                 public void onAdShow2(AdData adData) {
                     if (finalData != null) {
                         AdData report = new AdData(id, finalData.getTitle(), finalData.getDesc(), finalData.getImgUrl(), max.getAdPriority(), max.getPosition(), max.getProvider());
                         // Show reports carry the candidate's own start time, which was copied
                         // from aeid when the entry was built. For a cached ad, that is the time
                         // of an earlier round.
                         report.setAeIdTime(max.getAdStartTime());
                         report.setEcpm(max.getBidding()==2?""+ finalData.getECPM():max.getEcpm());
                         report.setBidtype(max.getBidding() == 2 ? "bidding" : "pd");
                         callback.onAdShow2(report);
                     } else {
                         AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(),aeid);
                         report.setEcpm(max.getBidding()==2?""+ finalData.getECPM():max.getEcpm());
                         report.setBidtype(max.getBidding() == 2 ? "bidding" : "pd");
                         report.setAeIdTime(max.getAdStartTime());
                         callback.onAdShow2(report);
                     }
                 }
                 @Override
                 public void onAdClick2(AdData source) {
                     if (finalData != null) {
                         AdData report = new AdData(id, finalData.getTitle(), finalData.getDesc(), finalData.getImgUrl(), max.getAdPriority(), max.getPosition(), max.getProvider());
                         report.setEcpm(max.getBidding()==2?""+ finalData.getECPM():max.getEcpm());
                         report.setBidtype(max.getBidding() == 2 ? "bidding" : "pd");
                         report.setAeIdTime(aeid);
                         callback.onAdClick2(report);
                     } else {
                         callback.onAdClick2(new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(),""+ finalData.getECPM()));
                     }
                 }

                 @Override
                 public void onAdStatusChanged(AdData source, String msg) {
                     AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider());
                     report.setEcpm(max.getEcpm());
                     callback.onAdStatusChanged(report, msg);
                 }

                 // Cache, bid, close and list events from this view are not forwarded. renderAd
                 // sends the bid events itself.
                 @Override
                 public void onAdCached(AdData adData) {}

                 @Override
                 public void onAdBidWin(AdData adData) {}

                 @Override
                 public void onAdBidLose(AdData adData) {}

                 @Override
                 public void onAdClose2(AdData adData) {}

                 @Override
                 public void onAdListLoaded(AdData adData, List<?> list) {}
             });
         }else if("ks".equals(max.getProvider())){// 快手
             container.setVisibility(View.VISIBLE);
             KsNativeAd data= (KsNativeAd) max.getData();
             NativeAdRender adRender = new NativeAdRender();
             String imgUrl;
             String titleStr;
             // 视频素材取视频地址，否则取第一张图片
             if (data.getMaterialType() == 1) {
                 imgUrl = data.getVideoUrl();
             } else {
                 List<KsImage> imageList = data.getImageList();
                 if (imageList.size() > 0) {
                     imgUrl = imageList.get(0).getImageUrl();
                 } else {
                     imgUrl ="";
                 }
             }
             // Interaction type 1 takes the app name as the title, and any other type takes the
             // product name. prepareCacheEntry and load use the same rule.
             if (data.getInteractionType() == 1) {
                 titleStr = data.getAppName();
             } else {
                 titleStr = data.getProductName();
             }
             isAdShown=true;
             // Returning here leaves renderAd before its closing bookkeeping, with isAdShown
             // already true, so no empty status is sent either.
             if(!MediaUtils.isContextAlive(container.getContext())){
                 return;
             }
             String finalImgUrl = imgUrl;
             String finalTitleStr = titleStr;
             adRender.render(data, container, new AdListenerHolder.AdCallback() {
                 @Override
                 public void onAdReady(AdData source) {
                     AdData report = new AdData(id, finalTitleStr, data.getAdDescription(), finalImgUrl, max.getAdPriority(), max.getPosition(), max.getProvider());
                     report.setEcpm(max.getEcpm());
                     report.setAeIdTime(aeid);
                     callback.onAdReady(report);
                 }

                 @Override
                 public void onCountdownFinish(AdData source) {
                     AdData report = new AdData(id, finalTitleStr, data.getAdDescription(), finalImgUrl, max.getAdPriority(), max.getPosition(), max.getProvider());
                     report.setAeIdTime(aeid);
                     report.setEcpm(max.getEcpm());
                     callback.onCountdownFinish(report);
                 }

                 // Errors and status changes from the ks view are not forwarded.
                 @Override
                 public void onAdError2(AdData source, String msg) {}

                 @Override
                 public void onAdSkip2(AdData source) {
                     AdData report = new AdData(id, finalTitleStr, data.getAdDescription(), finalImgUrl, max.getAdPriority(), max.getPosition(), max.getProvider());
                     report.setAeIdTime(aeid);
                     report.setEcpm(max.getEcpm());
                     callback.onAdSkip2(report);
                 }

                 @Override
                 public void onAdShow2(AdData source) {
                     AdData report = new AdData(id, finalTitleStr, data.getAdDescription(), finalImgUrl, max.getAdPriority(), max.getPosition(), max.getProvider());
                     report.setAeIdTime(max.getAdStartTime());
                     report.setEcpm(max.getEcpm());
                     callback.onAdShow2(report);
                 }

                 @Override
                 public void onAdClick2(AdData source) {
                     AdData report = new AdData(id, finalTitleStr, data.getAdDescription(), finalImgUrl, max.getAdPriority(), max.getPosition(), max.getProvider());
                     report.setEcpm(max.getEcpm());
                     report.setAeIdTime(aeid);
                     callback.onAdClick2(report);
                 }

                 @Override
                 public void onAdStatusChanged(AdData source, String msg) {
                 }

                 @Override
                 public void onAdCached(AdData adData) {}

                 @Override
                 public void onAdBidWin(AdData adData) {}

                 @Override
                 public void onAdBidLose(AdData adData) {}

                 @Override
                 public void onAdClose2(AdData adData) {}

                 @Override
                 public void onAdListLoaded(AdData adData, List<?> list) {}
             });
         }else if("csj".equals(max.getProvider())){// 穿山甲
             csjExpressAd= (TTNativeExpressAd) max.getData();
             csjExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                 @Override
                 public void onSelected(int position, String s, boolean isEmpty) {
                     csjExpressAd.destroy();
                     callback.onCountdownFinish(new AdData(""));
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
                     if (callback != null) {
                         AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider());
                         // Click reports use aeid, the start time of the current round, while show
                         // reports use the start time stored on the candidate.
                         report.setAeIdTime(aeid);
                         report.setEcpm(max.getEcpm());
                         callback.onAdClick2(report);
                     }
                 }

                 @Override
                 public void onAdShow(View view, int i) {

                 }

                 @Override
                 public void onRenderSuccess(View view, float v, float v1) {
                     // Children are cleared first, so this ad's view is the only one in container.
                     ViewGroup parent = container;
                     parent.removeAllViews();
                     parent.addView(csjExpressAd.getExpressAdView(), 0);
                     if (callback != null) {
                         AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider());
                         report.setAeIdTime(max.getAdStartTime());
                         report.setEcpm(max.getEcpm());
                         callback.onAdShow2(report);
                     }
                 }

                 @Override
                 public void onRenderFail(View view, String s, int i) {

                 }
             });
             isAdShown=true;
             csjExpressAd.render();
         }else if("csj-m".equals(max.getProvider())){// 穿山甲
             // Same flow as the csj branch, but for a TTFeedAd with its mediation render listener
             // and getAdView.
             csjFeedAd= (TTFeedAd) max.getData();
             csjFeedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                 @Override
                 public void onSelected(int position, String s, boolean isEmpty) {
                     csjFeedAd.destroy();
                     callback.onCountdownFinish(new AdData(""));
                 }

                 @Override
                 public void onCancel() {

                 }

                 @Override
                 public void onShow() {

                 }
             });
             csjFeedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                 @Override
                 public void onAdClick() {
                     if (callback != null) {
                         AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider());
                         report.setAeIdTime(aeid);
                         report.setEcpm(max.getEcpm());
                         callback.onAdClick2(report);
                     }
                 }

                 @Override
                 public void onAdShow() {
                 }

                 @Override
                 public void onRenderSuccess(View view, float v, float v1, boolean b) {
                     ViewGroup parent = container;
                     parent.removeAllViews();
                     parent.addView(csjFeedAd.getAdView(), 0);
                     if (callback != null) {
                         AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider());
                         report.setAeIdTime(max.getAdStartTime());
                         report.setEcpm(max.getEcpm());
                         callback.onAdShow2(report);
                     }
                 }

                 @Override
                 public void onRenderFail(View view, String s, int i) {
                 }
             });

             isAdShown=true;
             csjFeedAd.render();

         }else if("rener".equals(max.getProvider())){
             // A null payload shows nothing and leaves isAdShown false, so the closing check sends
             // an empty status.
             if(max.getData()!=null){
                 container.setVisibility(View.VISIBLE);
                 isAdShown=true;
                 // The payload type decides the view: AMNativeAd goes to NativeAdView, and
                 // AMExpressAd renders its own view. Which type is present depends on the
                 // rendering type that load used to pick the loader.
                 if(max.getData() instanceof AMNativeAd){
                     AMNativeAd m_nativeAd= (AMNativeAd) max.getData();
                     NativeAdView nativeAdView=new NativeAdView();
                     nativeAdView.show(m_nativeAd,container, new AdEventListener() {
                         @Override
                         public void onAdReady(AdData adData) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             callback.onAdReady(report);
                         }

                         @Override
                         public void onCountdownFinish(AdData adData) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             callback.onCountdownFinish(report);
                         }

                         @Override
                         public void onAdError2(AdData adData, String s) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             callback.onAdError2(report, s);
                         }

                         @Override
                         public void onAdListLoaded(AdData adData, List<?> list) {

                         }

                         @Override
                         public void onAdStatusChanged(AdData adData, String s) {

                         }

                         @Override
                         public void onAdShow2(AdData adData) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             // Show reports for both rener payload types also carry the rendering
                             // type.
                             report.setAeIdTime(max.getAdStartTime());
                             report.setRendering_type(max.getRendering_type());
                             callback.onAdShow2(report);
                         }

                         @Override
                         public void onAdClick2(AdData adData) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             callback.onAdClick2(report);
                         }

                         @Override
                         public void onAdClose2(AdData adData) {

                         }

                         @Override
                         public void onAdSkip2(AdData adData) {

                         }
                     });
                 }else if(max.getData() instanceof AMExpressAd){
                     AMExpressAd expressAd= (AMExpressAd) max.getData();
                     expressAd.setInteractionListener(new AMExpressInteractionListener() {
                         @Override
                         public void onAdClicked(AMExpressAd amExpressAd) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             callback.onAdClick2(report);
                         }

                         @Override
                         public void onRenderFail(AMExpressAd amExpressAd) {
                             LogUtil.logError(TAG,"onRenderFail");
                         }

                         @Override
                         public void onRenderSuccess(AMExpressAd amExpressAd) {
                         }

                         @Override
                         public void onAdExposed(AMExpressAd amExpressAd) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             report.setAeIdTime(max.getAdStartTime());
                             report.setRendering_type(max.getRendering_type());
                             callback.onAdShow2(report);
                         }

                         // Closing the express ad is reported to the caller as onCountdownFinish.
                         @Override
                         public void onAdClosed(AMExpressAd amExpressAd) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             callback.onCountdownFinish(report);
                         }

                         @Override
                         public void onADLeftApplication(AMExpressAd amExpressAd) {}
                         @Override
                         public void onADOpenOverlay(AMExpressAd amExpressAd) {}
                         @Override
                         public void onADCloseOverlay(AMExpressAd amExpressAd) {}

                         @Override
                         public void onAdError(AMError error) {
                             AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider(), max.getEcpm());
                             callback.onAdError2(report,error.code+"");
                         }
                     });
                     // The view is fetched after render(). removeFromParent detaches it from any
                     // earlier parent, because Android's addView throws when a child already has
                     // one.
                     expressAd.render();
                     View expressView=expressAd.getView();
                     DensityUtils.removeFromParent(expressView);
                     container.removeAllViews();
                     container.addView(expressView);
                 }
             }
         }else if("baidu".equals(max.getProvider())){// 百度

             // Only show and click events are forwarded. BaiduNativeAdBinder draws the ad, and
             // container visibility is left as it is.
             NativeResponse nativeAd = (NativeResponse) max.getData();
             if(nativeAd!=null){
                 isAdShown=true;
                 baiduRenderer=new BaiduNativeAdBinder();
                 baiduRenderer.renderAd(nativeAd,container, new BaiduRenderListener() {
                         @Override
                         public void onAdReady(AdData adData) {

                         }

                         @Override
                         public void onCountdownFinish(AdData adData) {

                         }

                         @Override
                         public void onAdError2(AdData adData, String s) {

                         }

                         @Override
                         public void onAdStatusChanged(AdData adData, String s) {

                         }

                         @Override
                         public void onAdShow2(AdData adData) {
                             if (callback != null) {
                                 AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider());
                                 report.setAeIdTime(max.getAdStartTime());
                                 report.setEcpm(max.getEcpm());
                                 callback.onAdShow2(report);
                             }
                         }

                         @Override
                         public void onAdClick2(AdData adData) {
                             if (callback != null) {
                                 AdData report = new AdData(id, max.getAdPriority(), max.getPosition(), max.getProvider());
                                 report.setAeIdTime(max.getAdStartTime());
                                 report.setEcpm(max.getEcpm());
                                 callback.onAdClick2(report);
                             }
                         }

                         @Override
                         public void onAdClose2(AdData adData) {

                         }

                         @Override
                         public void onAdSkip2(AdData adData) {

                         }

                         @Override
                         public void onAdListLoaded(AdData adData, List<?> list) {

                         }

                         @Override
                         public void onVideoStart() {

                         }

                         @Override
                         public void onAdCached(AdData adData) {

                         }

                         @Override
                         public void onAdBidWin(AdData adData) {

                         }

                         @Override
                         public void onAdBidLose(AdData adData) {

                         }
                     });
             }
         }
        // Storing the rendered id with a null value makes reportCandidates skip it, because that
        // method only reports ids whose stored value is non-null. If the id was not yet a key,
        // this also raises the key count past total.
        loadedResults.put(id,null);
        reportCandidates(0,callback);
        // reportList still holds the rendered candidate when it is passed to mergeAds.
        // removeAdById with the rendered id runs after that.
        AdCacheManager.getInstance().mergeAds(cacheKey,reportList);
         AdCacheManager.getInstance().removeAdById(cacheKey,max.getId());
         // This is false only when no branch matched the provider, or when a rener or baidu
         // payload was null.
         if(!isAdShown){
            callback.onAdStatusChanged(new AdData(""),"");
         }
    }

    /**
     * Drops bidding candidates from reportList, which also keeps them out of the cache merge that
     * follows. It then sends onCacheReady for each remaining candidate whose slot still has a
     * non-null entry in loadedResults.
     */
    private void reportCandidates(int index,AdLoadCallback callback) {
        Iterator<CacheAdBean> iterator=reportList.iterator();
        while (iterator.hasNext()){
            CacheAdBean t=iterator.next();
            if(t.getBidding()==2) {
                // Removal goes through the iterator. Removing from reportList directly during the
                // loop would throw ConcurrentModificationException.
                iterator.remove();
                continue;
            }
            if(loadedResults.get(t.getId())!=null){
                callback.onCacheReady(new AdData(t.getId(), t.getAdPriority(), t.getPosition(), t.getProvider(),t.getEcpm()));
            }
        }
    }

    /**
     * Turns the first ad a waterfall slot returned into a cache entry at that slot's index in
     * cacheList, reports it for gdt, ks, csj and csj-m, and writes cacheList back under cacheKey.
     * If the slot has no ads, cacheList is written back unchanged. An index past the last slot
     * returns without writing, which happens when loadSlot runs out of slots.
     */
    private void prepareCacheEntry(int index, AdLoadCallback callback) {
        if (index > slotIds.length-1) {
            return;
        }
        AdListBean.ListBean bean=slotBeans.get(index);
        String currentSlot=slotIds[index];
        List all =(List)loadedResults.get(currentSlot);
        if(all!=null&&all.size()>0) {
            Object one = all.get(0);
            float width = ScreenUtils.getScreenWidth();
            CacheAdBean bean1=new CacheAdBean();
            bean1.setData(one);
            bean1.setId(currentSlot);
            // The priority here is the slot index, not the configured priority that buildCacheBean
            // uses. Bidding flag and rendering type are left unset.
            bean1.setAdPriority(index);
            bean1.setPosition(bean.getPosition());
            bean1.setProvider(bean.getProvider());
            bean1.setAdStartTime(aeid);
            bean1.setAdWidth((int) width);
            bean1.setEcpm(bean.getEcpm());
            bean1.setIndex(index);
            int minutes=bean.getMateriel_valid_time();
            // The lifetime in minutes becomes an absolute time in epoch milliseconds. The long
            // literals keep the product in long arithmetic. For example, 30 minutes adds
            // 30*60*1000 = 1,800,000 ms.
            bean1.setValidTime(System.currentTimeMillis()+minutes*60L*1000L);
            bean1.setVideo(false);
            // The video flag is set per provider: for gdt when the pattern is NATIVE_VIDEO, for ks
            // when the material type is 1, and for csj and csj-m when the image mode is 5 or 15.
            if("gdt".equals(bean.getProvider())){
                NativeUnifiedADData data= (NativeUnifiedADData) one;
                if(data.getAdPatternType()== AdPatternType.NATIVE_VIDEO){
                    bean1.setVideo(true);
                }
                AdData adData = new AdData(currentSlot, data.getTitle(), data.getDesc(),data.getImgUrl(), index,bean.getPosition(), bean.getProvider());
                adData.setEcpm(bean.getEcpm());
                callback.onCacheReady(adData);
            }else if("ks".equals(bean.getProvider())){
                KsNativeAd data= (KsNativeAd) one;
                String imgUrl;
                String titleStr;
                if (data.getMaterialType() == 1) {
                    imgUrl = data.getVideoUrl();
                } else {
                    List<KsImage> imageList = data.getImageList();
                    if (imageList.size() > 0) {
                        imgUrl = imageList.get(0).getImageUrl();
                    }else{
                        imgUrl ="";
                    }
                }


                if (data.getInteractionType() == 1) {
                    titleStr = data.getAppName();
                } else {
                    titleStr = data.getProductName();
                }
                AdData adData = new AdData(currentSlot, titleStr, data.getAdDescription(),imgUrl, index,bean.getPosition(), bean.getProvider());
                adData.setEcpm(bean.getEcpm());
                callback.onCacheReady(adData);
                if(data.getMaterialType() == 1){
                    bean1.setVideo(true);
                }
            }else if("csj".equals(bean.getProvider())||"csj-m".equals(bean.getProvider())){
                if("csj".equals(bean.getProvider())){
                    TTNativeExpressAd data1= (TTNativeExpressAd) one;
                    if(data1.getImageMode()==5||data1.getImageMode()==15){
                        bean1.setVideo(true);
                    }
                }else{
                    TTFeedAd data1= (TTFeedAd) one;
                    if(data1.getImageMode()==5||data1.getImageMode()==15){
                        bean1.setVideo(true);
                    }
                }

                com.cydarex.qkvideo.bean.AdData adData = new com.cydarex.qkvideo.bean.AdData(currentSlot, index,bean.getPosition(), bean.getProvider());
                adData.setEcpm(bean.getEcpm());
                callback.onCacheReady(adData);
            }
            // Replaces the placeholder at this slot's index, so cache positions stay lined up with
            // slot order.
            cacheList.set(index,bean1);
        }
        AdCacheManager.getInstance().putAds(cacheKey,cacheList);
    }

    /**
     * 是否所有广告位都已有结果
     */
    private boolean hasEnoughResults() {
        // Uses >= rather than the == that finishWithResults checks, so once filler keys or the
        // rendered id push the count past total, late replies are still treated as late.
        return loadedResults.keySet().size() >= total;
    }

    /**
     * Builds the cache entry for a round candidate. It carries the configured priority, bidding
     * flag and rendering type, aeid as the start time, and an expiry of now plus the slot's valid
     * minutes. The ecpm argument is stored as given, and pickBestCandidate later overwrites it
     * with the live price for bidding gdt ads.
     */
    private CacheAdBean buildCacheBean(int index, AdListBean.ListBean bean, Object ad, String ecpm) {
        CacheAdBean bean1=new CacheAdBean();
        bean1.setData(ad);
        bean1.setId(bean.getAd_id());
        bean1.setEcpm(ecpm);
        bean1.setAdPriority(bean.getPriority());
        bean1.setIndex(index);
        bean1.setBidding(bean.getBidding());
        bean1.setPosition(bean.getPosition());
        bean1.setProvider(bean.getProvider());
        bean1.setAdStartTime(aeid);
        bean1.setRendering_type(bean.getRendering_type());
        bean1.setAdWidth(ScreenUtils.getScreenWidth());
        int minutes=bean.getMateriel_valid_time();
        bean1.setValidTime(System.currentTimeMillis()+minutes*60L*1000L);
        return bean1;
    }

    /**
     * 设置广告请求开始时间
     */
    public void setStartTime(long time) {
        // load does not set this value, so it must be called before load for reports and cache
        // entries to carry this round's time.
        this.aeid = time;
    }

    /**
     * 暂停视频/动画
     */
    public void pause() {
        // Only gdt video ads are paused here. Other providers' views are left alone, apart from
        // lifecycle.
        if (gdtAd != null && gdtAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            gdtAd.pauseVideo();
        }
        if (lifecycle != null) {
            lifecycle.pause();
        }
    }

    /**
     * 只请求出价高于缓存广告的非竞价广告位
     */
    private void trimSlotsByEcpm() {
        CacheAdBean one=cachedBean;
        // A cached eCPM that is not an int leaves every slot requested. Slot prices that fail
        // MediaUtils.isInt never trigger the cut.
        if(!MediaUtils.isInt(one.getEcpm())){
            return;
        }
        int ecpm1=Integer.parseInt(one.getEcpm());
        // Bidding slots never cut the list. For example, with a cached "300" and slots [bidding,
        // "500", "300", "800"], index 2 is the first non-bidding slot priced at or below 300. That
        // gives total 2, so the "800" slot is never requested.
        for(int i=0;i<slotBeans.size();i++){
            AdListBean.ListBean t =slotBeans.get(i);
            if(t.getBidding()==2){
                continue;
            }
            if(MediaUtils.isInt(t.getEcpm())&&Integer.parseInt(t.getEcpm())<=ecpm1) {
                total = i;
                break;
            }
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        if (gdtAd != null && gdtAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            gdtAd.resumeVideo();
        }
        if (lifecycle != null) {
            lifecycle.resume();
        }
    }

    /**
     * Starts the waterfall path. It resets loadedResults and walks the slots from index 0 through
     * loadSlot, one request at a time. Unlike load, it does not check the network and does not
     * reset reportList, cachedBean or container.
     */
    public void startLoading(AdLoadCallback callback) {
        this.callback=callback;
        cacheList = AdCacheManager.getInstance().getAds(cacheKey);
        if(cacheList==null){
            cacheList =new ArrayList<>();
        }
        loadedResults =new HashMap<>();
        retryCount = 0;
        loadSlot(0);
    }

    /**
     * Forces the round to finish. A round that is already complete returns at once. While nothing
     * is shown, random keys "0" to "99" are added to loadedResults until the size reaches total,
     * and finishWithResults then reports each slot without a key as timed out. A repeated random
     * key leaves the size unchanged, and the loop just draws again.
     */
    public void padAndFinish() {
        if(loadedResults.keySet().size()==total) {
            return;
        }
        if (callback != null) {
            if(!isAdShown) {
                while (loadedResults.keySet().size() < total) {
                    String key=""+new Random().nextInt(100);
                    loadedResults.put(key, null);
                }
                finishWithResults(callback);
            }
        }
    }

    /**
     * Waterfall step. It requests the slot at index and, on failure or an empty reply, moves on to
     * index + 1. On success it stores the list and builds a cache entry through prepareCacheEntry,
     * which ends the walk. Requests here ask for three ads, where load asks for one.
     */
    private void loadSlot(int index) {
        if (index >= slotBeans.size()) {
            // Past the last slot: when cachedCount is above zero, prepareCacheEntry is called and
            // returns at once for this index. Otherwise an empty status is sent.
            if(cachedCount>0){
                prepareCacheEntry(index,callback);
            }else{
                callback.onAdStatusChanged(new AdData(""),"");
            }
            return;
        }

        // The walk goes up one index at a time from 0, so adding one null is enough to keep
        // cacheList.get(index) and the later set in prepareCacheEntry in range.
        if (index>=cacheList.size()) {
            cacheList.add(null);
        }
        CacheAdBean cache =cacheList.get(index);
        // A slot whose cache entry is still valid stops the walk here, the same way a successful
        // load would.
        if(cache!=null) {
            long validTime=cache.getValidTime();
            if (System.currentTimeMillis() < validTime) {// 缓存广告未过期
                if(cachedCount>0){
                    prepareCacheEntry(index,callback);
                }else{
                    callback.onAdStatusChanged(new AdData(""),"");
                }
                return;
            }
        }
        float width= ScreenUtils.getScreenWidth();
        adWidthPx=(int)(width*0.52f);
        AdListBean.ListBean adListBean=slotBeans.get(index);
        String currentSlot=slotIds[index];
        if(currentSlot.equals(lastAdSlot)||adListBean.getBidding()==2){// 跳过与上次相同的广告位和竞价广告位
            loadSlot(index+1);
            return;
        }
        // The slot's data is sent through onAdClose2 before the request, as load also does for
        // each slot it requests.
        callback.onAdClose2(new AdData(currentSlot,index,adListBean.getPosition(),adListBean.getProvider(),adListBean.getEcpm()));
         if("gdt".equals(adListBean.getProvider())){// 优量汇
             NativeUnifiedAD gdtLoader = new NativeUnifiedAD(activity,currentSlot, new NativeADUnifiedListener() {

                 @Override
                 public void onADLoaded(List<NativeUnifiedADData> adList) {
                     if(adList!=null&&adList.size()>0){
                         NativeUnifiedADData data=adList.get(0);
                         AdData adData = new AdData(currentSlot, data.getTitle(), data.getDesc(),data.getImgUrl(), index,adListBean.getPosition(), adListBean.getProvider());
                         adData.setEcpm(adListBean.getEcpm());
                         callback.onAdListLoaded(adData,adList);
                         loadedResults.put(currentSlot,adList);
                         prepareCacheEntry(index,callback);
                     }else{
                         loadSlot(index+1);
                     }
                 }
                 @Override
                 public void onNoAD(AdError adError) {
                     callback.onAdError2(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), adError.getErrorCode()+"");
                     loadSlot(index+1);
                 }
             });
             // The video length bounds 5 and 60 are passed to the gdt loader. loadData(3) asks for
             // three ads, but only the first one is cached.
             gdtLoader.setMinVideoDuration(5);
             gdtLoader.setMaxVideoDuration(60);
             gdtLoader.loadData(3);
         }else if("ks".equals(adListBean.getProvider())){// 快手
             // Long.parseLong requires the ks slot id to be all digits. Any other id throws
             // NumberFormatException here.
             KsScene scene = new KsScene.Builder(Long.parseLong(currentSlot))
                     .adNum(3) // 请求广告条数
                     .build();
             KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                 @Override
                 public void onError(int error, String message) {
                     callback.onAdError2(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), error+"");
                     loadSlot(index+1);
                 }

                 @Override
                 public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                     if(list!=null&&!list.isEmpty()){
                         KsNativeAd one=list.get(0);
                         String imgUrl;
                         String titleStr;
                         if (one.getMaterialType() == 1) {
                             imgUrl = one.getVideoUrl();
                         } else {
                             List<KsImage> imageList = one.getImageList();
                             if (imageList.size() > 0) {
                                 imgUrl = imageList.get(0).getImageUrl();
                             }else{
                                 imgUrl ="";
                             }
                         }


                         if (one.getInteractionType() == 1) {
                             titleStr = one.getAppName();
                         } else {
                             titleStr = one.getProductName();
                         }
                         AdData adData = new AdData(currentSlot, titleStr, one.getAdDescription(), imgUrl, index,adListBean.getPosition(), adListBean.getProvider());
                         adData.setEcpm(adListBean.getEcpm());
                         callback.onAdListLoaded(adData,list);
                         loadedResults.put(currentSlot,list);
                         prepareCacheEntry(index,callback);
                     }else{
                         // An empty list counts as a failure and moves the walk on to the next
                         // slot.
                         callback.onAdError2(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), "list is entry");
                         loadSlot(index+1);
                     }

                 }
             });

         }
         else if("csj".equals(adListBean.getProvider())){// 穿山甲
             // A new TTAdNative is created for each request from the manager that AdSdkInitializer
             // holds.
             TTAdNative ttAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
             // csj takes its express view size in dp, so adWidthPx is converted. csj-m below takes
             // an image size in px.
             int widthDp = ConvertUtils.px2dp(adWidthPx);
             AdSlot adSlot = new AdSlot.Builder()
                     .setCodeId(currentSlot) // 广告位ID
                     .setSupportDeepLink(true) // 是否支持应用内打开
                     .setAdCount(3) // 加载广告数量
                     .setExpressViewAcceptedSize(widthDp, 0) // 期望模板广告view的size,单位dp
                     .setAdLoadType(TTAdLoadType.PRELOAD) // 是否预加载
                     .build();

             ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                 @Override
                 public void onError(int i, String s) {
                     callback.onAdError2(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), i+"");
                     loadSlot(index+1);
                 }

                 @Override
                 public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                     if(list!=null&&!list.isEmpty()){
                         callback.onAdListLoaded(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), list);
                         loadedResults.put(currentSlot, list);
                         TTNativeExpressAd one=list.get(0);
                         prepareCacheEntry(index,callback);
                     }else{
                         callback.onAdError2(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), "list is entry");
                         loadSlot(index+1);
                     }
                 }
             });
        }else if("csj-m".equals(adListBean.getProvider())){//穿山甲
            TTAdNative ttAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
            AdSlot feedSlot = new AdSlot.Builder()
                    .setCodeId(currentSlot) // 广告位ID
                    .setSupportDeepLink(true) // 是否支持应用内打开
                    .setAdCount(3) // 加载广告数量
                    .setImageAcceptedSize(adWidthPx, 0) // 期望图片尺寸,单位px
                    .setAdLoadType(TTAdLoadType.PRELOAD) // 是否预加载
                    .build();
            ttAdNative.loadFeedAd(feedSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    callback.onAdError2(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), i+"");
                    loadSlot(index+1);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> list) {
                    if(list!=null&&!list.isEmpty()){
                        callback.onAdListLoaded(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), list);
                        loadedResults.put(currentSlot, list);
                        TTFeedAd one=list.get(0);
                        prepareCacheEntry(index,callback);
                    }else{
                        callback.onAdError2(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider(),adListBean.getEcpm()), "list is entry");
                        loadSlot(index+1);
                    }
                }
            });

        }
        else{
            // An unknown provider is recorded with a null result and skipped.
            callback.onAdError2(new AdData(currentSlot,index, adListBean.getPosition(), adListBean.getProvider()), "unknown provider");
            loadedResults.put(currentSlot,null);
            loadSlot(index+1);
        }

    }

    /**
     * Scans every slot in slotIds, not only the first total, and returns the loaded candidate with
     * the highest price. The search starts from -2, so any price above that can win. Only a
     * strictly higher price replaces the best, so ties keep the earlier slot. Slots with a null or
     * empty list are skipped. For example, prices "100", "abc", "100" pick the first slot. As side
     * effects, it appends candidates to reportList and sets goodAd.
     */
    private CacheAdBean pickBestCandidate() {
        int maxPrice =-2;
        CacheAdBean cacheAdBean =null;
        for (int i=0;i<slotIds.length;i++) {
            String slot=slotIds[i];
            AdListBean.ListBean item=slotBeans.get(i);
            if("gdt".equals(item.getProvider())){// 优量汇
                List data=(List) loadedResults.get(slot);
                if(data==null||data.size()<=0){
                    continue;
                }
                Object one=data.get(0);
                CacheAdBean bean1 =buildCacheBean(i,item,one,item.getEcpm());
                // A bidding gdt slot is priced by the ad's own getECPM, and the entry's price
                // string is replaced with that number. These entries are kept out of reportList.
                if(item.getBidding()==2){
                    goodAd = (NativeUnifiedADData) data.get(0);
                    if (goodAd.getECPM() > maxPrice) {
                        maxPrice = goodAd.getECPM();
                        bean1.setEcpm(""+maxPrice);
                        cacheAdBean = bean1;
                    }
                }else{
                    if(MediaUtils.isInt(item.getEcpm())){
                        int price=Integer.parseInt(item.getEcpm());
                        if(price>maxPrice){
                            maxPrice=price;
                            cacheAdBean=bean1;
                        }
                    }
                    // Every loaded non-bidding gdt candidate joins reportList, whether or not it
                    // is chosen.
                    reportList.add(bean1);
                }
            }else if("csj".equals(item.getProvider())||"csj-m".equals(item.getProvider())
                    ||"ks".equals(item.getProvider())||"baidu".equals(item.getProvider())||
                    "rener".equals(item.getProvider())){
                // For these providers, the configured eCPM sets the price even on bidding slots,
                // and every loaded candidate joins reportList. reportCandidates later strips out
                // the bidding ones.
                List data=(List) loadedResults.get(slot);
                if(data==null||data.size()<=0){
                    continue;
                }
                Object one=data.get(0);
                CacheAdBean bean1 =buildCacheBean(i,item,one,item.getEcpm());
                if(MediaUtils.isInt(item.getEcpm())){
                    int price=Integer.parseInt(item.getEcpm());
                    if(price>maxPrice){
                        maxPrice=price;
                        cacheAdBean=bean1;
                    }
                }
                reportList.add(bean1);
            }
        }
        return cacheAdBean;
    }

    /**
     * 设置广告位列表
     */
    public void setSlots(List<AdListBean.ListBean> slots) {
        // Keeps the given list itself rather than a copy, and rebuilds slotIds from each ad id so
        // that index i matches in both. A null or empty list falls back to a single gdt slot at
        // position "pause".
        if(slots!=null&&slots.size()>0){
            slotIds =new String[slots.size()];
            this.slotBeans =slots;
            for(int i=0;i<slots.size();i++){
                AdListBean.ListBean one=slots.get(i);
                slotIds[i]=one.getAd_id();
            }
        }else{
            slotBeans =new ArrayList<>();
            AdListBean.ListBean one=new AdListBean.ListBean();
            one.setProvider("gdt");
            one.setPosition("pause");
            one.setAd_id("YOUR_GDT_SLOT_ID");
            slotIds=new String[]{"YOUR_GDT_SLOT_ID"};
            slotBeans.add(one);
        }
    }

    /**
     * 释放所有广告资源
     */
    public void destroy4() {
        // Releases every SDK ad object that renderAd kept, resets lifecycle and lets
        // BaiduNativeAdBinder clean up.
        if (gdtAd != null) {
            gdtAd.destroy();
        }
        if(csjExpressAd!=null){
            csjExpressAd.destroy();
        }
        if(csjFeedAd!=null){
            csjFeedAd.destroy();
        }
        if (lifecycle != null) {
            lifecycle.reset();
        }
        if(baiduRenderer!=null){
            baiduRenderer.onDestroy();
        }
    }

    /**
     * 构建视频配置（自动播放静音、可进详情页、显示进度条和封面图）
     */
    public AMVideoConfigs buildVideoConfigs() {
        // load uses this as the video configuration of every rener request, so all those requests
        // get the same fixed settings.
        AMVideoConfigs.Builder adConfigsBuilder = new AMVideoConfigs.Builder();

        // 自动播放
        adConfigsBuilder.setAutoPlayMuted(true); // 自动播放时静音
        adConfigsBuilder.setAutoPlayPolicy(1); // 自动播放策略

        // 详情页配置
        adConfigsBuilder.setEnableDetailPage(true); // 开启详情页
        adConfigsBuilder.setDetailPageMuted(true); // 详情页静音
        adConfigsBuilder.setEnableUserControl(true); // 允许用户控制播放
        adConfigsBuilder.setNeedCoverImage(true); // 显示封面图
        adConfigsBuilder.setNeedProgressBar(true); // 显示进度条

        AMVideoConfigs amAdVideoConfigs = adConfigsBuilder.build();
        return amAdVideoConfigs;
    }

    /**
     * loadSlot reads this to choose, at each stop point, between calling prepareCacheEntry and
     * sending an empty status.
     */
    private int cachedCount;
    /**
     * 加载广告
     */
    public void load(String key, ViewGroup adContainer, AdLoadCallback callback) {
        // The callback is stored before the network check, so even a load that returns at once
        // replaces the callback that renderAd and padAndFinish use.
        this.callback=callback;
        // With no network, the method returns without calling back, so the caller hears nothing
        // for this round.
        if(!NetworkUtils.isConnected()) {
            return;
        }

        // Per-round state is cleared first. The replies below read and write this state, so it
        // must be fresh before any request starts.
        reportList =new ArrayList<>();
        loadedResults =new HashMap<>();
        goodAd = null;
        cachedBean = null;
        lastAdSlot = "";
        float width=ScreenUtils.getScreenWidth();
        adWidthPx=(int)(width*0.52f);
        // Height keeps a 16:11 ratio, and the integer division runs first. For example, a width of
        // 561 px gives 561/16 = 35, times 11 = 385 px.
        int hightPx=adWidthPx/16*11;
        LogUtil.logError(TAG,"adWidthInPx:"+adWidthPx);
        // The previously shown gdt ad is destroyed before the new round begins.
        if (gdtAd != null) {
            gdtAd.destroy();
            this.gdtAd = null;
        }
        container = adContainer;
        isAdShown = false;
        cacheList = AdCacheManager.getInstance().getAds(cacheKey);
        if(cacheList==null){
            cacheList =new ArrayList<>();
        }
        total = slotIds.length;
        // Walks cacheList in order. Expired entries are reported with onAdSkip2 and cleared, and
        // the first unexpired one becomes cachedBean and stops the walk, so entries after it are
        // not checked. For example, [expired, valid, expired] clears only index 0.
        for (int i = 0; i < cacheList.size(); i++) {
            CacheAdBean data = cacheList.get(i);
            if(data!=null){
                long validTime=data.getValidTime();
                if (System.currentTimeMillis() < validTime) {
                    cachedBean =data;
                    break;
                }
                // 过期的缓存广告上报后移出缓存
                AdData adData=new AdData(data.getId(),data.getAdPriority(),data.getPosition(),data.getProvider());
                adData.setEcpm(data.getEcpm());
                adData.setAeIdTime(data.getAdStartTime());
                callback.onAdSkip2(adData);
                cacheList.set(i, null);
            }
        }
        AdCacheManager.getInstance().putAds(cacheKey,cacheList);
        if (cachedBean != null) {
            // With a valid cached ad, total may shrink so that lower-priced non-bidding slots are
            // not requested.
            trimSlotsByEcpm();
        }
        // When total is 0, finishWithResults finds 0 keys equal to 0, gets no candidate and shows
        // the cached ad. The request loop below then runs no times.
        if(total ==0){
            finishWithResults(callback);
        }
        // All requests start at once, each for one ad. Replies may arrive in any order, and each
        // one records its slot and calls finishWithResults.
        for(int ti = 0; ti < total; ti++){
            String currentSlot= slotIds[ti];
            AdListBean.ListBean listBean = slotBeans.get(ti);
            AdData adData=new AdData(currentSlot,listBean.getPriority(),listBean.getPosition(),listBean.getProvider(),listBean.getEcpm());
            adData.setAeIdTime(aeid);
            adData.setBidtype(listBean.getBidding()==2?"bidding":"pd");
            callback.onAdClose2(adData);
            // The configured priority, captured for the reports and cache entries that the
            // callbacks below build.
            int priority=listBean.getPriority();
             if("gdt".equals(listBean.getProvider())){// 优量汇
                 NativeUnifiedAD gdtLoader = new NativeUnifiedAD(activity, currentSlot, new NativeADUnifiedListener() {
                     @Override
                     public void onADLoaded(List<NativeUnifiedADData> adList) {
                         if(adList!=null&&adList.size()>0){
                             NativeUnifiedADData data=adList.get(0);
                             AdData adData = new AdData(currentSlot, data.getTitle(), data.getDesc(),data.getImgUrl(),priority,listBean.getPosition(), listBean.getProvider());
                             // For a bidding slot, the report carries the live price, and the slot
                             // settings are kept in adListBean for renderAd's win or loss notice.
                             if(listBean.getBidding()==2){
                                 adData.setBidtype("bidding");
                                 adData.setEcpm(""+data.getECPM());
                                 adListBean=listBean;
                             }else{
                                 adData.setBidtype("pd");
                                 adData.setEcpm(listBean.getEcpm());
                             }
                             // 超时后才返回：非竞价广告存入缓存，竞价广告上报竞价失败
                             if(hasEnoughResults()){
                                 adData.setErrorCode("超时返回");
                                 if(listBean.getBidding()!=2) {
                                     CacheAdBean bean1=buildCacheBean(priority,listBean,data,listBean.getEcpm());
                                     callback.onCacheReady(adData);
                                     AdCacheManager.getInstance().addAd(cacheKey,bean1);
                                 }else {
                                     Map<String, Object> hashMap =new HashMap<>();
                                     hashMap.put("lossReason", 1);
                                     hashMap.put("adnId", "2");
                                     data.sendLossNotification(hashMap);
                                     callback.onBidLose(adData);
                                     LogUtil.logError(TAG,"比价失败");
                                 }
                             }

                             // Unlike the failure paths, a late gdt reply still records its slot
                             // and calls finishWithResults. A slot id not yet present pushes the
                             // count past total, so finishWithResults stops at its size check.
                             callback.onAdListLoaded(adData,adList);
                             loadedResults.put(currentSlot, adList);
                         }else{
                             // An empty gdt reply is recorded as null without an error report.
                             loadedResults.put(currentSlot,null);
                         }
                         finishWithResults(callback);
                     }
                     @Override
                     public void onNoAD(AdError adError) {
                         // Failures that arrive after the round is decided are dropped without a
                         // report. Every provider branch below follows the same rule.
                         if (hasEnoughResults()) {
                             return;
                         }
                         loadedResults.put(currentSlot,null);
                         callback.onAdError2(new AdData(currentSlot, priority, listBean.getPosition(), listBean.getProvider(), listBean.getEcpm()), adError.getErrorCode() + "");
                         finishWithResults(callback);
                     }
                 });
                 gdtLoader.setMinVideoDuration(5);
                 gdtLoader.setMaxVideoDuration(60);
                 gdtLoader.loadData(1);   // 取1条
             }else if("ks".equals(listBean.getProvider())){// 快手
                 // Same all-digits slot id requirement as in loadSlot.
                 KsScene scene = new KsScene.Builder(Long.parseLong(currentSlot))
                         .adNum(1) // 请求广告条数
                         .build();
                 KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                     @Override
                     public void onError(int i, String s) {
                         if (hasEnoughResults()) {
                             return;
                         }
                         loadedResults.put(currentSlot,null);
                         callback.onAdError2(new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm()), i+"");
                         finishWithResults(callback);
                     }

                     @Override
                     public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                         if(list!=null&&!list.isEmpty()){
                             KsNativeAd one=list.get(0);
                             String imgUrl;
                             String titleStr;
                             if (one.getMaterialType() == 1) {
                                 imgUrl = one.getVideoUrl();
                             }else {
                                 List<KsImage> imageList = one.getImageList();
                                 if (imageList.size() > 0) {
                                     imgUrl = imageList.get(0).getImageUrl();
                                 }else{
                                     imgUrl ="";
                                 }
                             }

                             if (one.getInteractionType() == 1) {
                                 titleStr = one.getAppName();
                             } else {
                                 titleStr = one.getProductName();
                             }
                             AdData adData = new AdData(currentSlot, titleStr, one.getAdDescription(), imgUrl, priority,listBean.getPosition(), listBean.getProvider());
                             adData.setEcpm(listBean.getEcpm());
                             // A late non-bidding ks reply is cached. A late bidding ks reply only
                             // goes out through onAdListLoaded, with no loss notice.
                             if(hasEnoughResults()){
                                 adData.setErrorCode("超时返回");
                                 if(listBean.getBidding()!=2) {
                                     CacheAdBean bean1=buildCacheBean(priority,listBean,one,listBean.getEcpm());
                                     callback.onCacheReady(adData);
                                     AdCacheManager.getInstance().addAd(cacheKey,bean1);
                                 }
                             }
                             callback.onAdListLoaded(adData,list);
                             loadedResults.put(currentSlot, list);
                         }else{
                             loadedResults.put(currentSlot,null);
                             callback.onAdError2(new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm()), "list is entry");
                         }
                         finishWithResults(callback);
                     }
                 });
             }else if("csj".equals(listBean.getProvider())){// 穿山甲
                 TTAdNative ttAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                 int widthDp = ConvertUtils.px2dp(adWidthPx);
                 AdSlot adSlot = new AdSlot.Builder()
                         .setCodeId(currentSlot) // 广告位ID
                         .setSupportDeepLink(true) // 是否支持应用内打开
                         .setAdCount(1) // 加载广告数量
                         .setExpressViewAcceptedSize(widthDp, 0) // 期望模板广告view的size,单位dp
                         .setAdLoadType(TTAdLoadType.PRELOAD) // 是否预加载
                         .build();

                 ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                     @Override
                     public void onError(int i, String s) {
                         if (hasEnoughResults()) {
                             return;
                         }
                         loadedResults.put(currentSlot,null);
                         callback.onAdError2(new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm()), i+"");
                         finishWithResults(callback);
                     }

                     @Override
                     public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                         // The report is built before the check, so the empty-list error can reuse
                         // it.
                         AdData adData = new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm());
                         if(list!=null&&!list.isEmpty()){
                             if(hasEnoughResults()){
                                 adData.setErrorCode("超时返回");
                                 if(listBean.getBidding()!=2) {
                                     CacheAdBean bean1=buildCacheBean(priority,listBean,list.get(0),listBean.getEcpm());
                                     callback.onCacheReady(adData);
                                     AdCacheManager.getInstance().addAd(cacheKey,bean1);
                                 }
                             }
                             callback.onAdListLoaded(adData,list);
                             loadedResults.put(currentSlot, list);
                         }else{
                             loadedResults.put(currentSlot,null);
                             callback.onAdError2(adData, "list is entry");
                         }
                         finishWithResults(callback);
                     }
                 });
             }else if("csj-m".equals(listBean.getProvider())){// 穿山甲
                 TTAdNative ttAdNative = AdSdkInitializer.getAdManager().createAdNative(activity);
                 AdSlot feedSlot = new AdSlot.Builder()
                         .setCodeId(currentSlot) // 广告位ID
                         .setSupportDeepLink(true) // 是否支持应用内打开
                         .setAdCount(1) // 加载广告数量
                         .setImageAcceptedSize(adWidthPx, 0) // 期望图片尺寸,单位px
                         .setAdLoadType(TTAdLoadType.PRELOAD) // 是否预加载
                         .build();
                 ttAdNative.loadFeedAd(feedSlot, new TTAdNative.FeedAdListener() {
                     @Override
                     public void onError(int i, String s) {
                         if (hasEnoughResults()) {
                             return;
                         }
                         loadedResults.put(currentSlot,null);
                         callback.onAdError2(new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm()), i+"");
                         finishWithResults(callback);
                     }

                     @Override
                     public void onFeedAdLoad(List<TTFeedAd> list) {
                         AdData adData = new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm());
                         if(list!=null&&!list.isEmpty()){
                             if(hasEnoughResults()){
                                 adData.setErrorCode("超时返回");
                                 if(listBean.getBidding()!=2) {
                                     CacheAdBean bean1=buildCacheBean(priority,listBean,list.get(0),listBean.getEcpm());
                                     callback.onCacheReady(adData);
                                     AdCacheManager.getInstance().addAd(cacheKey,bean1);
                                 }
                             }
                             callback.onAdListLoaded(adData, list);
                             loadedResults.put(currentSlot, list);
                         }else{
                             loadedResults.put(currentSlot,null);
                             callback.onAdError2(adData, "list is entry");
                         }
                         finishWithResults(callback);
                     }
                 });
             }else if("rener".equals(listBean.getProvider())){
                 // rener takes both width and height in px, using the 16:11 size computed above.
                 AMAdSize amAdSize = new AMAdSize(adWidthPx, hightPx);  // 期望的模板广告view的size
                 AMAdLoader adLoader =null;
                 AMAdLoadSlot adLoadSlot = new AMAdLoadSlot.Builder()
                         .setSlotId(currentSlot) //广告位Id
                         .setVideoConfig(buildVideoConfigs())// 视频广告的播放配置
                         .setAdCount(1)//拉取广告数目
                         .setAMAdSize(amAdSize) // 期望的模板广告view的size，单位px
                         .setSSBidToken(null)// 竞价token
                         .build();
                 adLoader= AMSdk.makeAdLoader(adLoadSlot);
                 // Rendering type 1 loads AMNativeAd objects, and any other value loads
                 // AMExpressAd objects. renderAd picks its view by that payload type.
                 if(listBean.getRendering_type()==1) {
                     adLoader.loadNativeAd(activity, new AMNativeAdListener() {
                         @Override
                         public void onAdLoaded(List<AMNativeAd> list) {
                             if (list != null && list.size() > 0) {
                                 AdData data = new AdData(currentSlot, priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm());
                                 if (hasEnoughResults()) {
                                     data.setErrorCode("超时返回");
                                     if(listBean.getBidding()!=2) {
                                         CacheAdBean bean1=buildCacheBean(priority,listBean,list.get(0),listBean.getEcpm());
                                         callback.onCacheReady(data);
                                         AdCacheManager.getInstance().addAd(cacheKey, bean1);
                                     }
                                 }
                                 callback.onAdListLoaded(data, list);
                             }
                             // The list is recorded even when it is null or empty, which
                             // pickBestCandidate treats as no ad. A failure stores an empty list
                             // with the same effect.
                             loadedResults.put(currentSlot, list);
                             finishWithResults(callback);
                         }

                         @Override
                         public void onAdLoadFail(AMError amError) {
                             if (hasEnoughResults()) {
                                 return;
                             }
                             callback.onAdError2(new AdData(currentSlot, priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm()), "" + amError.code);
                             loadedResults.put(currentSlot, new ArrayList<AMNativeAd>());
                             finishWithResults(callback);
                         }
                     });
                 }else{
                     adLoader.loadExpressAd(activity, new AMExpressAdListener() {
                         @Override
                         public void onAdLoaded(List<AMExpressAd> list) {
                             if (list != null && list.size() > 0) {
                                 AdData data = new AdData(currentSlot, priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm());
                                 if (hasEnoughResults()) {
                                     data.setErrorCode("超时返回");
                                     if(listBean.getBidding()!=2) {
                                         CacheAdBean bean1=buildCacheBean(priority,listBean,list.get(0),listBean.getEcpm());
                                         callback.onCacheReady(data);
                                         AdCacheManager.getInstance().addAd(cacheKey,bean1);
                                     }
                                 }
                                 callback.onAdListLoaded(data, list);
                             }
                             loadedResults.put(currentSlot, list);
                             finishWithResults(callback);
                         }

                         @Override
                         public void onAdLoadFail(AMError amError) {
                             if (hasEnoughResults()) {
                                 return;
                             }
                             callback.onAdError2(new AdData(currentSlot, priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm()), "" + amError.code);
                             loadedResults.put(currentSlot, new ArrayList<AMExpressAd>());
                             finishWithResults(callback);
                         }
                     });
                 }
            }
             else if("baidu".equals(listBean.getProvider())){
                 BaiduNativeManager mNativeAd = new BaiduNativeManager(activity, currentSlot);
                 mNativeAd.setAppSid("YOUR_BAIDU_APP_SID");
                 RequestParameters requestParameters = new RequestParameters.Builder()
                         .downloadAppConfirmPolicy(1)
                         .build();
                 // The loader has two failure callbacks, onNativeFail and onNoAd, and both are
                 // handled the same way.
                 mNativeAd.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
                     @Override
                     public void onNativeFail(int i, String s) {
                         if (hasEnoughResults()) {
                             return;
                         }
                         loadedResults.put(currentSlot,null);
                         callback.onAdError2(new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm()), i+"");
                         finishWithResults(callback);
                     }

                     @Override
                     public void onNativeLoad(List<NativeResponse> list) {
                         AdData data = new AdData(currentSlot, priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm());
                         if(list!=null&&!list.isEmpty()){
                             if(hasEnoughResults()){
                                 data.setErrorCode("超时返回");
                                 if(listBean.getBidding()!=2) {
                                     CacheAdBean bean1=buildCacheBean(priority,listBean,list.get(0),listBean.getEcpm());
                                     callback.onCacheReady(data);
                                     AdCacheManager.getInstance().addAd(cacheKey,bean1);
                                 }
                             }
                             callback.onAdListLoaded(data, list);
                             loadedResults.put(currentSlot, list);
                         }else{
                             loadedResults.put(currentSlot,null);
                             callback.onAdError2(data, "list is entry");
                         }
                         finishWithResults(callback);
                     }

                     @Override
                     public void onNoAd(int i, String s) {
                         if (hasEnoughResults()) {
                             return;
                         }
                         loadedResults.put(currentSlot,null);
                         callback.onAdError2(new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider(),listBean.getEcpm()), i+"");
                         finishWithResults(callback);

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
             }else{//暂未知的广告
                 // An unknown provider fails at once, unless the round is already decided.
                 if(hasEnoughResults()){
                     return;
                 }
                 callback.onAdError2(new AdData(currentSlot,priority, listBean.getPosition(), listBean.getProvider()), "unknown provider");
                 loadedResults.put(currentSlot,null);
                 finishWithResults(callback);
             }
         }

    }
}
