package com.priritix.sdk.core.ad.platform.internal.adapter.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AM ad SDK (cannot be had): the frame the mediation wraps an ad view in.
 */
public class AdContainerLayout extends FrameLayout {

    public AdContainerLayout(Context context) {
        super(context);
    }

    public AdContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
