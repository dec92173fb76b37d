package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.comm.util.AdError;
import standin.PlainAdView;

/**
 * Stand-in for the GDT ad SDK (cannot be had): a splash ad for one slot. fetchAdOnly answers on
 * the main looper (an empty slot id gets onNoAD). showAd puts a plain view into the container,
 * ticks down five seconds and dismisses itself; a click is reported, "skip" dismisses at once.
 */
public class SplashAD extends LiteAbstractAD {

    private static final long SHOW_MS = 5000;
    private static final long VALID_MS = 30 * 60 * 1000;

    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean dismissed;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "slot id is empty"));
                return;
            }
            ecpm = PlainAdView.ecpm(posId);
            valid = true;
            listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
        });
    }

    public void showAd(ViewGroup container) {
        if (!valid) {
            listener.onNoAD(new AdError(4014, "ad not loaded"));
            return;
        }
        valid = false;
        FrameLayout frame = PlainAdView.build(container.getContext(), posId);
        frame.setOnClickListener(v -> listener.onADClicked());
        PlainAdView.addCorner(frame, "跳过", v -> dismiss());
        container.removeAllViews();
        container.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        listener.onADPresent();
        listener.onADExposure();
        for (long left = SHOW_MS; left > 0; left -= 1000) {
            final long millis = left;
            handler.postDelayed(() -> listener.onADTick(millis), SHOW_MS - left);
        }
        handler.postDelayed(this::dismiss, SHOW_MS);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
