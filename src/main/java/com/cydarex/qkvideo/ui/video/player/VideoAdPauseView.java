package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;
import com.youth.banner.Banner;

import java.util.List;

import app.ad.halfnative.NativeAdProvider;
import app.util.MediaUtils;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Pause ad: asked for when playback is paused, hidden again when playback resumes. NativeAdProvider
 * loads the "pause" position and shows up to three ads in a carousel (AdPauseImageAdapter in a
 * Banner); the overlay shows once the carousel has its ads. It keeps the corner ad
 * (setDialogView) to hide while it shows.
 */
public class VideoAdPauseView extends AdOverlayView<VideoAdPauseView.AdEventListener> {

    private static final String POSITION = "pause";

    private VideoAdDialogView dialogView;
    private boolean stopRequest;
    private NativeAdProvider provider;
    private final Banner banner;
    private final Runnable timeout = () -> provider.forceTimeout();

    public VideoAdPauseView(@NonNull Context context) {
        super(context);
        banner = new Banner(context);
        int width = (int) (ScreenUtils.getScreenWidth() * 0.52F);
        addView(banner, new LayoutParams(width, width * 9 / 16, Gravity.CENTER));
        addBackButton();
    }

    /** The corner ad to hide while the pause ad shows. */
    public void setDialogView(VideoAdDialogView dialogView) {
        this.dialogView = dialogView;
    }

    /** While true, checkAndRequestAd asks for nothing (the page is going to the background). */
    public void setStopRequest(boolean stopRequest) {
        this.stopRequest = stopRequest;
    }

    /** Asks for a pause ad if requests are allowed and the player is not playing. */
    public void checkAndRequestAd() {
        if (stopRequest) {
            return;
        }
        if (controlWrapper != null && controlWrapper.isPlaying()) {
            return;
        }
        requestOnce(POSITION, this::load);
    }

    private void load(List<AdListBean.ListBean> list) {
        if (list == null || stopRequest || activity() == null || (controlWrapper != null && controlWrapper.isPlaying())) {
            return;
        }
        if (provider != null) {
            provider.destroy3();
        }
        provider = new NativeAdProvider(activity());
        provider.setAdList(list);
        provider.setStartTime(startTime);
        postDelayed(timeout, MediaUtils.getInstance().getAdTimeout(POSITION));
        provider.loadAds("", banner, new NativeAdProvider.NativeAdCallback() {
            @Override
            public void setHasVideo(boolean hasVideo) {
                // the carousel gets its ads now
                removeCallbacks(timeout);
                setVisibility(VISIBLE);
                bringToFront();
                if (dialogView != null) {
                    dialogView.setVisibility(GONE);
                }
            }

            @Override
            public void onAdPrepared(AdData ad) {
            }

            @Override
            public void onAdListLoaded(AdData data, List<?> ads) {
                report(4, data, startTime, "");
            }

            @Override
            public void onAdShow2(AdData data) {
                report(7, data, startTime, "");
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }

            @Override
            public void onAdClick2(AdData data) {
                clicked(data);
            }

            @Override
            public void onAdError2(AdData data, String error) {
                report(5, data, startTime, error);
            }

            @Override
            public void onAdSkip2(AdData data) {
                report(402, data, startTime, "");
            }

            @Override
            public void onAdClose2(AdData data) {
                stopAd();
            }

            @Override
            public void onAdReady(AdData data) {
                stopAd();
            }

            @Override
            public void onCountdownFinish(AdData data) {
                stopAd();
            }

            @Override
            public void onAdStatusChanged(AdData data, String status) {
                removeCallbacks(timeout);
            }
        });
    }

    public void stopAd() {
        removeCallbacks(timeout);
        if (provider != null) {
            provider.destroy3();
            provider = null;
        }
        banner.stop();
        setVisibility(GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYING && getVisibility() == VISIBLE) {
            stopAd();
            if (adListener != null) {
                adListener.onAdSkip();
            }
        }
    }

    public interface AdEventListener extends AdOverlayView.Listener {
        void onAdShow();

        void onAdSkip();
    }
}
