package com.priritix.sdk.core.ad.platform.internal.adapter.common.view;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the AM ad SDK (cannot be had): logs when an ad container enters and leaves the
 * window.
 */
public class ContainerAttachListener implements View.OnAttachStateChangeListener {

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.d("AM", "container attached");
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.d("AM", "container detached");
    }
}
