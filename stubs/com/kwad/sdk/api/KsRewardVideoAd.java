package com.kwad.sdk.api;

import android.app.Activity;
import android.os.SystemClock;
import standin.PlainAdView;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): a reward video. showRewardVideoAd lays a
 * plain full-screen view over the activity; after a short play on the main looper the video ends
 * and the reward is verified. Its close button dismisses it (before the end as a skip).
 */
public class KsRewardVideoAd {

    private final long posId;
    private RewardAdInteractionListener listener;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoSkipToEnd(long playDuration);

        void onVideoPlayStart();

        void onRewardVerify();

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        void onExtraRewardVerify(int extraRewardType);
    }

    KsRewardVideoAd(long posId) {
        this.posId = posId;
    }

    public int getECPM() {
        return PlainAdView.ecpm(posId);
    }

    public boolean isAdEnable() {
        return !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        long start = SystemClock.elapsedRealtime();
        PlainAdView.playOver(activity, posId,
                () -> { if (listener != null) listener.onAdClicked(); },
                () -> { if (listener != null) listener.onVideoSkipToEnd(SystemClock.elapsedRealtime() - start); },
                () -> { if (listener != null) listener.onPageDismiss(); },
                () -> {
                    if (listener != null) {
                        listener.onVideoPlayEnd();
                        listener.onRewardVerify();
                    }
                });
        if (listener != null) {
            listener.onVideoPlayStart();
        }
    }
}
