/*
 * Turns a list of cached ads from several providers into banner pages for a pause screen. On the
 * first bind of a position, onBindView casts the cached ad object according to its provider string
 * ("gdt", "ks", "csj" or "csj-m"). It then renders the ad into the page and forwards its events to
 * the NativeAdCallback as freshly built AdData. A later bind of a position already listed in
 * shownPositions only swaps the page contents for a static image loaded with Glide. Several
 * callbacks use listener without a null check, so setListener, like setAeIdTime and setTagId, is
 * expected to be called before ads are bound.
 */
package com.cydarex.qkvideo.ui.banner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.CacheAdBean;
import com.youth.banner.adapter.BannerAdapter;

import app.ad.feed.AdListenerHolder;
import app.ad.feed.GdtHalfScreenVideoAdView;
import app.ad.feed.NativeAdRender;
import app.ad.halfnative.NativeAdProvider;

import java.util.ArrayList;
import java.util.List;

public class AdPauseImageAdapter extends BannerAdapter<CacheAdBean,AdPauseImageAdapter.BannerViewHolder> {
    /**
     * Kept for the dislike callbacks of the csj and csj-m branches; onBindView's image branch uses
     * a local Activity taken from the item view instead.
     */
    private Activity activity;
    /**
     * Receives every forwarded ad event; the gdt and ks callbacks call it without a null check,
     * while the csj branches check it.
     */
    private NativeAdProvider.NativeAdCallback listener;
    /**
     * Positions that have already had a full render; shown code only adds to it, so once a
     * position is in the list every later bind of it takes the static-image path.
     */
    public List<Integer> shownPositions=new ArrayList<>();
    /**
     * Read when each event fires rather than when the page is bound, so a value set after binding
     * still reaches later events.
     */
    private long aeIdTime;
    /**
     * Written into the item view's tag by the gdt and ks branches, replacing the position tag set
     * just before.
     */
    private int tagId;
    /**
     * Overwritten on each full bind, so it holds the priority of the most recently rendered item
     * only.
     */
    private int adPriority;
    private String label;
    /**
     * The list is handed to BannerAdapter as its data set; the activity is stored for the dislike
     * dialogs.
     */
    public AdPauseImageAdapter(Activity activity,List<CacheAdBean> datas) {
        super(datas);
        this.activity=activity;
    }

    /**
     * Picks one of two paths per position: a full provider render the first time, a plain image
     * afterwards.
     */
    @Override
    public void onBindView(BannerViewHolder holder, CacheAdBean data, int position, int size) {
        // The int is boxed, so contains and add act on the value, not on an index. For example,
        // the first bind of position 0 adds 0 and falls through to rendering, and the second bind
        // of 0 finds it and takes the else branch.
        if(!shownPositions.contains(position)){
            shownPositions.add(position);
        }else {
            // Already bound once: only show the ad's static image
            Activity activity=(Activity) holder.itemView.getContext();
            // Stops before any view is created or image load is started for a finished activity.
            if(activity.isDestroyed()){
                return;
            }
            // A new ImageView is built on every repeat bind and replaces whatever the page held.
            ImageView pauseImageView=new ImageView(activity);
            data.getId();
            String imgUrl="";
            if ("gdt".equals(data.getProvider())) {
                NativeUnifiedADData nativeAd= (NativeUnifiedADData) data.getData();
                attachImage(holder, pauseImageView);
                Glide.with(pauseImageView).load(nativeAd.getImgUrl()).into(pauseImageView);
            } else if ("ks".equals(data.getProvider())) {
                KsNativeAd ksAd= (KsNativeAd) data.getData();
                // Material type 1 takes the video cover image; any other type takes the first
                // entry of the image list, and an empty list leaves imgUrl empty.
                if(ksAd.getMaterialType()==1){
                    imgUrl=ksAd.getVideoCoverImage().getImageUrl();
                }else {
                    List<KsImage> imgList = ksAd.getImageList();
                    if (imgList.size() > 0) {
                        imgUrl = imgList.get(0).getImageUrl();
                    }
                }
                attachImage(holder, pauseImageView);
                Glide.with(pauseImageView).load(imgUrl).into(pauseImageView);
            }
            // Returning here keeps a repeat bind from rendering the ad again or reporting its
            // events a second time. csj and csj-m pages get no image on this path and keep their
            // existing views.
            return;
        }
        // The csj and csj-m branches keep this position tag, while the gdt and ks branches replace
        // it with tagId.
        holder.itemView.setTag(position);
        final String adId = data.getId();
        adPriority=data.getAdPriority();
        if ("gdt".equals(data.getProvider())) {
            final NativeUnifiedADData nativeAd= (NativeUnifiedADData) data.getData();
            GdtHalfScreenVideoAdView videoAdView=new GdtHalfScreenVideoAdView();
            holder.itemView.setTag(tagId);
            // Each callback builds a new AdData from the cached bean and the SDK ad object instead
            // of passing the renderer's result through. This means the listener always sees the
            // bean's id, priority, position, provider and ecpm.
            videoAdView.render(nativeAd, (ViewGroup) holder.itemView,new AdListenerHolder.AdCallback() {
                @Override
                public void onAdReady(AdData result) {
                    // The cast result may be null; in that case a shorter AdData without title,
                    // description or image is sent.
                    if(nativeAd!=null){
                        AdData pauseData=new AdData(adId,nativeAd.getTitle(),nativeAd.getDesc(),nativeAd.getImgUrl(),data.getAdPriority(),data.getPosition(),data.getProvider());
                        pauseData.setEcpm(data.getEcpm());
                        listener.onAdReady(pauseData);
                    }else {
                        listener.onAdReady(new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider(),data.getEcpm()));
                    }

                }

                // Unlike onAdReady, this event also carries aeIdTime.
                @Override
                public void onCountdownFinish(AdData result) {
                    if(nativeAd!=null){
                        AdData pauseData=new AdData(adId,nativeAd.getTitle(),nativeAd.getDesc(),nativeAd.getImgUrl(),data.getAdPriority(),data.getPosition(),data.getProvider());
                        pauseData.setEcpm(data.getEcpm());
                        pauseData.setAeIdTime(aeIdTime);
                        listener.onCountdownFinish(pauseData);
                    }else {
                        listener.onCountdownFinish(new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider(),data.getEcpm()));
                    }

                }

                @Override
                public void onAdSkip2(AdData result) {
                    if(nativeAd!=null){
                        AdData pauseData=new AdData(adId,nativeAd.getTitle(),nativeAd.getDesc(),nativeAd.getImgUrl(),data.getAdPriority(),data.getPosition(),data.getProvider());
                        pauseData.setAeIdTime(aeIdTime);
                        pauseData.setEcpm(data.getEcpm());
                        listener.onAdSkip2(pauseData);
                    }else {
                        // In this fallback aeIdTime goes into the constructor's last argument, and
                        // ecpm is set separately.
                        AdData adData = new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider(),aeIdTime);
                        adData.setEcpm(data.getEcpm());
                        listener.onAdSkip2(adData);
                    }

                }

                @Override
                public void onAdError2(AdData result, String msg) {
                    // Errors carry only the bean's identifying fields plus the SDK message.
                    AdData errorData = new AdData(adId, data.getAdPriority(),data.getPosition(),data.getProvider());
                    errorData.setEcpm(data.getEcpm());
                    listener.onAdError2(errorData, msg);
                }

                @Override
                public void onAdClosed(AdData result) {
                    // Closing always sends the short form, even when nativeAd is present.
                    listener.onAdClose2(new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider(),data.getEcpm()));
                }

                @Override
                public void onAdShow2(AdData result) {
                    if(nativeAd!=null){
                        AdData pauseData=new AdData(adId,nativeAd.getTitle(),nativeAd.getDesc(),nativeAd.getImgUrl(),data.getAdPriority(),data.getPosition(),data.getProvider());
                        pauseData.setAeIdTime(aeIdTime);
                        pauseData.setEcpm(data.getEcpm());
                        listener.onAdShow2(pauseData);
                    }else {
                        AdData adData = new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider(),aeIdTime);
                        adData.setEcpm(data.getEcpm());
                        adData.setAeIdTime(aeIdTime);
                        listener.onAdShow2(adData);
                    }
                }

                @Override
                public void onAdClick2(AdData result) {
                    if(nativeAd!=null){
                        AdData pauseData=new AdData(adId,nativeAd.getTitle(),nativeAd.getDesc(),nativeAd.getImgUrl(),data.getAdPriority(),data.getPosition(),data.getProvider());
                        pauseData.setEcpm(data.getEcpm());
                        pauseData.setAeIdTime(aeIdTime);
                        listener.onAdClick2(pauseData);
                    }else {
                        AdData adData=new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider(),nativeAd.getECPM()+"");
                        listener.onAdClick2(adData);
                    }
                }

                @Override
                public void onAdStatusChanged(AdData result, String msg) {
                    // Status changes are passed on with the message and without title or image.
                    AdData adData=new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider());
                    adData.setEcpm(data.getEcpm());
                    listener.onAdStatusChanged(adData,msg);
                }

                // Start, load, cache and list-load events are not forwarded for gdt.
                @Override
                public void onAdStart(AdData result) {

                }

                @Override
                public void onAdLoaded(AdData result) {

                }

                @Override
                public void onAdCached(AdData result) {

                }

                @Override
                public void onAdListLoaded(AdData data, List<?> adList) {

                }
            });
        }else if ("ks".equals(data.getProvider())) {
            // For ks the stored object is a KsNativeAd, rendered into the page by NativeAdRender.
            final KsNativeAd ksAd= (KsNativeAd) data.getData();
            NativeAdRender adRender=new NativeAdRender();
            String imgUrl="";
            // On this path material type 1 sends the video URL as the image field, whereas the
            // static-image path uses the cover image.
            if(ksAd.getMaterialType()==1){
               imgUrl=ksAd.getVideoUrl();
            }else {
                List<KsImage> imgList = ksAd.getImageList();
                if (imgList.size() > 0) {
                    imgUrl = imgList.get(0).getImageUrl();
                }
            }
            String title = "";
            // Interaction type 1 reports the app name as the title; any other type reports the
            // product name.
            if(ksAd.getInteractionType()==1){
                title= ksAd.getAppName();
            }else{
                title= ksAd.getProductName();
            }
            // Final copies so the anonymous callback below can read the chosen title and image.
            final String adTitle = title;
            final String adOtherImg = imgUrl;
            holder.itemView.setTag(tagId);
            // Only ready, countdown, skip, show and click are forwarded for ks; error, close and
            // status events are dropped.
            adRender.render(ksAd, (ViewGroup) holder.itemView,new AdListenerHolder.AdCallback() {
                @Override
                public void onAdReady(AdData result) {
                    AdData adData = new AdData(adId, adTitle, ksAd.getAdDescription(), adOtherImg,data.getAdPriority(),data.getPosition(),data.getProvider());
                    adData.setEcpm(data.getEcpm());
                    adData.setAeIdTime(aeIdTime);
                    listener.onAdReady(adData);
                }

                @Override
                public void onCountdownFinish(AdData result) {
                    AdData adData = new AdData(adId, adTitle, ksAd.getAdDescription(), adOtherImg,data.getAdPriority(),data.getPosition(),data.getProvider());
                    adData.setAeIdTime(aeIdTime);
                    adData.setEcpm(data.getEcpm());
                    listener.onCountdownFinish(adData);
                }

                @Override
                public void onAdSkip2(AdData result) {
                    AdData adData = new AdData(adId, adTitle, ksAd.getAdDescription(), adOtherImg,data.getAdPriority(),data.getPosition(),data.getProvider());
                    adData.setAeIdTime(aeIdTime);
                    adData.setEcpm(data.getEcpm());
                    listener.onAdSkip2(adData);
                }

                @Override
                public void onAdShow2(AdData result) {
                    AdData adData = new AdData(adId, adTitle, ksAd.getAdDescription(), adOtherImg,data.getAdPriority(),data.getPosition(),data.getProvider());
                    adData.setAeIdTime(aeIdTime);
                    adData.setEcpm(data.getEcpm());
                    listener.onAdShow2(adData);
                }

                @Override
                public void onAdClick2(AdData result) {
                    AdData adData = new AdData(adId, adTitle, ksAd.getAdDescription(), adOtherImg,data.getAdPriority(),data.getPosition(),data.getProvider());
                    adData.setEcpm(data.getEcpm());
                    adData.setAeIdTime(aeIdTime);
                    listener.onAdClick2(adData);

                }

                @Override
                public void onAdStart(AdData result) {

                }

                @Override
                public void onAdLoaded(AdData result) {

                }

                @Override
                public void onAdCached(AdData result) {

                }

                @Override
                public void onAdError2(AdData result, String msg) {

                }

                @Override
                public void onAdClosed(AdData result) {

                }

                @Override
                public void onAdListLoaded(AdData data, List<?> adList) {

                }

                @Override
                public void onAdStatusChanged(AdData data, String msg) {

                }
            });

        }else if ("csj".equals(data.getProvider())) {
            // csj stores a TTNativeExpressAd, which this branch renders itself instead of through
            // a renderer class.
            final TTNativeExpressAd ttFeedAd = (TTNativeExpressAd) data.getData();
            // Choosing a dislike reason destroys the ad and reports onCountdownFinish with a bare
            // AdData that has no bean fields.
            ttFeedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean b) {
                    ttFeedAd.destroy();
                    listener.onCountdownFinish(new AdData(""));
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onShow() {

                }
            });

            // Registered before render() is called so that the render result below is received.
            ttFeedAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    if(listener!=null){
                        AdData adData=new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider());
                        adData.setAeIdTime(aeIdTime);
                        adData.setEcpm(data.getEcpm());
                        listener.onAdClick2(adData);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // The page container is cleared, and the SDK's express view is placed first
                    // once rendering succeeds. Show is then reported from here rather than from
                    // onAdShow.
                    ViewGroup vg = (ViewGroup) holder.itemView;
                    vg.removeAllViews();
                    vg.addView(ttFeedAd.getExpressAdView(), 0);
                    if(listener!=null){
                        AdData adData=new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider());
                        adData.setAeIdTime(aeIdTime);
                        adData.setEcpm(data.getEcpm());
                        listener.onAdShow2(adData);
                    }
                }

                // A failed render leaves the inflated layout in place and reports nothing.
                @Override
                public void onRenderFail(View view, String s, int i) {

                }
            });
            // Starts rendering; onRenderSuccess or onRenderFail follows through the listener set
            // above.
            ttFeedAd.render();
        }else if("csj-m".equals(data.getProvider())){
            // csj-m stores a TTFeedAd and uses the mediation render listener, but otherwise
            // mirrors the csj branch.
            final TTFeedAd ttFeedAd = (TTFeedAd) data.getData();
            ttFeedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean b) {
                    ttFeedAd.destroy();
                    listener.onCountdownFinish(new AdData(""));
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onShow() {

                }
            });
            ttFeedAd.setExpressRenderListener(new MediationExpressRenderListener() {

                @Override
                public void onRenderSuccess(View view, float v, float v1, boolean isExpress) {
                    // Same swap as csj, except that the view comes from getAdView.
                    ViewGroup vg = (ViewGroup) holder.itemView;
                    vg.removeAllViews();
                    vg.addView(ttFeedAd.getAdView(), 0);
                    if(listener!=null){
                        AdData adData=new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider());
                        adData.setAeIdTime(aeIdTime);
                        adData.setEcpm(data.getEcpm());
                        listener.onAdShow2(adData);
                    }
                }

                @Override
                public void onAdClick() {
                    if(listener!=null){
                        AdData adData=new AdData(adId,data.getAdPriority(),data.getPosition(),data.getProvider());
                        adData.setAeIdTime(aeIdTime);
                        adData.setEcpm(data.getEcpm());
                        listener.onAdClick2(adData);
                    }
                }

                @Override
                public void onAdShow() {
                }

                // As with csj, render failure is not reported.
                @Override
                public void onRenderFail(View view, String s, int i) {

                }
            });
            // Called only after both listeners are attached.
            ttFeedAd.render();
        }
    }


    /**
     * Inflates the pause layout once per holder; every provider branch later treats the root as a
     * ViewGroup it can clear and refill.
     */
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing parent without attaching gives the root LayoutParams, which makes
        // getLayoutParams non-null on the next line.
        View displayView = inflater.inflate(R.layout.layout_ad_pause, parent, false);
        ViewGroup.LayoutParams params = displayView.getLayoutParams();
        // Both dimensions are forced to MATCH_PARENT so each page fills the banner's pager
        // whatever the layout file declares.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        displayView.setLayoutParams(params);
        BannerViewHolder holder = new BannerViewHolder(displayView);
        return holder;
    }

    /**
     * Affects events fired after this call, including events from pages bound earlier.
     */
    public void setAeIdTime(long aeIdTime) {
        this.aeIdTime = aeIdTime;
    }

    /**
     * Must be set before a gdt or ks page is bound to take effect for it.
     */
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * Replaces all children of the page with the given image, stretched to fill it.
     */
    private void attachImage(BannerViewHolder holder, ImageView imageView) {
        ViewGroup vg = (ViewGroup) holder.itemView;
        vg.removeAllViews();
        vg.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    /**
     * Holds a page's root view; nativeAd is a field the caller can set and read, and onBindView
     * does not use it.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public NativeUnifiedADData nativeAd;
        public BannerViewHolder(@NonNull View view) {
            super(view);
        }

        public NativeUnifiedADData getNativeAd() {
            return nativeAd;
        }

        public void setNativeAd(NativeUnifiedADData nativeAd) {
            this.nativeAd = nativeAd;
        }
    }
    /**
     * Needed before any gdt or ks event fires, since those callbacks call it directly.
     */
    public void setListener(NativeAdProvider.NativeAdCallback listener) {
        this.listener = listener;

    }
}
