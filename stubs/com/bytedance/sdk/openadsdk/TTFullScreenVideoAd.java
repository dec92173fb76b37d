package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import standin.PlainAdView;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): a full-screen video. showFullScreenVideoAd
 * lays a plain full-screen view over the activity; after a short play on the main looper the
 * video completes. Its close button closes it (before the end as a skip).
 */
public class TTFullScreenVideoAd {

    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        PlainAdView.playOver(activity, codeId,
                () -> { if (listener != null) listener.onAdVideoBarClick(); },
                () -> { if (listener != null) listener.onSkippedVideo(); },
                () -> { if (listener != null) listener.onAdClose(); },
                () -> { if (listener != null) listener.onVideoComplete(); });
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
