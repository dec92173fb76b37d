package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.comm.util.AdError;
import standin.PlainAdView;

/**
 * Stand-in for the GDT ad SDK (cannot be had): a full-screen interstitial for one slot.
 * loadFullScreenAD answers on the main looper (an empty slot id gets onNoAD). showFullScreenAD
 * lays a plain full-screen view over the activity; a click of it is reported, its close button
 * closes it.
 */
public class UnifiedInterstitialAD extends LiteAbstractAD {

    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Context context, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadFullScreenAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "slot id is empty"));
                return;
            }
            ecpm = PlainAdView.ecpm(posId);
            valid = true;
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public void showFullScreenAD(Activity activity) {
        if (!valid) {
            listener.onNoAD(new AdError(4014, "ad not loaded"));
            return;
        }
        valid = false;
        PlainAdView.playOver(activity, posId, listener::onADClicked, null, listener::onADClosed, null);
        listener.onADOpened();
        listener.onADExposure();
    }
}
