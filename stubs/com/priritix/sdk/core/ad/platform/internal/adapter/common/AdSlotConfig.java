package com.priritix.sdk.core.ad.platform.internal.adapter.common;

import android.os.Bundle;

/**
 * Stand-in for the AM ad SDK (cannot be had): the configuration of one slot of a network (its
 * parameters and where it comes from).
 */
public class AdSlotConfig {

    public final Bundle params;

    public AdSlotConfig(Bundle params) {
        this.params = params;
    }

    /** The keys of params. */
    public static class Keys {
        public static final String APP_ID = "app_id";
        public static final String SLOT_ID = "slot_id";
        public static final String SOURCE_ID = "source_id";
        public static final String FULL_CLICKABLE = "full_clickable";
    }

    public String getSourceId() {
        return params.getString(Keys.SOURCE_ID, "");
    }

    public String getSlotId() {
        return params.getString(Keys.SLOT_ID, "");
    }
}
