package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import standin.PlainAdView;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): a reward video. showRewardVideoAd lays a
 * plain full-screen view over the activity; after a short play on the main looper the video
 * completes and the reward is verified. Its close button closes it (before the end as a skip).
 */
public class TTRewardVideoAd {

    private final String codeId;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        PlainAdView.playOver(activity, codeId,
                () -> { if (listener != null) listener.onAdVideoBarClick(); },
                () -> { if (listener != null) listener.onSkippedVideo(); },
                () -> { if (listener != null) listener.onAdClose(); },
                () -> {
                    if (listener != null) {
                        listener.onVideoComplete();
                        listener.onRewardVerify(true, 1, "reward", 0, "");
                        listener.onRewardArrived(true, 0, new Bundle());
                    }
                });
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
