package com.priritix.sdk.core.ad.platform.internal.adapter.common;

import android.util.Log;

import com.priritix.sdk.core.ad.platform.internal.adapter.common.view.AdContainerLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): one event report of a network adapter (request,
 * click ...). send writes it to the log; there is no report server here.
 */
public class ClickReport {

    private final AdMeta meta;
    private final AdSlotConfig config;
    private final Map<String, Object> values = new HashMap<>();

    public enum Event {
        CLICK
    }

    public ClickReport(AdMeta meta, AdSlotConfig config) {
        this.meta = meta;
        this.config = config;
    }

    public ClickReport withType(int type) {
        values.put("type", type);
        return this;
    }

    public ClickReport withEvent(Event event, Map<String, Object> extras) {
        values.put("event", event.name());
        if (extras != null) {
            values.putAll(extras);
        }
        return this;
    }

    /**
     * Counts a click: true only for the first click on the ad (AdTracker.updateState marks it
     * clicked afterwards).
     */
    public boolean handleClick(AdSlotConfig slotConfig, AdContainerLayout container, long exposureTime,
                               Map<String, Object> trackRecord) {
        values.put("exposure_time", exposureTime);
        return trackRecord == null || !Boolean.TRUE.equals(trackRecord.get(AdTracker.CLICKED));
    }

    public void send() {
        Log.i("AM", "report " + (meta == null ? "" : meta.trackingKey) + " " + config.getSlotId() + " " + values);
    }
}
