package com.priritix.sdk.core.ad.platform.internal.adapter.common;

import android.content.Context;

import com.priritix.sdk.core.ad.platform.internal.api.AdSize;
import com.priritix.sdk.core.ad.platform.internal.api.video.VideoOptions;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the AM ad SDK (cannot be had): one request of the mediation to a network adapter:
 * where and how large, how videos play, its tracking key and the extra data reported with it.
 */
public class AdMeta {

    public final Context context;
    public final AdSize adSize;
    public final VideoOptions videoOptions;
    public final String trackingKey;
    public final ExtraData extraData = new ExtraData();

    public AdMeta(Context context, AdSize adSize, VideoOptions videoOptions, String trackingKey) {
        this.context = context;
        this.adSize = adSize;
        this.videoOptions = videoOptions;
        this.trackingKey = trackingKey;
    }

    /** The extra data of the request; toBytes gives null while there is none. */
    public static class ExtraData {
        public final JSONObject values = new JSONObject();

        public byte[] toBytes() {
            return values.length() == 0 ? null : values.toString().getBytes(StandardCharsets.UTF_8);
        }
    }
}
