package com.priritix.sdk.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priritix.sdk.client.feedlist.AMExpressAd;
import com.priritix.sdk.client.feedlist.AMExpressAdListener;
import com.priritix.sdk.client.feedlist.AMNativeAd;
import com.priritix.sdk.client.feedlist.AMNativeAdListener;
import com.priritix.sdk.client.reward.AMRewardAd;
import com.priritix.sdk.client.reward.AMRewardAdListener;
import com.priritix.sdk.client.splash.AMSplashAd;
import com.priritix.sdk.client.splash.AMSplashAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AM ad SDK (cannot be had): loads the ads of one request. Every load is
 * answered on the main looper with plain ads built from the slot id; a request with an empty
 * slot id gets the listener's onAdLoadFail.
 */
public class AMAdLoader {

    /** The error code of a request without a slot id. */
    private static final int NO_SLOT = 40001;

    private final AMAdLoadSlot slot;

    AMAdLoader(AMAdLoadSlot slot) {
        this.slot = slot;
    }

    public void loadNativeAd(Activity activity, AMNativeAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.slotId)) {
                listener.onAdLoadFail(new AMError(NO_SLOT));
                return;
            }
            List<AMNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new AMNativeAd(slot.slotId));
            }
            listener.onAdLoaded(ads);
        });
    }

    public void loadExpressAd(Activity activity, AMExpressAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.slotId)) {
                listener.onAdLoadFail(new AMError(NO_SLOT));
                return;
            }
            int width = slot.adSize == null ? 0 : slot.adSize.width;
            int height = slot.adSize == null ? 0 : slot.adSize.height;
            List<AMExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new AMExpressAd(activity, slot.slotId, width, height));
            }
            listener.onAdLoaded(ads);
        });
    }

    public void loadRewardAd(Activity activity, AMRewardAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.slotId)) {
                listener.onAdLoadFail(new AMError(NO_SLOT));
                return;
            }
            listener.onAdLoaded(Collections.singletonList(new AMRewardAd(slot.slotId)));
            listener.onAdVideoCached();
        });
    }

    public void loadSplashAd(Activity activity, AMSplashAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.slotId)) {
                listener.onAdLoadFail(new AMError(NO_SLOT));
                return;
            }
            listener.onAdLoaded(Collections.singletonList(new AMSplashAd(slot.slotId)));
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
