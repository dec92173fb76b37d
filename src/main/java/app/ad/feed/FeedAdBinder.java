/*
 * Builds feed ad views for a KsNativeAd from the com.kwad.sdk library and adds a close icon next
 * to them. render chooses a video or single-image layout from the material type. The create
 * methods inflate it and call bindAdData to register SDK click views and fill text, icon and logo.
 * render then adds the layout plus a 16dp close icon to the host ViewGroup. The listener passed to
 * render goes into the field that the SDK click callback uses and is also captured directly by the
 * show, close and video callbacks. The show event waits for the first pre-draw.
 */
package app.ad.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.ad.halfnative.BannerAdProvider2;
import app.util.LogUtil;
import app.util.MediaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息流
 */
public class FeedAdBinder {

    private AdEventListener listener;

    private int viewState = 0;

    /**
     * adView's context must be an Activity for the cast passed to registerViewForInteraction.
     * Glide loads here run only when MediaUtils.isContextAlive returns true for that context.
     */
    private void bindAdData(ViewGroup adView, FeedBaseHolder holder, KsNativeAd ksNativeAd) {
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
        if (holder instanceof FeedImageHolder) {
            clickViews.put(((FeedImageHolder) holder).imageView, 1);
        }

        // The click callback reads the listener field, which render sets before it calls the
        // create methods.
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
        // The icon is loaded and shown only when the URL is non-empty and the context check
        // passes; otherwise it is set GONE.
        if (!TextUtils.isEmpty(iconUrl) && MediaUtils.isContextAlive(adView.getContext())) {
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

        holder.appDescView.setText(ksNativeAd.getAdDescription());

        // A dislike tap runs only the instrumentation hooks and notifies no listener; the close
        // icon that render adds is what removes the ad.
        holder.dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        String adSourceText = ksNativeAd.getAdSource();
        // With no source text, both logo views are hidden and the text is cleared.
        if (TextUtils.isEmpty(adSourceText)) {
            holder.logoTextView.setVisibility(View.GONE);
            holder.logoTextView.setText("");
            holder.logoIconView.setVisibility(View.GONE);
        } else {
            // If the context check fails, the logo icon is not loaded, but the source text below
            // is still set.
            if (MediaUtils.isContextAlive(adView.getContext())) {
                Glide.with(adView.getContext()).load(ksNativeAd.getAdSourceLogoUrl(0)).into(holder.logoIconView);
            }
            // ARGB white with alpha 0x99, about 60% opaque.
            holder.logoTextView.setTextColor(0x99FFFFFF);
            holder.logoTextView.setText(adSourceText);
        }
    }

    /**
     * Only the first image is used. It is loaded only if it is non-null, valid and the context
     * check passes; a null or empty list returns the bound view with no picture.
     */
    public View createSingleImageView(ViewGroup parent, KsNativeAd ksError) {
        ViewGroup nativeAdView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.native_item_single_image, parent, false);
        FeedImageHolder holder = new FeedImageHolder(nativeAdView);
        bindAdData(nativeAdView, holder, ksError);

        if (ksError.getImageList() == null || ksError.getImageList().isEmpty()) {
            return nativeAdView;
        }
        KsImage image = ksError.getImageList().get(0);
        if (image != null && image.isValid() && MediaUtils.isContextAlive(parent.getContext())) {
            Glide.with(parent.getContext()).load(image.getImageUrl()).into(holder.imageView);
        }
        return nativeAdView;
    }

    /**
     * Unlike render's host view, this layout keeps its inflated width. The play listener set here
     * ignores every event.
     */
    public View createVideoView(ViewGroup parent, KsNativeAd ksError) {
        ViewGroup nativeAdView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.native_item_video, parent, false);
        FeedVideoHolder holder = new FeedVideoHolder(nativeAdView);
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

            @Override
            public void onVideoPlayComplete() {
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

        // A view that already has a parent cannot be added again. Clearing first keeps a single
        // player view; a null video view leaves the frame empty.
        if (videoView != null && videoView.getParent() == null) {
            holder.videoContainer.removeAllViews();
            holder.videoContainer.addView(videoView);
        }
        return nativeAdView;
    }

    /**
     * The listener is replaced on every call, even with null. data must be non-null. Material
     * types 1 and 8 give the video layout and type 2 the image layout; any other type adds
     * nothing, so no close icon and no show event.
     */
    public void render(KsNativeAd data, ViewGroup adView, AdEventListener listener) {
        this.listener = listener;

        // This removes the previous ad together with its close icon.
        adView.removeAllViews();

        View nativeAdView = null;
        switch (data.getMaterialType()) {
            case 1: {
                nativeAdView = createVideoView(adView, data);
                break;
            }
            case 2: {
                nativeAdView = createSingleImageView(adView, data);
                break;
            }
            case 8: {
                nativeAdView = createVideoView(adView, data);
                break;
            }
        }
        if (nativeAdView != null && nativeAdView.getParent() == null) {
            View finalNativeAdView = nativeAdView;
            // The listener removes itself before reporting, so onAdShow2 fires once, on the first
            // draw after attachment. Returning true lets that frame draw; a view that is never
            // drawn reports no show.
            nativeAdView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    finalNativeAdView.getViewTreeObserver().removeOnPreDrawListener(this);
                    listener.onAdShow2(new AdData(""));
                    return true;
                }
            });
            adView.addView(nativeAdView);
            // The close icon is a 16dp square placed top-end with 16dp top and end margins. At
            // density 3, it is a 48 px icon inset 48 px. The gravity takes effect only if adView
            // honors FrameLayout params.
            ImageView closeView = new ImageView(adView.getContext());
            closeView.setImageResource(R.drawable.ic_ad_cancel);
            int closeSize = ConvertUtils.dp2px(16f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(closeSize, closeSize);
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            layoutParams.setMargins(0, closeSize, closeSize, 0);
            adView.addView(closeView, layoutParams);
            // A tap removes every child of adView, both the ad and this icon, and then reports
            // onAdReady.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    adView.removeAllViews();
                    listener.onAdReady(new AdData(""));
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            // For material type 1, render logs the image list size and first URL, then sets a play
            // listener after createVideoView's, making it the last one registered. Type 8 keeps
            // the empty one. onVideoPlayStart reaches onVideoStart only when the listener is a
            // BannerAdProvider2.BannerCallback.
            if (data.getMaterialType() == 1) {
                LogUtil.logError("TAG", "curData.getImgUrl()" + data.getImageList().size());
                if (data.getImageList().size() > 0){
                    LogUtil.logError("TAG", "curData.getImgUrl()" + data.getImageList().get(0).getImageUrl());
                }
                data.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                    @Override
                    public void onVideoPlayStart() {
                        if (listener instanceof BannerAdProvider2.BannerCallback) {
                            ((BannerAdProvider2.BannerCallback) listener).onVideoStart();
                        }
                    }

                    @Override
                    public void onVideoPlayPause() {

                    }

                    @Override
                    public void onVideoPlayResume() {

                    }

                    @Override
                    public void onVideoPlayComplete() {

                    }

                    @Override
                    public void onVideoPlayError(int i, int i1) {

                    }

                    @Override
                    public void onVideoPlayReady() {

                    }
                });
            }
        }
    }

    /**
     * Looks up the nine shared views by id for either feed layout; both layouts must define these
     * ids.
     */
    public static class FeedBaseHolder {
        public TextView descView;
        public TextView titleView;
        public ImageView iconView;
        public TextView appDescView;
        public TextView downloadBtn;
        public ViewGroup containerView;
        public TextView logoTextView;
        public ImageView logoIconView;
        public ImageView dislikeView;

        public FeedBaseHolder(View convertView) {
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
     * Adds the frame that receives the SDK's video view.
     */
    public static class FeedVideoHolder extends FeedBaseHolder {

        public FrameLayout videoContainer;

        public FeedVideoHolder(View convertView) {
            super(convertView);
            videoContainer = convertView.findViewById(R.id.video_container);
        }
    }

    /**
     * Adds the picture view, which bindAdData registers with click type 1.
     */
    public static class FeedImageHolder extends FeedBaseHolder {
        public ImageView imageView;

        public FeedImageHolder(View convertView) {
            super(convertView);
            imageView = convertView.findViewById(R.id.ad_image);
        }
    }
}
