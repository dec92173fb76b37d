package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;

import java.util.List;

import app.ad.feed.AdListenerHolder;
import app.ad.halfnative.HalfNativeAdProvider;
import app.util.MediaUtils;

/**
 * Pre-roll ad over the player. showAd covers the video and asks HalfNativeAdProvider for the
 * "pre-roll" position's best ad, shown with its countdown; when the countdown ends or the ad is
 * skipped the caller goes on to the video (onAdSkipped), and without an ad it does so through
 * onAdFailed. Pausing the page pauses the ad (or holds the request until resume).
 */
public class VideoAdView extends AdOverlayView<VideoAdView.AdEventListener> {

    private static final String POSITION = "pre-roll";

    private boolean showing;
    private boolean paused;
    private boolean pending;
    /** Bumped by every request and stop, so answers to an older one are dropped. */
    private int round;
    private HalfNativeAdProvider provider;
    private final FrameLayout adContainer;
    private final ProgressBar loading;
    private final Runnable timeout = () -> provider.fillWithRandomKeys();

    public VideoAdView(@NonNull Context context) {
        super(context);
        adContainer = new FrameLayout(context);
        addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(context);
        int size = ConvertUtils.dp2px(36);
        addView(loading, new LayoutParams(size, size, Gravity.CENTER));
        addBackButton();
    }

    /** Covers the video and asks for an ad. */
    public void showAd() {
        showing = true;
        setVisibility(VISIBLE);
        bringToFront();
        if (paused) {
            pending = true;
        } else {
            request();
        }
    }

    private void request() {
        final int r = ++round;
        startTime = System.currentTimeMillis();
        loading.setVisibility(VISIBLE);
        requestAdIds(POSITION, startTime, list -> load(r, list));
    }

    private void load(int r, List<AdListBean.ListBean> list) {
        if (r != round || !showing || activity() == null) {
            return;
        }
        if (list == null) {
            finish(false);
            return;
        }
        provider = new HalfNativeAdProvider(activity());
        provider.setAdList(list);
        provider.setAdStartTime(startTime);
        postDelayed(timeout, MediaUtils.getInstance().getAdTimeout(POSITION));
        provider.loadInto(POSITION, adContainer, new AdListenerHolder.AdCallback() {
            @Override
            public void onAdRequest(AdData data) {
                report(3, data, startTime, "");
            }

            @Override
            public void onAdLoaded(AdData data, List<?> ads) {
                report(4, data, startTime, "");
            }

            @Override
            public void onAdError(AdData data, String error) {
                report(5, data, startTime, error);
            }

            @Override
            public void onAdShow(AdData data) {
                removeCallbacks(timeout);
                loading.setVisibility(GONE);
                report(7, data, startTime, "");
            }

            @Override
            public void onAdClick(AdData data) {
                clicked(data);
            }

            @Override
            public void onAdClose(AdData data) {
                if (r == round) {
                    finish(true);
                }
            }

            @Override
            public void onAdDislike(AdData data) {
                onAdClose(data);
            }

            @Override
            public void onNoAd(AdData data, String error) {
                if (r == round) {
                    finish(false);
                }
            }
        });
    }

    /** Drops a running request or ad and hides the overlay without a callback. */
    public void stop() {
        round++;
        showing = false;
        paused = false;
        pending = false;
        removeCallbacks(timeout);
        if (provider != null) {
            provider.destroy2();
            provider = null;
        }
        adContainer.removeAllViews();
        setVisibility(GONE);
    }

    public void pause() {
        paused = true;
        if (provider != null) {
            provider.pause();
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            if (provider != null) {
                provider.resume();
            }
            if (pending && showing) {
                pending = false;
                request();
            }
        }
    }

    /** The ad ended (shown) or there was none: the overlay goes and the caller plays the video. */
    private void finish(boolean shown) {
        if (!showing) {
            return;
        }
        stop();
        if (adListener != null) {
            if (shown) {
                adListener.onAdSkipped();
            } else {
                adListener.onAdFailed();
            }
        }
    }

    public interface AdEventListener extends AdOverlayView.Listener {
        void onAdSkipped();

        void onAdFailed();
    }
}
