package com.priritix.sdk.core.ad.platform.internal.adapter.common;

import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the impression and click tracking of the
 * mediation. It keeps an ad's state in its track record and writes the reports to the log; there
 * is no tracking server here.
 */
public class AdTracker {

    static final String EXPOSED = "exposed";
    static final String CLICKED = "clicked";

    public static void bindView(View view, Map<String, Object> trackRecord) {
        trackRecord.put("view", new WeakReference<>(view));
    }

    /** Marks the ad exposed (exposure true) or clicked (exposure false). */
    public static void updateState(Map<String, Object> trackRecord, boolean exposure, boolean state) {
        trackRecord.put(exposure ? EXPOSED : CLICKED, state);
    }

    public static void registerViews(String trackingKey, Map<String, Object> trackRecord, int sourceType, View view,
                                     View[] extraViews, WeakReference<View> viewRef, WeakReference<?> layoutRef) {
        Log.i("AM", "views " + trackingKey + " type " + sourceType + " extra views " + extraViews.length);
    }

    public static void setSlotInfo(String trackingKey, String sourceId, String slotId) {
        Log.i("AM", "slot " + trackingKey + " " + sourceId + " " + slotId);
    }

    public static void setExtraData(String trackingKey, byte[] data) {
        Log.i("AM", "extra " + trackingKey + " " + data.length + " bytes");
    }
}
