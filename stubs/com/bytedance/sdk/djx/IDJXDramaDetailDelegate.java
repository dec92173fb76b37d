/*
 * Stand-in for the ByteDance short-drama SDK (DJX): called by the draw widget when the user taps a
 * drama, so the app opens its own detail screen.
 */
package com.bytedance.sdk.djx;

import android.content.Context;

import com.bytedance.sdk.djx.model.DJXDrama;

public interface IDJXDramaDetailDelegate {
    void onEnter(Context context, DJXDrama drama, int index);
}
