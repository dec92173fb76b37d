package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Pause ad: asked for when playback is paused, hidden again when playback resumes. It keeps the
 * corner ad (setDialogView) to hide while it shows. No ad provider is wired in here, so a request
 * finds no ad and nothing is shown.
 */
public class VideoAdPauseView extends AdOverlayView {

    private AdEventListener adListener;
    private VideoAdDialogView dialogView;
    private boolean stopRequest;

    public VideoAdPauseView(@NonNull Context context) {
        super(context);
        addBackButton();
    }

    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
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
        requestAd();
    }

    /** No pause-ad provider is wired in, so there is never an ad to show. */
    private void requestAd() {
    }

    public void stopAd() {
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

    @Override
    protected void onBackClicked() {
        if (adListener != null) {
            adListener.onFinish();
        }
    }

    public interface AdEventListener {
        void onAdShow();

        void onAdSkip();

        void onAdClick();

        /** The user left the page from the ad. */
        void onFinish();
    }
}
