package com.priritix.sdk.client.core.ad.internal.mediation.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the configuration of one slot of a network (its
 * parameters, and the trackers told about its impressions).
 */
public class AdSlotConfig {

    public final Params params;

    public AdSlotConfig(Params params) {
        this.params = params;
    }

    /** The keys of params. */
    public static class ConfigKey {
        public static final String APP_ID = "app_id";
        public static final String SLOT_ID = "slot_id";
        public static final String SLOT_FILL = "slot_fill";
    }

    /** The slot parameters; a missing key reads as an empty string. */
    public static class Params extends JSONObject {
        @Override
        public String getString(String name) {
            return optString(name, "");
        }
    }

    /** The impression tracker URLs (params "trackers"). */
    public List<String> getTrackers() {
        List<String> trackers = new ArrayList<>();
        JSONArray array = params.optJSONArray("trackers");
        for (int i = 0; array != null && i < array.length(); i++) {
            trackers.add(array.optString(i));
        }
        return trackers;
    }

    /** The extra values sent with each tracker (params "tracker_extras"). */
    public Map<String, String> getTrackerExtras() {
        Map<String, String> extras = new HashMap<>();
        JSONObject object = params.optJSONObject("tracker_extras");
        if (object != null) {
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                extras.put(key, object.optString(key));
            }
        }
        return extras;
    }
}
