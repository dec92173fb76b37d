package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): a full-screen video. showFullScreenVideoAd
 * lays a plain full-screen view over the activity; after a short play on the main looper the
 * video completes. Its close button closes it (before the end as a skip).
 */
public class TTFullScreenVideoAd {

    private static final long PLAY_MS = 3000;

    private final String codeId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;
    private boolean completed;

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
        FrameLayout frame = PlainAdView.build(activity, codeId);
        frame.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdVideoBarClick();
            }
        });
        PlainAdView.addCorner(frame, "×", v -> {
            handler.removeCallbacksAndMessages(null);
            PlainAdView.remove(frame);
            if (listener != null) {
                if (!completed) {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            }
        });
        PlainAdView.cover(activity, frame);
        if (listener != null) {
            listener.onAdShow();
        }
        handler.postDelayed(() -> {
            completed = true;
            if (listener != null) {
                listener.onVideoComplete();
            }
        }, PLAY_MS);
    }
}
