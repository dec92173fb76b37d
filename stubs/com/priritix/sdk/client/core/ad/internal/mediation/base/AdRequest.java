package com.priritix.sdk.client.core.ad.internal.mediation.base;

import android.content.Context;

import com.priritix.sdk.client.core.ad.internal.api.AdSize;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the AM ad SDK (cannot be had): one request of the mediation to a network adapter:
 * where and how large, who listens, and the cost figures reported on exposure.
 */
public class AdRequest {

    public final Context context;
    public final AdSize adSize;
    public final Object listener;
    public final String trackingId;
    public final CostInfo costInfo = new CostInfo();

    public AdRequest(Context context, AdSize adSize, Object listener, String trackingId) {
        this.context = context;
        this.adSize = adSize;
        this.listener = listener;
        this.trackingId = trackingId;
    }

    /** The cost figures of the request; toBytes gives null while there are none. */
    public static class CostInfo {
        public final JSONObject values = new JSONObject();

        public byte[] toBytes() {
            return values.length() == 0 ? null : values.toString().getBytes(StandardCharsets.UTF_8);
        }
    }
}
