package com.priritix.sdk.client.core.ad.internal.mediation.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AM ad SDK (cannot be had): the frame the mediation wraps an ad view in.
 */
public class AdContainer extends FrameLayout {

    public AdContainer(Context context) {
        super(context);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
