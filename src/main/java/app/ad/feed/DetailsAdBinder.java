/*
 * Builds and fills the detail-page layout for a KsNativeAd from the com.kwad.sdk library. render
 * picks a video or image layout from the ad's material type. The create method it calls inflates
 * that layout, wraps it in a holder that looks up the shared view ids, and calls bindAdData to
 * register click views with the SDK and fill the text, icon and source logo. Events go out through
 * the listener field, so setListener or render must supply a listener before the SDK reports a
 * click, a finished video or a show. The lifecycle hooks are empty.
 */
package app.ad.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import java.util.HashMap;
import java.util.Map;

/**
 * 详情页
 */
public class DetailsAdBinder {

    private AdEventListener listener;

    private Activity activity;

    private int state = 0;
    private KsNativeAd ad;

    /**
     * adView's context must be an Activity because of the cast passed to
     * registerViewForInteraction; any other context throws ClassCastException here. The holder's
     * views are used without null checks, so the inflated layout must contain every id the holder
     * looks up.
     */
    private void bindAdData(ViewGroup adView, DetailsBaseHolder holder, KsNativeAd ksNativeAd) {
        // 交由SDK处理点击的视图及其点击类型
        Map<View, Integer> clickViews = new HashMap<>();
        // The container, the button and, for image layouts, the picture map to click type 1. The
        // icon, the title and both description views map to type 2. These values are passed to the
        // SDK as given.
        clickViews.put(holder.containerView, 1);
        clickViews.put(holder.downloadBtn, 1);
        clickViews.put(holder.iconView, 2);
        clickViews.put(holder.titleView, 2);
        clickViews.put(holder.descView, 2);
        clickViews.put(holder.appDescView, 2);
        // Only image holders have the extra picture view; video holders register just the six base
        // views.
        if (holder instanceof DetailsImageHolder) {
            clickViews.put(((DetailsImageHolder) holder).imageView, 1);
        }

        // Clicks the SDK reports are forwarded as onAdClick2 through the listener field. The
        // exposure and download-dialog callbacks do nothing, and handleDownloadDialog returns
        // false without using the passed listener.
        ksNativeAd.registerViewForInteraction((Activity) adView.getContext(), adView, clickViews, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                /**广告点击回调 */
                listener.onAdClick2(new AdData(""));
            }

            @Override
            public void onAdShow(KsNativeAd ksNativeAd) {
                /**广告曝光回调 */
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

        holder.descView.setText(ksNativeAd.getAdDescription());

        String iconUrl = ksNativeAd.getAppIconUrl();
        // The icon is shown only for a non-empty URL; otherwise it is set GONE, so it takes no
        // space in the layout.
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(adView.getContext()).load(iconUrl).into(holder.iconView);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        holder.downloadBtn.setText(ksNativeAd.getActionDescription());

        // The title is the app name for interaction type 1 and the product name for any other
        // type.
        if (ksNativeAd.getInteractionType() == 1) {//下载类广告
            holder.titleView.setText(ksNativeAd.getAppName());
        } else {
            holder.titleView.setText(ksNativeAd.getProductName());
        }

        // appDescView shows the same ad description that descView received above.
        holder.appDescView.setText(ksNativeAd.getAdDescription());

        // The dislike view is not in the SDK's click map; a tap reports onAdReady to the listener
        // and does not remove anything here.
        holder.dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                listener.onAdReady(new AdData(""));
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        String adSourceText = ksNativeAd.getAdSource();
        // With no source text, both logo views are hidden and the text is cleared. With a source
        // text, the icon and text are filled but their visibility is left as the layout set it.
        if (TextUtils.isEmpty(adSourceText)) {
            holder.logoTextView.setVisibility(View.GONE);
            holder.logoTextView.setText("");
            holder.logoIconView.setVisibility(View.GONE);
        } else {
            Glide.with(adView.getContext()).load(ksNativeAd.getAdSourceLogoUrl(0)).into(holder.logoIconView);
            // 0x99FFFFFF is ARGB white with alpha 0x99 (153 of 255, about 60% opaque).
            holder.logoTextView.setTextColor(0x99FFFFFF);
            holder.logoTextView.setText(adSourceText);
        }
    }

    /**
     * The layout is inflated against the parent without attaching, so render can add it. Shared
     * fields are bound first. Then only the first entry of the image list is loaded; a null or
     * empty list, or a null or invalid first image, returns the view with no picture.
     */
    public View createDetailsImageView(ViewGroup parent, KsNativeAd ksError) {
        ViewGroup nativeAdView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.native_item_details_image, parent, false);
        DetailsImageHolder holder = new DetailsImageHolder(nativeAdView);
        bindAdData(nativeAdView, holder, ksError);

        if (ksError.getImageList() == null || ksError.getImageList().isEmpty()) {
            return nativeAdView;
        }
        KsImage image = ksError.getImageList().get(0);
        if (image != null && image.isValid()) {
            Glide.with(parent.getContext()).load(image.getImageUrl()).into(holder.imageView);
        }
        return nativeAdView;
    }

    /**
     * The width is the screen width minus 32dp; for example, 1080 px at density 3 gives 1080 − 96
     * = 984 px. The params come from inflating against the parent and are edited in place, so the
     * new width applies once render adds the view.
     */
    public View createDetailsVideoView(ViewGroup parent, KsNativeAd ksError) {
        ViewGroup nativeAdView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.native_details_item_video, parent, false);
        DetailsVideoHolder holder = new DetailsVideoHolder(nativeAdView);
        ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f);
        bindAdData(nativeAdView, holder, ksError);

        ksError.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {
            }

            @Override
            public void onVideoPlayPause() {
            }

            @Override
            public void onVideoPlayResume() {
            }

            // Only playback completion is forwarded, as onCountdownFinish; the other playback
            // events are ignored.
            @Override
            public void onVideoPlayComplete() {
                listener.onCountdownFinish(new AdData(""));
            }

            @Override
            public void onVideoPlayError(int i, int i1) {
            }

            @Override
            public void onVideoPlayReady() {
            }
        });

        // Sound is off, and autoplay type 1 is passed to the SDK as given.
        KsAdVideoPlayConfig config = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(false)
                .dataFlowAutoStart(true)//非wifi网络也可自动开始播放
                .videoAutoPlayType(1)
                .build();
        View videoView = ksError.getVideoView(parent.getContext(), config);

        // addView throws IllegalStateException for a view that already has a parent, hence the
        // check. The container is cleared first, so it holds one player view. A null video view
        // leaves the container empty.
        if (videoView != null && videoView.getParent() == null) {
            holder.videoContainer.removeAllViews();
            holder.videoContainer.addView(videoView);
        }
        return nativeAdView;
    }


    /**
     * setAd and setListener let render be called with a null ad or listener, which then falls back
     * to these stored values.
     */
    public void setAd(KsNativeAd ad) {
        this.ad = ad;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * The lifecycle hooks are empty, so video playback is not paused or resumed from here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Non-null arguments replace the stored ad and listener. An ad must be available by the
     * switch, either from this call or from setAd. Material types 1 and 8 build the video layout
     * and type 2 the image layout; any other type adds nothing and reports no show.
     */
    public void render(KsNativeAd data, ViewGroup adView, AdEventListener listener) {
        if (listener != null) {
            this.listener = listener;
        }

        if (data != null) {
            this.ad = data;
        }

        if (adView != null) {
            // adView gets the same width as the video layout: the screen width minus 32dp.
            ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f);
            adView.setLayoutParams(layoutParams);
        }

        // Clearing the previous children keeps one ad layout in adView after each render.
        adView.removeAllViews();

        View nativeAdView = null;
        switch (ad.getMaterialType()) {
            case 1: {
                nativeAdView = createDetailsVideoView(adView, ad);
                break;
            }
            case 2: {
                nativeAdView = createDetailsImageView(adView, ad);
                break;
            }
            case 8: {
                nativeAdView = createDetailsVideoView(adView, ad);
                break;
            }
        }
        // The show is reported right away, before the view is attached or drawn.
        if (nativeAdView != null && nativeAdView.getParent() == null) {
            this.listener.onAdShow2(new AdData(""));
            adView.addView(nativeAdView);
        }
    }

    /**
     * Looks up the nine shared views by id once per inflated layout. The video and image layouts
     * must both define these ids.
     */
    public static class DetailsBaseHolder {
        public TextView descView;
        public TextView titleView;
        public ImageView iconView;
        public TextView appDescView;
        public TextView downloadBtn;
        public ViewGroup containerView;
        public TextView logoTextView;
        public ImageView logoIconView;
        public ImageView dislikeView;

        public DetailsBaseHolder(View convertView) {
            descView = convertView.findViewById(R.id.ad_desc);
            iconView = convertView.findViewById(R.id.app_icon);
            titleView = convertView.findViewById(R.id.app_title);
            appDescView = convertView.findViewById(R.id.app_desc);
            downloadBtn = convertView.findViewById(R.id.app_download_btn);
            dislikeView = convertView.findViewById(R.id.ad_dislike);
            logoIconView = convertView.findViewById(R.id.ksad_logo_icon);
            logoTextView = convertView.findViewById(R.id.ksad_logo_text);
            containerView = convertView.findViewById(R.id.ad_container);
        }
    }

    /**
     * Adds the frame that render fills with the SDK's video view.
     */
    public static class DetailsVideoHolder extends DetailsBaseHolder {

        public FrameLayout videoContainer;

        public DetailsVideoHolder(View convertView) {
            super(convertView);
            videoContainer = convertView.findViewById(R.id.video_container);
        }
    }

    /**
     * Adds the picture view, which bindAdData also registers with click type 1.
     */
    public static class DetailsImageHolder extends DetailsBaseHolder {
        public ImageView imageView;


        public DetailsImageHolder(View convertView) {
            super(convertView);
            imageView = convertView.findViewById(R.id.ad_image);

        }
    }
}
