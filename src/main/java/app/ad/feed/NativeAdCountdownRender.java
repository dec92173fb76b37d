/*
 * Renders one KsNativeAd into a container as a video or single-image card and runs a countdown
 * alongside it. render clears the container and picks a card builder by material type. Each
 * builder inflates a layout, wraps it in a holder and calls bindAdData, which registers click
 * areas with the SDK and fills text, icon and source logo. Once a card is added, render replaces
 * any earlier CountDownTimerSupport with a new one lasting AppConfig.nativeAdCountdownMillis. That
 * timer starts at once, or for material type 1 when the video starts playing. The timer field is
 * shared state: pauseCountdown, resumeCountdown and resetCountdown act on whichever timer the
 * latest render stored.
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
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.AppConfig;

import java.util.HashMap;
import java.util.Map;

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

import app.util.MediaUtils;

public class NativeAdCountdownRender {
    /**
     * Set on each render. The click callback reads it only at click time through getListener, so
     * after a later render, clicks on an earlier card reach the newer listener.
     */
    private AdEventListener listener;
    /**
     * Whole seconds left on the current countdown, rewritten on every tick.
     */
    private int remainingSeconds = 0;
    /**
     * Null until the first render that adds a card. Each such render resets the old timer and
     * stores a new one here.
     */
    private CountDownTimerSupport countDownTimer;

    /**
     * Both card builders call this with the freshly inflated card as container, before the card is
     * attached to anything. The card's context is the outer container's context.
     */
    private void bindAdData(final ViewGroup container,
                            TimerBaseHolder holder,
                            KsNativeAd ad) {
        // 各视图对应的点击区域类型（1 或 2）
        Map<View, Integer> clickViews = new HashMap<>();
        clickViews.put(holder.adContainer, 1);
        clickViews.put(holder.downloadButton, 1);
        clickViews.put(holder.iconView, 2);
        clickViews.put(holder.titleView, 2);
        clickViews.put(holder.descView, 2);
        clickViews.put(holder.appDescView, 2);
        // Only single-image cards add their picture as a further type 1 area; video cards register
        // no media view.
        if (holder instanceof SingleImageTimerHolder) {
            SingleImageTimerHolder singleImageViewHolder = (SingleImageTimerHolder) holder;
            clickViews.put(singleImageViewHolder.imageView, 1);
        }

        // The cast throws ClassCastException unless the card's context is an Activity, so render
        // needs a container created from an Activity.
        ad.registerViewForInteraction((Activity) container.getContext(), container, clickViews, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                getListener(NativeAdCountdownRender.this).onAdClick2(new AdData(""));
            }

            @Override
            public void onAdShow(KsNativeAd ksNativeAd) {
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

        // The same description fills both descView and appDescView.
        holder.descView.setText(ad.getAdDescription());

        String iconUrl = ad.getAppIconUrl();
        // The icon loads only for a non-empty URL and a live context, since Glide rejects a
        // destroyed Activity. Otherwise the icon view is removed from layout.
        if (!TextUtils.isEmpty(iconUrl) && MediaUtils.isContextAlive(container.getContext())) {
            Glide.with(container.getContext()).load(iconUrl).into(holder.iconView);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        holder.downloadButton.setText(ad.getActionDescription());
        // Interaction type 1 titles the card with the app name; every other type uses the product
        // name.
        if (ad.getInteractionType() == 1) {
            holder.titleView.setText(ad.getAppName());
        } else {
            holder.titleView.setText(ad.getProductName());
        }
        holder.appDescView.setText(ad.getAdDescription());
        holder.dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dislike button only reports the click to QAPM instrumentation; the card is
                // neither removed nor hidden.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        String adSource = ad.getAdSource();
        // With no ad source both logo views are hidden. With one, the text shows the source in
        // white at alpha 0x99, and the first logo URL is loaded only while the context is alive.
        if (TextUtils.isEmpty(adSource)) {
            holder.logoTextView.setVisibility(View.GONE);
            holder.logoTextView.setText("");
            holder.logoIconView.setVisibility(View.GONE);
        } else {
            if(MediaUtils.isContextAlive(container.getContext())) {
                Glide.with(container.getContext()).load(ad.getAdSourceLogoUrl(0)).into(holder.logoIconView);
            }
            holder.logoTextView.setTextColor(0x99FFFFFF);
            holder.logoTextView.setText(adSource);
        }
    }

    public View createSingleImageView(ViewGroup container, KsNativeAd ksNativeAd) {
        View singleImageView = LayoutInflater.from(container.getContext()).inflate(R.layout.native_item_single_image, container, false);
        SingleImageTimerHolder singleImageViewHolder = new SingleImageTimerHolder(singleImageView);
        bindAdData((ViewGroup) singleImageView, singleImageViewHolder, ksNativeAd);
        // Only the first image is used. A null or empty list, a null entry or an invalid image
        // leaves imageView without content.
        if (ksNativeAd.getImageList() != null && !ksNativeAd.getImageList().isEmpty()) {
            KsImage image = ksNativeAd.getImageList().get(0);
            if (image != null && image.isValid() && MediaUtils.isContextAlive(container.getContext())) {
                Glide.with(container.getContext()).load(image.getImageUrl()).into(singleImageViewHolder.imageView);
            }
        }
        return singleImageView;
    }

    public View createVideoView(ViewGroup container, KsNativeAd ksNativeAd) {
        View videoView = LayoutInflater.from(container.getContext()).inflate(R.layout.native_item_video, container, false);
        TimerVideoHolder videoViewHolder = new TimerVideoHolder(videoView);
        bindAdData((ViewGroup) videoView, videoViewHolder, ksNativeAd);
        KsAdVideoPlayConfig videoPlayConfig;
        // This listener ignores every event. For material type 1, render later replaces it with
        // one that starts the countdown; type 8 keeps this one.
        ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {
                //广告开始播放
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
            }
        });
        videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(false)//关闭声音播放；
                .dataFlowAutoStart(true)//true自动播放，false非自动播放；
                .videoAutoPlayType(1)// 自动播放类型
                .build();
        final View adView = ksNativeAd.getVideoView(container.getContext(), videoPlayConfig);
        // The SDK's video view is attached only if it has no parent yet, because addView throws
        // for a view that already has one. removeAllViews clears whatever the layout had put in
        // videoContainer.
        if (adView != null && adView.getParent() == null) {
            videoViewHolder.videoContainer.removeAllViews();
            videoViewHolder.videoContainer.addView(adView);
        }
        return videoView;
    }

    /**
     * pauseCountdown and resumeCountdown act on the timer from the latest render and do nothing
     * before one exists.
     */
    public void pauseCountdown() {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    public void resumeCountdown() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    public void render(final KsNativeAd ksNativeAd, ViewGroup container, AdEventListener listener) {
        this.listener = listener;
        final View adView;
        // For an unsupported material type the container stays empty, and the previous timer is
        // reset.
        container.removeAllViews();
        // 素材类型：1、8 按视频展示，2 按单图展示
        switch (ksNativeAd.getMaterialType()) {
            // Types 8 and 1 share the video card, but only type 1 delays the countdown; a type 8
            // timer starts as soon as the card is added.
            case 8:
            case 1:
                adView = createVideoView(container, ksNativeAd);
                break;
            case 2:
                adView = createSingleImageView(container, ksNativeAd);
                break;
            default:
                adView = null;
                if (countDownTimer != null) {
                    countDownTimer.reset();
                }
        }
        // The fresh card has no parent because it was inflated with attachToRoot false, so this
        // check mainly filters out the null default case. onAdShow2 is sent before the card is
        // attached.
        if (adView != null && adView.getParent() == null) {
            listener.onAdShow2(new AdData(""));
            container.addView(adView);
            final long countdownDuration = AppConfig.nativeAdCountdownMillis;
            // The old timer is reset before its reference is overwritten, as nothing could reach
            // it afterwards.
            if (countDownTimer != null) {
                countDownTimer.reset();
            }
            countDownTimer = new CountDownTimerSupport(countdownDuration, 1000);
            countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                @Override
                public void onTick(long remainingMillis) {
                    // Truncates to whole seconds: 4999 ms gives 4.999, which is stored as 4.
                    remainingSeconds = (int) (remainingMillis / 1000.0f);
                }

                @Override
                public void onFinish() {
                    // Uses the listener passed to this render call, not the field, so each timer
                    // reports to the listener of the render that created it.
                    listener.onCountdownFinish(new AdData(""));
                }

                @Override
                public void onCancel() {
                }
            });
            // 素材类型为 1 时等视频开始播放再倒计时
            if (ksNativeAd.getMaterialType() == 1) {
                // Replaces the empty listener set in createVideoView, so for type 1 this one
                // receives the playback events.
                ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {

                    @Override
                    public void onVideoPlayStart() {
                        // Reads the field when playback starts. It therefore starts whichever
                        // timer the latest render stored, which may not be the one created in this
                        // call.
                        getCountDownTimer(NativeAdCountdownRender.this).start();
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
                    }
                });
            } else {
                // Image cards and type 8 videos start counting right away.
                countDownTimer.start();
            }
        }
    }

    /**
     * The static accessors read the fields at call time, and the anonymous callbacks go through
     * them rather than capturing the values.
     */
    public static CountDownTimerSupport getCountDownTimer(NativeAdCountdownRender ksFeedRender) {
        return ksFeedRender.countDownTimer;
    }

    public static AdEventListener getListener(NativeAdCountdownRender ksFeedRender) {
        return ksFeedRender.listener;
    }

    /**
     * Stores the given value in remainingSeconds and returns it unchanged.
     */
    public static int setRemainingSeconds(NativeAdCountdownRender ksNativeAdCountdownRender, int remainingMillis) {
        ksNativeAdCountdownRender.remainingSeconds=remainingMillis;
        return remainingMillis;
    }

    /**
     * findViewById gives null for a missing id. bindAdData dereferences every field except
     * adContainer, which is only a click-map key, so both card layouts must contain these ids.
     */
    public static class TimerBaseHolder {
        public ViewGroup adContainer;
        public TextView descView;
        public ImageView iconView;
        public TextView titleView;
        public TextView appDescView;
        public TextView downloadButton;
        public ImageView dislikeView;
        public ImageView logoIconView;
        public TextView logoTextView;

        public TimerBaseHolder(View itemView) {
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

    public static class TimerVideoHolder extends TimerBaseHolder {
        public FrameLayout videoContainer;

        public TimerVideoHolder(View itemView) {
            super(itemView);
            // videoContainer receives the SDK's video view in createVideoView.
            videoContainer = itemView.findViewById(com.teltenix.R.id.video_container);
        }
    }

    public static class SingleImageTimerHolder extends TimerBaseHolder {
        public ImageView imageView;

        public SingleImageTimerHolder(View itemView) {
            super(itemView);
            // imageView shows the first ad image and is registered as a type 1 click area.
            imageView = itemView.findViewById(com.fun.sdk.R.id.ad_image);

        }

    }

    /**
     * Resets the current timer if there is one. The reference is kept, so pauseCountdown and
     * resumeCountdown still act on it.
     */
    public void resetCountdown() {
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
    }
}
