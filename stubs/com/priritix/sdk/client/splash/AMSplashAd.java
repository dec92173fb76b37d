package com.priritix.sdk.client.splash;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the AM ad SDK (cannot be had): a splash ad. showViewGroup puts a plain view into
 * the container, ticks down five seconds and closes; a click is reported, "skip" closes at once.
 */
public class AMSplashAd {

    private static final long SHOW_MS = 5000;

    private final String slotId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean closed;

    public AMSplashAd(String slotId) {
        this.slotId = slotId;
    }

    public void showViewGroup(ViewGroup container, AMSplashInteractionListener listener) {
        FrameLayout frame = PlainAdView.build(container.getContext(), slotId);
        frame.setOnClickListener(v -> listener.onAdClicked());
        PlainAdView.addCorner(frame, "跳过", v -> close(listener));
        container.removeAllViews();
        container.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        listener.onAdExposed();
        for (long left = SHOW_MS; left > 0; left -= 1000) {
            final long millis = left;
            handler.postDelayed(() -> listener.onAdTick(millis), SHOW_MS - left);
        }
        handler.postDelayed(() -> close(listener), SHOW_MS);
    }

    private void close(AMSplashInteractionListener listener) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onAdClosed();
    }
}
