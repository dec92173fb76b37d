package com.priritix.sdk.client.core.ad.internal.mediation.base;

import android.util.Log;
import android.view.View;

import com.priritix.sdk.client.core.ad.internal.mediation.base.view.AdContainer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the impression and click tracking of the
 * mediation. It keeps an ad's state in its track data and writes the reports to the log; there
 * is no tracking server here.
 */
public class AdTracker {

    static final String EXPOSED = "exposed";
    static final String CLICKED = "clicked";

    /** Marks the ad exposed (exposure true) or clicked (exposure false). */
    public static void updateState(Map<String, Object> trackData, boolean exposure, boolean state) {
        trackData.put(exposure ? EXPOSED : CLICKED, state);
    }

    public static void attach(AdContainer container, Map<String, Object> trackData) {
        trackData.put("container", new WeakReference<>(container));
    }

    public static void registerExposure(String trackingId, Map<String, Object> trackData, int sourceType, AdContainer container,
                                        View[] clickViews, WeakReference<View> viewRef, Object extra) {
        Log.i("AM", "exposure " + trackingId + " type " + sourceType);
    }

    public static void reportImpression(String trackingId, List<String> trackers, Map<String, String> extras) {
        Log.i("AM", "impression " + trackingId + " " + trackers + " " + extras);
    }

    public static void reportCost(String trackingId, byte[] costs) {
        Log.i("AM", "cost " + trackingId + " " + costs.length + " bytes");
    }
}
