package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Pre-roll ad over the player. showAd covers the video while an ad is fetched; no ad provider is
 * wired in here, so every request ends in onAdFailed and the caller goes on to the video. Pausing
 * the page holds the pending result until resume.
 */
public class VideoAdView extends AdOverlayView {

    private AdEventListener adListener;
    private boolean showing;
    private boolean paused;
    private final Runnable noAdResult = this::onNoAd;

    public VideoAdView(@NonNull Context context) {
        super(context);
        ProgressBar loading = new ProgressBar(context);
        int size = ConvertUtils.dp2px(36);
        addView(loading, new LayoutParams(size, size, Gravity.CENTER));
        addBackButton();
    }

    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }

    /** Covers the video and asks for an ad. */
    public void showAd() {
        showing = true;
        setVisibility(VISIBLE);
        bringToFront();
        removeCallbacks(noAdResult);
        if (!paused) {
            post(noAdResult);
        }
    }

    /** Drops a running request and hides the overlay without a callback. */
    public void stop() {
        showing = false;
        paused = false;
        removeCallbacks(noAdResult);
        setVisibility(GONE);
    }

    public void pause() {
        paused = true;
        removeCallbacks(noAdResult);
    }

    public void resume() {
        if (paused) {
            paused = false;
            if (showing) {
                post(noAdResult);
            }
        }
    }

    private void onNoAd() {
        if (!showing) {
            return;
        }
        showing = false;
        setVisibility(GONE);
        if (adListener != null) {
            adListener.onAdFailed();
        }
    }

    @Override
    protected void onBackClicked() {
        if (adListener != null) {
            adListener.onFinish();
        }
    }

    public interface AdEventListener {
        void onAdSkipped();

        void onAdFailed();

        void onAdClick();

        /** The user left the page from the ad. */
        void onFinish();
    }
}
