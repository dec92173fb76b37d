package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): a reward video for one ad place. load answers
 * on the main looper (an empty ad place id gets onAdFailed). show lays a plain full-screen view
 * over the activity; after a short play the video completes and the reward is verified. Its
 * close button closes it (before the end as a skip).
 */
public class RewardVideoAd {

    private static final long PLAY_MS = 3000;

    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean completed;

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onAdShow();

        void onAdClick();

        void playCompletion();

        void onRewardVerify(boolean rewardVerify);

        void onAdSkip(float playScale);

        void onAdClose(float playScale);
    }

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /** The stand-in serves every app id the same. */
    public void setAppSid(String appSid) {
    }

    public void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onAdFailed("ad place id is empty");
                return;
            }
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public void show() {
        if (context instanceof Activity) {
            show((Activity) context);
        } else {
            listener.onAdFailed("no activity to show in");
        }
    }

    public void show(Activity activity) {
        if (!loaded) {
            listener.onAdFailed("ad not loaded");
            return;
        }
        loaded = false;
        long start = SystemClock.elapsedRealtime();
        FrameLayout frame = PlainAdView.build(activity, adPlaceId);
        frame.setOnClickListener(v -> listener.onAdClick());
        PlainAdView.addCorner(frame, "×", v -> {
            handler.removeCallbacksAndMessages(null);
            PlainAdView.remove(frame);
            float played = completed ? 1f : Math.min(1f, (SystemClock.elapsedRealtime() - start) / (float) PLAY_MS);
            if (!completed) {
                listener.onAdSkip(played);
            }
            listener.onAdClose(played);
        });
        PlainAdView.cover(activity, frame);
        listener.onAdShow();
        handler.postDelayed(() -> {
            completed = true;
            listener.playCompletion();
            listener.onRewardVerify(true);
        }, PLAY_MS);
    }
}
