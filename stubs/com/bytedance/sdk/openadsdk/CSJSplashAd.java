package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): a splash ad. showSplashView puts a plain
 * view into the container and reports the show on the main looper; a click is reported, and it
 * closes on "skip" or after five seconds.
 */
public class CSJSplashAd {

    /** Close types of onSplashAdClose. */
    private static final int CLOSE_SKIP = 1;
    private static final int CLOSE_COUNTDOWN = 2;
    /** The interaction type of a landing-page ad (4 would be an app download). */
    private static final int INTERACTION_BROWSER = 2;
    private static final long SHOW_MS = 5000;

    private final String codeId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private boolean closed;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(String codeId) {
        this.codeId = codeId;
    }

    public int getInteractionType() {
        return INTERACTION_BROWSER;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /** The stand-in ads download nothing, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showSplashView(ViewGroup container) {
        FrameLayout frame = PlainAdView.build(container.getContext(), codeId);
        frame.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSplashAdClick(this);
            }
        });
        PlainAdView.addCorner(frame, "跳过", v -> close(CLOSE_SKIP));
        container.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        handler.post(() -> {
            if (listener != null) {
                listener.onSplashAdShow(this);
            }
        });
        handler.postDelayed(() -> close(CLOSE_COUNTDOWN), SHOW_MS);
    }

    private void close(int type) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onSplashAdClose(this, type);
        }
    }
}
