package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

/**
 * Stand-in for the Pangle/CSJ ad SDK (cannot be had): the render and show events of a feed ad.
 */
public interface MediationExpressRenderListener {
    void onRenderSuccess(View view, float width, float height, boolean isExpress);

    void onRenderFail(View view, String msg, int code);

    void onAdShow();

    void onAdClick();
}
