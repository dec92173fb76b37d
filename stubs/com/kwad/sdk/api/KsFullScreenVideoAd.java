package com.kwad.sdk.api;

import android.app.Activity;
import standin.PlainAdView;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): a full-screen video. showFullScreenVideoAd
 * lays a plain full-screen view over the activity; after a short play on the main looper the
 * video ends. Its close button dismisses it (before the end as a skip).
 */
public class KsFullScreenVideoAd {

    private final long posId;
    private FullScreenVideoAdInteractionListener listener;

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
        PlainAdView.playOver(activity, posId,
                () -> { if (listener != null) listener.onAdClicked(); },
                () -> { if (listener != null) listener.onSkippedVideo(); },
                () -> { if (listener != null) listener.onPageDismiss(); },
                () -> { if (listener != null) listener.onVideoPlayEnd(); });
        if (listener != null) {
            listener.onVideoPlayStart();
        }
    }
}
