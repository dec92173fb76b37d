/*
 * showAd starts a round through requestOnce, and the round's ad-id list reaches load. load hands
 * the list to a fresh PlayConnerAdProvider that renders into adContainer. The provider's callbacks
 * then drive the overlay: a shown ad makes it visible and notifies the listener, a close or
 * dislike hides it, and a failed round hides it and calls onAdError.
 */
package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdListBean;

import java.util.List;

import app.ad.feed.AdListenerHolder;
import app.ad.halfnative.PlayConnerAdProvider;

/**
 * Corner ad shown at the configured minutes of playback: PlayConnerAdProvider walks the
 * "play-conner" position's slots in order (a slot without an ad passes to the next) and shows the
 * first ad in a box at the player's lower corner, over the playing video, until it closes.
 */
public class VideoAdDialogView extends AdOverlayView<VideoAdDialogView.AdListener> {

    private static final String POSITION = "play-conner";

    private PlayConnerAdProvider provider;
    private final FrameLayout adContainer;

    public VideoAdDialogView(@NonNull Context context) {
        super(context);
        // only the box covers the video; the player keeps its touches elsewhere
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        adContainer = new FrameLayout(context);
        // The box is 40% of the screen width at 16:9; for example, a 1080 px wide screen gives 432
        // x 243.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.4F);
        addView(adContainer, new LayoutParams(width, width * 9 / 16, Gravity.BOTTOM | Gravity.END));
        // Added after the container, so the arrow draws above the box; a tap calls the listener's
        // onFinish.
        addBackButton();
    }

    public void showAd() {
        requestOnce(POSITION, this::load);
    }

    private void load(List<AdListBean.ListBean> list) {
        // With no Activity behind the context, the list is dropped and the listener hears nothing.
        if (activity() == null) {
            return;
        }
        // A null list means the request failed or the response was unsuccessful.
        if (list == null) {
            noAd();
            return;
        }
        // The old provider is destroyed first, so only one provider fills adContainer.
        if (provider != null) {
            provider.destroy5();
        }
        provider = new PlayConnerAdProvider(activity());
        provider.setAdList(list);
        provider.setAeIdTimeValue(startTime);
        provider.start(POSITION, adContainer, new AdListenerHolder.AdCallback() {
            @Override
            public void onAdRequest(AdData data) {
                report(3, data, startTime, "");
            }

            @Override
            public void onAdError(AdData data, String error) {
                report(5, data, startTime, error);
            }

            @Override
            public void onAdShow(AdData data) {
                // bringToFront puts this overlay above the controller's other components.
                setVisibility(VISIBLE);
                bringToFront();
                report(7, data, startTime, "");
                if (adListener != null) {
                    adListener.onAdReady();
                }
            }

            @Override
            public void onAdClick(AdData data) {
                clicked(data);
            }

            @Override
            public void onAdClose(AdData data) {
                // Closing and disliking hide the box without calling onAdError.
                close();
            }

            @Override
            public void onDislike(AdData data) {
                close();
            }

            @Override
            public void onAllFailed(AdData data, String error) {
                // Reached when every slot of the position has failed.
                noAd();
            }
        });
    }

    private void close() {
        if (provider != null) {
            provider.destroy5();
            provider = null;
        }
        adContainer.removeAllViews();
        setVisibility(GONE);
    }

    /**
     * close runs first, so the listener sees the overlay already gone.
     */
    private void noAd() {
        close();
        if (adListener != null) {
            adListener.onAdError();
        }
    }

    public interface AdListener extends AdOverlayView.Listener {
        void onAdReady();

        void onAdError();
    }
}
