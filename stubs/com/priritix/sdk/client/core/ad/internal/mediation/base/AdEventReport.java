package com.priritix.sdk.client.core.ad.internal.mediation.base;

import android.util.Log;

import com.priritix.sdk.client.core.ad.internal.mediation.base.view.AdContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): one event report of a network adapter (request,
 * click, close ...). send writes it to the log; there is no report server here.
 */
public class AdEventReport {

    private final AdRequest request;
    private final AdSlotConfig slotConfig;
    private final Map<String, Object> values = new HashMap<>();

    public AdEventReport(AdRequest request, AdSlotConfig slotConfig) {
        this.request = request;
        this.slotConfig = slotConfig;
    }

    /** The keys of put. */
    public static class Key {
        public static final String EXTRA = "extra";
        public static final String EVENT = "event";
    }

    public AdEventReport setEvent(int event) {
        values.put(Key.EVENT, event);
        return this;
    }

    public AdEventReport put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * Counts a click: true only for the first click on the ad (AdTracker.updateState marks it
     * clicked afterwards).
     */
    public boolean checkClick(AdSlotConfig config, AdContainer container, long lastExposureTime, Map<String, Object> trackData) {
        values.put(Key.EVENT, 3);
        values.put("exposure_time", lastExposureTime);
        return trackData == null || !Boolean.TRUE.equals(trackData.get(AdTracker.CLICKED));
    }

    public void send() {
        Log.i("AM", "report " + (request == null ? "" : request.trackingId) + " "
                + slotConfig.params.optString(AdSlotConfig.ConfigKey.SLOT_ID) + " " + values);
    }
}
