/*
 * Every load here is answered locally, with ads built from the slot id alone and no request to any
 * server, unlike the real SDK, which fetches its ads over the network; a negative slot id fails
 * like 0, since the check is posId <= 0.
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Kuaishou ad SDK (cannot be had): the loader. Every load is answered on the
 * main looper with plain ads built from the slot id; a request without a slot id (0) gets the
 * listener's onError.
 */
public class KsLoadManager {

    /** The error code of a request without a slot id. */
    private static final int NO_SLOT = 40003;

    KsLoadManager() {
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        post(() -> {
            if (scene.posId <= 0) {
                listener.onError(NO_SLOT, "slot id is empty");
                return;
            }
            List<KsNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, scene.adNum); i++) {
                ads.add(new KsNativeAd(scene.posId));
            }
            listener.onNativeAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        post(() -> {
            if (scene.posId <= 0) {
                listener.onError(NO_SLOT, "slot id is empty");
                return;
            }
            List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd(scene.posId));
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        post(() -> {
            if (scene.posId <= 0) {
                listener.onError(NO_SLOT, "slot id is empty");
                return;
            }
            List<KsFullScreenVideoAd> ads = Collections.singletonList(new KsFullScreenVideoAd(scene.posId));
            listener.onFullScreenVideoResult(ads);
            listener.onFullScreenVideoAdLoad(ads);
        });
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        post(() -> {
            if (scene.posId <= 0) {
                listener.onError(NO_SLOT, "slot id is empty");
                return;
            }
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene.posId));
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
