/*
 * Renders a KsNativeAd into a caller's container as a video or single-image layout, puts a skip
 * button over it, and counts down before reporting the end through AdEventListener. show picks a
 * layout by material type, and bindAdViews fills in its text, images and click targets. show then
 * builds a CountDownTimerSupport whose ticks drive the skip button and whose finish fires
 * onCountdownFinish. The timer and the remaining-second count are fields shared by show, the skip
 * click handler and the reset, pause and resume methods. For type 1 video ads the countdown waits
 * for playback to start; for types 2 and 8 it starts at once.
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

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;

import java.util.HashMap;
import java.util.Map;

import app.util.DensityUtils;
import app.util.MediaUtils;
import app.drawable.LoadingDrawable2;
import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

/**
 * @Description: 带有倒计时功能的广告View
 */
public class CountdownNativeAdRenderer {

    /**
     * Replaced on every show call; any earlier timer is reset before the new one is assigned.
     */
    private CountDownTimerSupport countDownTimer; // 倒计时器

    /**
     * Whole seconds left. show seeds it with the total and onTick rewrites it; the skip click
     * subtracts it from the total to get the elapsed seconds.
     */
    private int remainingSeconds = 0;

    /**
     * Set by show and read by the skip click, the timer finish and the ad-click callback
     * registered in bindAdViews.
     */
    private AdEventListener listener;

    /**
     * 渲染广告到指定容器
     */
    public void show(final KsNativeAd ad, final ViewGroup container, final AdEventListener listener) {
        // Stored before the create methods run, because bindAdViews registers a click callback
        // that reads this field.
        this.listener = listener;
        container.removeAllViews();

        // 创建加载动画
        final ProgressBar progressBar = new ProgressBar(container.getContext());
        // The spinner is 40 dp square and centered, and stays over a type 1 video until playback
        // starts; image and type 8 ads hide it straight away.
        LoadingDrawable2 loadingDrawable = new LoadingDrawable2();
        int size = DensityUtils.dp2px(40);
        loadingDrawable.setBounds(0, 0, size, size);
        loadingDrawable.setColor(container.getContext().getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(loadingDrawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);


        // 创建视图
        View adView = null;
        // Only material types 1, 2 and 8 build a view. Any other type leaves adView null, so show
        // returns before reporting a show or creating a timer.
        switch (ad.getMaterialType()) {
            case 1://原生视频广告
                adView = createVideoView(container, ad);
                break;

            case 2://原生单图广告
                adView = createSingleImageView(container, ad);
                progressBar.setVisibility(View.GONE);
                break;

            case 8:
                adView = createVideoView(container, ad);
                // Type 8 counts down immediately without a play listener, so the spinner is not shown.
                progressBar.setVisibility(View.GONE);
                break;
        }

        // The create methods inflate with attachToRoot false, so the root has no parent yet; this
        // check keeps addView from being handed a view that already has a parent, which Android
        // rejects.
        if (adView == null || adView.getParent() != null) {
            return;
        }
        listener.onAdShow2(new AdData(""));
        container.addView(adView);
        // Added after the ad so the spinner draws on top of it.
        container.addView(progressBar);

        // 获取广告持续时间
        final long duration = ad.getMaterialType() == 1 ? ad.getVideoDuration() * 1000L : 5000L;

        // 创建跳过按钮
        final SplashSkipView splashSkipView =
                new SplashSkipView(ConvertUtils.dp2px(12), (int) (duration / 1000f),
                        ad.getMaterialType() == 1);
        // From here adView refers to the skip button, not the ad, so the click listener below
        // belongs to the button.
        adView = splashSkipView.createView(container.getContext());
        container.addView(adView, splashSkipView.getLayoutParams());


        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video skips are ignored until 10 whole seconds have passed. With a total of 30,
                // remaining 25 gives 5 elapsed and the click is dropped, while remaining 19 gives
                // 11 and the ad closes. A video shorter than 10 s can only end through onFinish.
                if (ad.getMaterialType() == 1
                        && (int) (duration / 1000f) - remainingSeconds < 10) {
                    return;
                }
                // The skip path clears the container, stops the timer and reports onAdReady rather
                // than onCountdownFinish.
                container.removeAllViews();
                if (countDownTimer != null) {
                    countDownTimer.stop();
                }
                listener.onAdReady(new AdData(""));
            }
        });

        // 设置倒计时监听
        if (countDownTimer != null) {
            // Resets a timer left from an earlier show before the field is overwritten.
            countDownTimer.reset();
        }
        // Ticks once per second across the full duration.
        countDownTimer = new CountDownTimerSupport(duration, 1000);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates to whole seconds, so 14600 ms left gives 14.
                int sec = (int) (millisUntilFinished / 1000f);
                remainingSeconds = sec;
                splashSkipView.setSizeMode(sec);
            }

            @Override
            public void onFinish() {
                // This is the natural end of the countdown; the skip path reports onAdReady
                // instead.
                listener.onCountdownFinish(new AdData(""));
            }

            @Override
            public void onCancel() {
            }
        });

        // 初始化跳过按钮显示
        remainingSeconds = (int) (duration / 1000f);
        // The cast applies to duration before the division; the result matches the line above
        // while duration fits in an int.
        splashSkipView.setSizeMode((int) duration / 1000);

        if (ad.getMaterialType() == 1) {
            // Registered after createVideoView has already set its own play listener on the same
            // ad.
            ad.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                @Override
                public void onVideoPlayStart() {
                    progressBar.setVisibility(View.GONE);
                    // The field is read when playback starts, so the call starts whichever timer
                    // the latest show created.
                    countDownTimer.start();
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
        } else {
            // 其他类型广告直接启动倒计时
            countDownTimer.start();
        }
    }


    /**
     * 创建视频广告视图
     */
    public View createVideoView(ViewGroup container, KsNativeAd ksNativeAd) {
        int layoutResId = R.layout.native_item_video;
        // With attachToRoot false the root gets the container's layout params but no parent; show
        // adds it itself.
        View root = LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);

        VideoAdViewHolder viewHolder = new VideoAdViewHolder(root);
        bindAdViews((ViewGroup) root, viewHolder, ksNativeAd);
        // This listener does nothing. show registers its own for type 1 afterwards, while type 8
        // keeps this one and counts down without waiting for playback.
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
            }

            @Override
            public void onVideoPlayError(int i, int i1) {
            }

            @Override
            public void onVideoPlayReady() {
            }
        });
        // Sound on, data-flow auto start on and auto-play type 1, all passed through to the SDK.
        KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(true)
                .dataFlowAutoStart(true)
                .videoAutoPlayType(1)
                .build();

        View videoView = ksNativeAd.getVideoView(container.getContext(), videoPlayConfig);
        // If the SDK returns null or a view that is still attached elsewhere, the video container
        // keeps its inflated contents.
        if (videoView != null && videoView.getParent() == null) {
            viewHolder.videoContainer.removeAllViews();
            viewHolder.videoContainer.addView(videoView);
        }
        return root;
    }

    /**
     * 创建单图广告视图
     */
    public View createSingleImageView(ViewGroup container, KsNativeAd ksNativeAd) {
        int layoutResId = R.layout.native_item_single_image;
        View root = LayoutInflater.from(container.getContext()).inflate(layoutResId, container, false);

        ImageAdViewHolder viewHolder = new ImageAdViewHolder(root);
        bindAdViews((ViewGroup) root, viewHolder, ksNativeAd);

        // Only the first image is shown. A null or empty list, a null or invalid image, or a
        // context for which isContextAlive is false leaves the image view unloaded.
        if (ksNativeAd.getImageList() != null && !ksNativeAd.getImageList().isEmpty()) {
            KsImage image = ksNativeAd.getImageList().get(0);
            if (image != null && image.isValid() && MediaUtils.isContextAlive(container.getContext())) {
                Glide.with(container.getContext())
                        .load(image.getImageUrl())
                        .into(viewHolder.imageView);
            }
        }
        return root;
    }

    /**
     * 绑定广告视图数据
     */
    private void bindAdViews(ViewGroup container, BaseAdViewHolder viewHolder, KsNativeAd ksNativeAd) {
        // Pairs each view with the int code the SDK receives for it: container, button and main
        // image get 1, while the icon and text views get 2.
        Map<View, Integer> clickViews = new HashMap<>();
        clickViews.put(viewHolder.containerView, 1);
        clickViews.put(viewHolder.downloadButton, 1);
        clickViews.put(viewHolder.iconView, 2);
        clickViews.put(viewHolder.titleView, 2);
        clickViews.put(viewHolder.descView, 2);
        clickViews.put(viewHolder.appDescView, 2);
        // Only the image layout has a main image to register.
        if (viewHolder instanceof ImageAdViewHolder) {
            clickViews.put(((ImageAdViewHolder) viewHolder).imageView, 1);
        }

        // The cast requires an Activity context. The root was inflated with the outer container's
        // context, so that container must live in an Activity.
        ksNativeAd.registerViewForInteraction((Activity) container.getContext(), container, clickViews, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                // Each click the SDK reports is forwarded through the listener field set by show.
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
        // The icon is hidden when the URL is empty and also when the context is not alive, even if
        // a URL exists.
        if (!TextUtils.isEmpty(appIconUrl) && MediaUtils.isContextAlive(container.getContext())) {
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
        // A null or empty source hides both the logo text and the logo icon.
        if (TextUtils.isEmpty(adSource)) {
            viewHolder.logoTextView.setVisibility(View.GONE);
            viewHolder.logoTextView.setText("");
            viewHolder.logoIconView.setVisibility(View.GONE);
        } else {
            if (MediaUtils.isContextAlive(container.getContext())) {
                Glide.with(container.getContext())
                        .load(ksNativeAd.getAdSourceLogoUrl(0))
                        .into(viewHolder.logoIconView);
            }
            // ARGB white with alpha 0x99, about 60 percent opacity. This branch sets no
            // visibility, so both views keep what the layout gives them.
            viewHolder.logoTextView.setTextColor(0x99FFFFFF);
            viewHolder.logoTextView.setText(adSource);
        }
    }


    /**
     * reset, resume and pause act only on the current timer and do nothing before the first show.
     */
    public void reset() {
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
    }

    public void resume() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    public void pause() {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    // 视图持有者基类
    public static class BaseAdViewHolder {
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
         * findViewById returns null for an id missing from the inflated layout, and bindAdViews
         * calls setters on most of these fields, so both layouts need all these ids.
         */
        public BaseAdViewHolder(View rootView) {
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

    // 视频广告视图持有者
    public static class VideoAdViewHolder extends BaseAdViewHolder {
        public FrameLayout videoContainer;

        public VideoAdViewHolder(View rootView) {
            super(rootView);
            // Target for the SDK video view in createVideoView.
            this.videoContainer = rootView.findViewById(com.teltenix.R.id.video_container);
        }
    }

    // 单图广告视图持有者
    public static class ImageAdViewHolder extends BaseAdViewHolder {
        public ImageView imageView;

        public ImageAdViewHolder(View rootView) {
            super(rootView);
            // Registered as a click target with code 1 and loaded from the ad's first image.
            this.imageView = rootView.findViewById(com.fun.sdk.R.id.ad_image);
        }
    }

}
