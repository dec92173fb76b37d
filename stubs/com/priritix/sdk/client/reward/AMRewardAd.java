package com.priritix.sdk.client.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.priritix.sdk.client.AMDownloadConfirmListener;

import java.util.HashMap;
import java.util.Map;
import standin.PlainAdView;

/**
 * Stand-in for the AM ad SDK (cannot be had): a reward video. show lays a plain full-screen view
 * over the activity; after a short play on the main looper the video completes and the reward
 * is granted. Its close button closes it.
 */
public class AMRewardAd {

    private static final long PLAY_MS = 3000;

    private final String slotId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AMRewardAd(String slotId) {
        this.slotId = slotId;
    }

    /** The stand-in ads download nothing, so the listener is never asked. */
    public void setDownloadConfirmListener(AMDownloadConfirmListener listener) {
    }

    public void show(Activity activity, AMRewardInteractionListener listener) {
        FrameLayout frame = PlainAdView.build(activity, slotId);
        frame.setOnClickListener(v -> listener.onAdClicked());
        PlainAdView.addCorner(frame, "×", v -> {
            handler.removeCallbacksAndMessages(null);
            PlainAdView.remove(frame);
            listener.onAdClosed();
        });
        PlainAdView.cover(activity, frame);
        listener.onAdExposed();
        handler.postDelayed(() -> {
            listener.onVideoComplete();
            Map<String, Object> extra = new HashMap<>();
            extra.put("slotId", slotId);
            listener.onReward(extra);
        }, PLAY_MS);
    }
}
