package com.jd.ad.sdk.nativead;

import android.view.View;

/**
 * Stand-in for the JD ad SDK (cannot be had): the events of a registered native ad.
 */
public interface JADNativeInteractionListener {
    void onExposure();

    void onClick(View view);

    void onClose(View view);
}
