package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Corner ad shown at the configured minutes of playback. No ad provider is wired in here, so
 * showAd finds no ad and reports onAdError; playback is never held up by it.
 */
public class VideoAdDialogView extends AdOverlayView {

    private AdListener adListener;
    private final Runnable noAdResult = this::onNoAd;

    public VideoAdDialogView(@NonNull Context context) {
        super(context);
        addBackButton();
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void showAd() {
        removeCallbacks(noAdResult);
        post(noAdResult);
    }

    private void onNoAd() {
        setVisibility(GONE);
        if (adListener != null) {
            adListener.onAdError();
        }
    }

    @Override
    protected void onBackClicked() {
        if (adListener != null) {
            adListener.onFinish();
        }
    }

    public interface AdListener {
        void onAdReady();

        void onAdError();

        void onAdClick();

        /** The user left the page from the ad. */
        void onFinish();
    }
}
