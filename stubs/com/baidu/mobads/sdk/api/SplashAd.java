package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import standin.PlainAdView;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): a splash ad for one ad place. load answers on
 * the main looper (an empty ad place id gets onAdFailed). show puts a plain view into the
 * container; a click is reported, and it is dismissed on "skip" or after five seconds.
 */
public class SplashAd {

    private static final long SHOW_MS = 5000;

    private final String adPlaceId;
    private final SplashInteractionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean dismissed;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /** The stand-in serves every app id the same. */
    public void setAppSid(String appSid) {
    }

    public void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onAdFailed("ad place id is empty");
                return;
            }
            loaded = true;
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show(ViewGroup container) {
        if (!loaded) {
            listener.onAdFailed("ad not loaded");
            return;
        }
        loaded = false;
        FrameLayout frame = PlainAdView.build(container.getContext(), adPlaceId);
        frame.setOnClickListener(v -> listener.onAdClick());
        PlainAdView.addCorner(frame, "跳过", v -> dismiss());
        container.removeAllViews();
        container.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        listener.onAdPresent();
        handler.postDelayed(this::dismiss, SHOW_MS);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onAdDismissed();
    }
}
