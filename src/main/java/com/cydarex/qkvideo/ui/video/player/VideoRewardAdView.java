package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;

import java.util.List;

import app.ad.halfnative.RewardAdProvider;
import app.util.MediaUtils;

/**
 * Reward gate before playback: the page shows it over the video, and a tap on its play button asks
 * RewardAdProvider for the "pre-reward" position's reward ad (onAdClick). A reward earned opens the
 * gate (onAdDone) and the video plays; no ad, or an ad closed before its reward, leaves the gate
 * shut (onAdFallback).
 */
public class VideoRewardAdView extends AdOverlayView<VideoRewardAdView.AdListener> {

    private static final String POSITION = "pre-reward";

    private boolean requesting;
    /** Bumped by every request and by hiding the gate, so answers to an older one are dropped. */
    private int round;
    private RewardAdProvider provider;
    private final Runnable timeout = () -> provider.onTimeout();

    public VideoRewardAdView(@NonNull Context context) {
        super(context);
        ImageView play = new ImageView(context);
        play.setImageResource(R.drawable.ic_av_play);
        int size = ConvertUtils.dp2px(56);
        addView(play, new LayoutParams(size, size, Gravity.CENTER));
        play.setOnClickListener(v -> requestAd());
        addBackButton();
    }

    private void requestAd() {
        if (requesting) {
            return;
        }
        requesting = true;
        if (adListener != null) {
            adListener.onAdClick();
        }
        final int r = ++round;
        startTime = System.currentTimeMillis();
        requestAdIds(POSITION, startTime, list -> load(r, list));
    }

    private void load(int r, List<AdListBean.ListBean> list) {
        if (r != round || activity() == null) {
            return;
        }
        if (list == null) {
            done(false);
            return;
        }
        provider = new RewardAdProvider(activity());
        provider.setSlotId2(POSITION);
        provider.setAdList(list);
        provider.setStartTime(startTime);
        postDelayed(timeout, MediaUtils.getInstance().getAdTimeout(POSITION));
        provider.loadAds(new RewardAdProvider.RewardAdListener() {
            @Override
            public void onAdRewarded(AdData data) {
                report(10, data, startTime, "");
                done(true);
            }

            @Override
            public void onCountdownFinish(AdData data) {
                // closed before the reward
                done(false);
            }

            @Override
            public void onAdStatusChanged(AdData data, String status) {
                done(false);
            }

            @Override
            public void onAdShow2(AdData data) {
                removeCallbacks(timeout);
                report(7, data, startTime, "");
            }

            @Override
            public void onAdClick2(AdData data) {
                report(8, data, startTime, "");
            }

            @Override
            public void onAdListLoaded(AdData data, List<?> ads) {
                report(4, data, startTime, "");
            }

            @Override
            public void onAdError2(AdData data, String error) {
                report(5, data, startTime, error);
            }

            @Override
            public void onAdClose2(AdData data) {
                report(3, data, startTime, "");
            }

            @Override
            public void onAdSkip2(AdData data) {
                report(402, data, startTime, "");
            }

            @Override
            public void onCachedAd(AdData data) {
                report(401, data, startTime, "");
            }

            @Override
            public void onBiddingWin(AdData data) {
                report(601, data, startTime, "");
            }

            @Override
            public void onBiddingLoss(AdData data) {
                report(602, data, startTime, "");
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdReady(AdData data) {
            }
        });
    }

    private void done(boolean rewarded) {
        if (!requesting) {
            return;
        }
        requesting = false;
        removeCallbacks(timeout);
        if (rewarded) {
            setVisibility(GONE);
        }
        if (adListener != null) {
            if (rewarded) {
                adListener.onAdDone();
            } else {
                adListener.onAdFallback();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            removeCallbacks(timeout);
            round++;
            requesting = false;
        }
        super.setVisibility(visibility);
    }

    public interface AdListener extends AdOverlayView.Listener {
        /** The reward was earned (or there was no ad to earn it with): playback may start. */
        void onAdDone();

        /** The ad could not be shown and playback stays held. */
        void onAdFallback();
    }
}
