package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkvideo.R;

/**
 * Reward gate before playback: the page shows it over the video, and a tap on its play button asks
 * for a reward ad (onAdClick). No ad provider is wired in here, so the request finds no ad; the
 * gate then opens with onAdDone and the video plays.
 */
public class VideoRewardAdView extends AdOverlayView {

    private AdListener adListener;
    private boolean requesting;
    private final Runnable noAdResult = this::onNoAd;

    public VideoRewardAdView(@NonNull Context context) {
        super(context);
        ImageView play = new ImageView(context);
        play.setImageResource(R.drawable.ic_av_play);
        int size = ConvertUtils.dp2px(56);
        addView(play, new LayoutParams(size, size, Gravity.CENTER));
        play.setOnClickListener(v -> requestAd());
        addBackButton();
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    private void requestAd() {
        if (requesting) {
            return;
        }
        requesting = true;
        if (adListener != null) {
            adListener.onAdClick();
        }
        post(noAdResult);
    }

    private void onNoAd() {
        requesting = false;
        setVisibility(GONE);
        if (adListener != null) {
            adListener.onAdDone();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            removeCallbacks(noAdResult);
            requesting = false;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onBackClicked() {
        if (adListener != null) {
            adListener.onFinish();
        }
    }

    public interface AdListener {
        void onAdClick();

        /** The reward was earned (or there was no ad to earn it with): playback may start. */
        void onAdDone();

        /** The ad could not be shown and playback stays held. */
        void onAdFallback();

        /** The user left the page from the gate. */
        void onFinish();
    }
}
