/*
 * Renders a KsNativeAd into a container as a video or single-image layout, with no timer. show
 * stores the listener and Activity and picks a layout by material type. The create methods inflate
 * that layout and pass it to bindAdViews, which registers click targets with the SDK and fills in
 * text, icon and source logo. Clicks are reported through onAdClick2, and for video layouts the
 * end of playback is reported through onCountdownFinish. Because bindAdViews reads the stored
 * Activity and listener, show must run before the create methods are called directly.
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

import com.bumptech.glide.Glide;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 不带倒计时功能的广告View
 */
public class NativeAdRenderer {

    /**
     * Set by show; read by the ad-click callback and by the video-completion callback.
     */
    private AdEventListener listener;

    /**
     * Passed to registerViewForInteraction instead of the container's context, so the inflated
     * root needs no cast.
     */
    private Activity activity;

    private int listenerlessState = 0;

    /**
     * Click codes go to the SDK with each view: 1 for the container, the button and the main
     * image, and 2 for the icon and text views.
     */
    private void bindAdViews(ViewGroup container, SimpleAdViewHolder viewHolder, KsNativeAd ksNativeAd) {
        Map<View, Integer> clickViews = new HashMap<>();
        clickViews.put(viewHolder.containerView, 1);
        clickViews.put(viewHolder.downloadButton, 1);
        clickViews.put(viewHolder.iconView, 2);
        clickViews.put(viewHolder.titleView, 2);
        clickViews.put(viewHolder.descView, 2);
        clickViews.put(viewHolder.appDescView, 2);
        // Only the image layout carries a main image view.
        if (viewHolder instanceof SimpleImageAdViewHolder) {
            clickViews.put(((SimpleImageAdViewHolder) viewHolder).imageView, 1);
        }

        // The stored activity is null until show has run.
        ksNativeAd.registerViewForInteraction(activity, container,
                clickViews, new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                        // Each click the SDK reports is forwarded through the listener field set
                        // by show.
                        listener.onAdClick2(new AdData(""));
                    }

                    @Override
                    public void onAdShow(KsNativeAd ksNativeAd) {
                    }

                    @Override
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                        return false;
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {
                    }
                });

        // 描述
        viewHolder.descView.setText(ksNativeAd.getAdDescription());
        // 图标
        String appIconUrl = ksNativeAd.getAppIconUrl();
        // A non-empty URL loads and shows the icon; an empty or null one hides it.
        if (!TextUtils.isEmpty(appIconUrl)) {
            Glide.with(container.getContext())
                    .load(appIconUrl)
                    .into(viewHolder.iconView);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }
        // 按钮
        viewHolder.downloadButton.setText(ksNativeAd.getActionDescription());
        // 标题
        if (ksNativeAd.getInteractionType() == 1) {
            // Interaction type 1 shows the app name; any other type shows the product name.
            viewHolder.titleView.setText(ksNativeAd.getAppName());
        } else {
            viewHolder.titleView.setText(ksNativeAd.getProductName());
        }
        // app描述
        viewHolder.appDescView.setText(ksNativeAd.getAdDescription());

        viewHolder.dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // 来源
        String adSource = ksNativeAd.getAdSource();
        // A null or empty source hides both logo views; otherwise the first logo URL is loaded and
        // the source name is shown.
        if (TextUtils.isEmpty(adSource)) {
            viewHolder.logoTextView.setVisibility(View.GONE);
            viewHolder.logoTextView.setText("");
            viewHolder.logoIconView.setVisibility(View.GONE);
        } else {
            Glide.with(container.getContext())
                    .load(ksNativeAd.getAdSourceLogoUrl(0))
                    .into(viewHolder.logoIconView);
            // ARGB white with alpha 0x99, about 60 percent opacity.
            viewHolder.logoTextView.setTextColor(0x99FFFFFF);
            viewHolder.logoTextView.setText(adSource);
        }
    }

    public View createSingleImageView(ViewGroup container, final KsNativeAd ksNativeAd) {
        int layoutResId = R.layout.native_item_single_image;
        // Inflated without attaching, so show can add the root to the container itself.
        View root = LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);

        SimpleImageAdViewHolder viewHolder = new SimpleImageAdViewHolder(root);

        bindAdViews((ViewGroup) root, viewHolder, ksNativeAd);

        // A null or empty list, or a null or invalid first image, leaves the image view unloaded.
        if (ksNativeAd.getImageList() != null && !ksNativeAd.getImageList().isEmpty()) {
            KsImage image = ksNativeAd.getImageList().get(0);
            if (image != null && image.isValid()) {

                Glide.with(container.getContext())
                        .load(image.getImageUrl())
                        .into(viewHolder.imageView);
            }
        }
        return root;
    }

    public View createVideoView(ViewGroup container, final KsNativeAd ksNativeAd) {
        int layoutResId = R.layout.native_item_video;
        View root = LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);

        SimpleVideoAdViewHolder viewHolder = new SimpleVideoAdViewHolder(root);

        bindAdViews((ViewGroup) root, viewHolder, ksNativeAd);

        // Completion of playback reports onCountdownFinish, which is this renderer's only end
        // signal.
        ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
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
                listener.onCountdownFinish(new AdData(""));
            }

            @Override
            public void onVideoPlayError(int i, int i1) {
            }

            @Override
            public void onVideoPlayReady() {
            }
        });

        // Muted video, with data-flow auto start and auto-play type 1 passed to the SDK.
        KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(false)
                .dataFlowAutoStart(true)
                .videoAutoPlayType(1)
                .build();
        View videoView = ksNativeAd.getVideoView(container.getContext(), videoPlayConfig);
        // A null view, or one still attached elsewhere, leaves the video container as inflated.
        if (videoView != null && videoView.getParent() == null) {
            viewHolder.videoContainer.removeAllViews();
            viewHolder.videoContainer.addView(videoView);
        }
        return root;
    }

    public static class SimpleAdViewHolder {
        public ViewGroup containerView;
        public TextView titleView;
        public TextView descView;
        public ImageView iconView;
        public TextView appDescView;
        public TextView downloadButton;
        public ImageView dislikeView;
        public ImageView logoIconView;
        public TextView logoTextView;

        /**
         * findViewById returns null for any id missing from the layout, and bindAdViews calls
         * setters on these fields.
         */
        public SimpleAdViewHolder(View rootView) {
            descView = rootView.findViewById(com.fun.sdk.R.id.ad_desc);
            iconView = rootView.findViewById(com.fun.sdk.R.id.app_icon);
            titleView = rootView.findViewById(R.id.app_title);
            appDescView = rootView.findViewById(com.fun.sdk.R.id.app_desc);
            downloadButton = rootView.findViewById(com.fun.sdk.R.id.app_download_btn);
            dislikeView = rootView.findViewById(R.id.ad_dislike);
            logoIconView = rootView.findViewById(com.fun.sdk.R.id.ksad_logo_icon);
            logoTextView = rootView.findViewById(com.fun.sdk.R.id.ksad_logo_text);

            containerView = rootView.findViewById(R.id.ad_container);
        }
    }

    public static class SimpleVideoAdViewHolder extends SimpleAdViewHolder {
        public FrameLayout videoContainer;

        public SimpleVideoAdViewHolder(View rootView) {
            super(rootView);

            // Target for the SDK video view in createVideoView.
            this.videoContainer = rootView.findViewById(com.teltenix.R.id.video_container);
        }
    }

    public static class SimpleImageAdViewHolder extends SimpleAdViewHolder {
        public ImageView imageView;

        public SimpleImageAdViewHolder(View rootView) {
            super(rootView);
            // Registered as a click target with code 1 and filled from the first ad image.
            this.imageView = rootView.findViewById(com.fun.sdk.R.id.ad_image);
        }
    }

    /**
     * 渲染单图/视频广告
     */
    public void show(final Activity activity, final KsNativeAd ad, final ViewGroup container, final AdEventListener listener) {
        // Both fields are set before the create methods run, since bindAdViews reads them while
        // binding.
        this.listener = listener;
        this.activity = activity;
        container.removeAllViews();

        View adView = null;
        // Only material types 1, 2 and 8 build a view; any other type leaves adView null and
        // returns without reporting a show.
        switch (ad.getMaterialType()) {
            case 1://原生视频广告
                adView = createVideoView(container, ad);
                break;
            case 2://原生单图广告
                adView = createSingleImageView(container, ad);
                break;
            case 8:
                adView = createVideoView(container, ad);
                break;
        }
        // The root was inflated detached, so it has no parent yet; the check keeps addView from
        // being handed a view that already has one.
        if (adView == null || adView.getParent() != null) {
            return;
        }
        // Reported before the view is added to the container.
        listener.onAdShow2(new AdData(""));

        container.addView(adView);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
