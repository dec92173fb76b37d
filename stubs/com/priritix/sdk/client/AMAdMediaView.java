package com.priritix.sdk.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AM ad SDK (cannot be had): the frame a native video ad plays in
 * (AMNativeAd.bindMediaAdToView fills it).
 */
public class AMAdMediaView extends FrameLayout {

    public AMAdMediaView(Context context) {
        super(context);
    }

    public AMAdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
