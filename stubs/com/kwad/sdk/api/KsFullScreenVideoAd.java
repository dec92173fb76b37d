package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): a full-screen video. showFullScreenVideoAd
 * lays a plain full-screen view over the activity; after a short play on the main looper the
 * video ends. Its close button dismisses it (before the end as a skip).
 */
public class KsFullScreenVideoAd {

    private static final long PLAY_MS = 3000;

    private final long posId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;
    private boolean completed;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    KsFullScreenVideoAd(long posId) {
        this.posId = posId;
    }

    public int getECPM() {
        return PlainAdView.ecpm(posId);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        FrameLayout frame = PlainAdView.build(activity, posId);
        frame.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        PlainAdView.addCorner(frame, "×", v -> {
            handler.removeCallbacksAndMessages(null);
            PlainAdView.remove(frame);
            if (listener != null) {
                if (!completed) {
                    listener.onSkippedVideo();
                }
                listener.onPageDismiss();
            }
        });
        PlainAdView.cover(activity, frame);
        if (listener != null) {
            listener.onVideoPlayStart();
        }
        handler.postDelayed(() -> {
            completed = true;
            if (listener != null) {
                listener.onVideoPlayEnd();
            }
        }, PLAY_MS);
    }
}
