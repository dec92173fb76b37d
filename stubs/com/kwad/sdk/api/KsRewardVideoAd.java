package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): a reward video. showRewardVideoAd lays a
 * plain full-screen view over the activity; after a short play on the main looper the video ends
 * and the reward is verified. Its close button dismisses it (before the end as a skip).
 */
public class KsRewardVideoAd {

    private static final long PLAY_MS = 3000;

    private final long posId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private boolean shown;
    private boolean completed;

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
                    listener.onVideoSkipToEnd(SystemClock.elapsedRealtime() - start);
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
                listener.onRewardVerify();
            }
        }, PLAY_MS);
    }
}
