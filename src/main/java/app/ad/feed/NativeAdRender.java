/*
 * render clears the container, builds a new indeterminate ProgressBar drawn by LoadingDrawable2,
 * and then chooses a card builder by material type. Each builder inflates a layout, wraps it in a
 * holder and calls bindAdData, which registers click areas with the SDK and fills title,
 * description, icon and source logo. The video builder also embeds the SDK's video view. When a
 * card is produced, render reports onAdShow2 and adds the card and then the spinner. The listener
 * and progressBar fields pass from render to the builders through the static accessors, so render
 * must set both before building.
 */
package app.ad.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;
import app.drawable.LoadingDrawable2;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders one KsNativeAd into a container as a video card or a single-image card. Video cards show
 * a loading spinner until playback starts. Each render replaces the stored listener and spinner,
 * and callbacks keep the ones that were current when their ad was bound.
 */
public class NativeAdRender {
    private AdEventListener listener;
    /**
     * Replaced on each render. createVideoView captures it, so it must exist before the card is
     * built.
     */
    private ProgressBar progressBar;
    private Activity activity;
    private int index=0;

    /**
     * 绑定数据
     */
    private void bindAdData(final ViewGroup container, BaseViewHolder2 holder, KsNativeAd ksDrawAd) {
        Map<View, Integer> clickViews = new HashMap<>();

        // 各视图对应的点击区域类型（1 或 2）
        clickViews.put(holder.adContainer, 1);
        clickViews.put(holder.downloadButton, 1);
        clickViews.put(holder.iconView, 2);
        clickViews.put(holder.titleView, 2);
        clickViews.put(holder.descView, 2);
        clickViews.put(holder.appDescView, 2);
        // Only single-image cards add their picture as a type 1 click area. The root and the
        // button are type 1, and the text and icon views are type 2.
        if (holder instanceof SingleImageViewHolder) {
            SingleImageViewHolder singleImageViewHolder = (SingleImageViewHolder) holder;
            clickViews.put(singleImageViewHolder.imageView, 1);
        }


        final AdEventListener adListener = getListener(NativeAdRender.this);
        // The Activity cast requires the outer container to come from an Activity context, which
        // the inflated card shares.
        ksDrawAd.registerViewForInteraction((Activity) container.getContext(), container, clickViews, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
               // The listener is the one captured when this ad was bound, so a later render
               // does not redirect clicks on this ad.
               adListener.onAdClick2(new AdData(""));
            }

            @Override
            public void onAdShow(KsNativeAd ksNativeAd) {
                // 广告展示了
            }

            @Override
            public void onDownloadTipsDialogShow() {
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
            }

            @Override
            public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                return false;
            }
        });

        holder.descView.setText(ksDrawAd.getAdDescription());//广告描述
        // The description is hidden here and shown through appDescView instead.
        holder.descView.setVisibility(View.GONE);
        String iconUrl = ksDrawAd.getAppIconUrl();//下载类广告应用icon
        if (!TextUtils.isEmpty(iconUrl)) {
            // The icon loads only for a non-empty URL, through the context from
            // App.getWeakInstance() rather than the container's.
            Glide.with(App.getWeakInstance().getContext()).load(iconUrl).into(holder.iconView);
            holder.iconView.setVisibility(View.VISIBLE);
        }
        else{
            holder.iconView.setVisibility(View.GONE);
        }
        holder.downloadButton.setText(ksDrawAd.getActionDescription());
        // 应用名称
        if (ksDrawAd.getInteractionType() == 1) { // 应用下载
            holder.titleView.setText(ksDrawAd.getAppName());
        } else { // 产品广告
            holder.titleView.setText(ksDrawAd.getProductName());
        }
        holder.appDescView.setText(ksDrawAd.getAdDescription());
        holder.dislikeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dislike button only reports the click to QAPM instrumentation; the card
                // stays.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // 设置快手广告 logo
        String adSource = ksDrawAd.getAdSource();
        // An empty source hides both logo views. Otherwise the first logo URL loads into the icon,
        // and the text shows the source in white at alpha 0x99.
        if (TextUtils.isEmpty(adSource)) {
            holder.logoTextView.setVisibility(View.GONE);
            holder.logoTextView.setText("");
            holder.logoIconView.setVisibility(View.GONE);
        } else {
            Glide.with(container.getContext()).load(ksDrawAd.getAdSourceLogoUrl(0)).into(holder.logoIconView);
            holder.logoTextView.setTextColor(0x99FFFFFF);
            holder.logoTextView.setText(adSource);
        }
    }

    /**
     * 创建视频播放view
     */
    public View createVideoView(ViewGroup container, KsNativeAd ksNativeAd) {
        View videoView = LayoutInflater.from(container.getContext()).inflate(R.layout.native_item_video, container, false);
        VideoViewHolder videoViewHolder = new VideoViewHolder(videoView);
        bindAdData((ViewGroup) videoView, videoViewHolder, ksNativeAd);
        KsAdVideoPlayConfig videoPlayConfig;
        // Playback start or error hides the spinner that was current when this view was created.
        final ProgressBar videoProgressBar = getProgressBar(NativeAdRender.this);
        // Start and error are the only events that act, and each hides the captured spinner. For a
        // card built by render, the spinner is non-null because render creates it first.
        ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {
                //广告开始播放
                if (videoProgressBar!=null)
                    videoProgressBar.setVisibility(View.GONE);

            }

            @Override
            public void onVideoPlayPause() {
                //广告暂停播放
            }

            @Override
            public void onVideoPlayResume() {
                //广告恢复播放
            }

            @Override
            public void onVideoPlayReady() {
                //广告准备就绪
            }

            @Override
            public void onVideoPlayComplete() {
                //广告播放完成
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                //广告播放出错
                if (videoProgressBar!=null)
                    videoProgressBar.setVisibility(View.GONE);
            }
        });
        videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(false)//关闭声音播放；
                .dataFlowAutoStart(true)//true自动播放，false非自动播放；
                .videoAutoPlayType(1)// 自动播放类型
                .build();

        final View adView = ksNativeAd.getVideoView(container.getContext(), videoPlayConfig);
        // If the SDK returns no video view, no start or error event can hide the spinner, so it is
        // hidden here.
        if (adView != null && adView.getParent() == null) {
            videoViewHolder.videoContainer.removeAllViews();
            videoViewHolder.videoContainer.addView(adView);
        } else if (adView == null && videoProgressBar != null) {
            videoProgressBar.setVisibility(View.GONE);
        }
        return videoView;
    }

    /**
     * 创建单张大图view
     */
    public View createSingleImageView(ViewGroup container, KsNativeAd ksNativeAd) {
        View singleImageView = LayoutInflater.from(container.getContext()).inflate(R.layout.native_item_single_image, container, false);
        SingleImageViewHolder singleImageViewHolder = new SingleImageViewHolder(singleImageView);
        bindAdData((ViewGroup) singleImageView, singleImageViewHolder, ksNativeAd);
        // Only the first image is used. A null or empty list, a null entry or an invalid image
        // leaves imageView without content.
        if (ksNativeAd.getImageList() != null && !ksNativeAd.getImageList().isEmpty()) {
            KsImage image = ksNativeAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                // Loaded through the App.getWeakInstance() context, like the icon.
                Glide.with(App.getWeakInstance().getContext()).load(image.getImageUrl()).into(singleImageViewHolder.imageView);
            }

        }
        return singleImageView;
    }

    /**
     * 渲染广告View
     */
    public void render(final KsNativeAd ksFeedAd, ViewGroup container, AdEventListener listener) {
        this.listener=listener;
        final View adView;
        // Earlier cards and spinners are removed first, so the container holds at most one card
        // and one spinner.
        container.removeAllViews();
        // A new spinner is made on every call and assigned before the switch, because
        // createVideoView captures it through getProgressBar.
        progressBar=new ProgressBar(container.getContext());
        LoadingDrawable2 d=new LoadingDrawable2();
        int length=DensityUtils.dp2px(40.0F);
        // The same pixel length sizes both the drawable bounds and the layout params, so the
        // drawable fills the bar.
        d.setBounds(0, 0,length,length);
        d.setColor(container.getContext().getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(d);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                length, length);
        // The gravity takes effect when the container is a FrameLayout, which centers the spinner
        // over the card.
        params.gravity= Gravity.CENTER;
        progressBar.setLayoutParams(params);
        // 素材类型：1、8 按视频展示，2 按单图展示
        switch (ksFeedAd.getMaterialType()) {
            // Types 8 and 1 both get the video card, and the spinner stays visible until playback
            // starts or fails.
            case 8:
            case 1:
                adView = createVideoView(container, ksFeedAd);
                break;
            case 2:
                adView = createSingleImageView(container, ksFeedAd);
                // Image cards need no spinner, so it is hidden, though it is still added with the
                // card.
                progressBar.setVisibility(View.GONE);
                break;
            default:
                // Any other type leaves the container empty. The new spinner is never attached,
                // although getProgressBar now returns it.
                adView = null;
        }
        // The card is added before the spinner so the spinner draws on top. onAdShow2 is sent
        // before either view is attached.
        if (adView != null && adView.getParent() == null) {
            listener.onAdShow2(new AdData(""));
            container.addView(adView);
            container.addView(progressBar);
        }
    }

    /**
     * These static accessors return the current field values. Both
     * return null before the first render.
     */
    public static ProgressBar getProgressBar(NativeAdRender ksFeedRender) {
        return ksFeedRender.progressBar;
    }

    public static AdEventListener getListener(NativeAdRender ksFeedRender) {
        return ksFeedRender.listener;
    }

    /**
     * findViewById returns null for a missing id. bindAdData dereferences every field except
     * adContainer, which is only a click-map key, so both layouts must contain these ids.
     */
    public static class BaseViewHolder2 {
        public ViewGroup adContainer;
        public TextView descView;
        public ImageView iconView;
        public TextView titleView;
        public TextView appDescView;
        public TextView downloadButton;
        public ImageView dislikeView;
        public ImageView logoIconView;
        public TextView logoTextView;

        public BaseViewHolder2(View itemView) {
            descView = itemView.findViewById(com.fun.sdk.R.id.ad_desc);
            iconView = itemView.findViewById(com.fun.sdk.R.id.app_icon);
            titleView = itemView.findViewById(R.id.app_title);
            appDescView = itemView.findViewById(com.fun.sdk.R.id.app_desc);
            downloadButton = itemView.findViewById(com.fun.sdk.R.id.app_download_btn);
            dislikeView = itemView.findViewById(R.id.ad_dislike);
            logoIconView = itemView.findViewById(com.fun.sdk.R.id.ksad_logo_icon);
            logoTextView = itemView.findViewById(com.fun.sdk.R.id.ksad_logo_text);
            adContainer =itemView.findViewById(R.id.ad_container);
        }
    }

    public static class VideoViewHolder extends BaseViewHolder2 {
        public FrameLayout videoContainer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // videoContainer receives the SDK's video view in createVideoView.
            videoContainer = itemView.findViewById(com.teltenix.R.id.video_container);
        }

    }

    public static class SingleImageViewHolder extends BaseViewHolder2 {
        public ImageView imageView;

        public SingleImageViewHolder(View itemView) {
            super(itemView);
            // imageView shows the first ad image and is registered as a type 1 click area.
            imageView = itemView.findViewById(com.fun.sdk.R.id.ad_image);
        }

    }

    public void release(){

    }
    public void onPause(){

    }
    public void onResume(){

    }
}
