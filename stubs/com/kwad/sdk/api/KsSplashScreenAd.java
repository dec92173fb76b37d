package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): a splash ad. getView builds a plain view;
 * once it is on screen the show starts, a click is reported, and it ends on "skip" or after five
 * seconds.
 */
public class KsSplashScreenAd {

    private static final long SHOW_MS = 5000;

    private final long posId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ended;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    KsSplashScreenAd(long posId) {
        this.posId = posId;
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        FrameLayout frame = PlainAdView.build(context, posId);
        frame.setOnClickListener(v -> listener.onAdClicked());
        PlainAdView.addCorner(frame, "跳过", v -> {
            if (end()) {
                listener.onSkippedAd();
            }
        });
        PlainAdView.whenShown(frame, () -> {
            listener.onAdShowStart();
            handler.postDelayed(() -> {
                if (end()) {
                    listener.onAdShowEnd();
                }
            }, SHOW_MS);
        });
        return frame;
    }

    private boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
