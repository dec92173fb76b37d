// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.util.JsonArrayUtil): writes the
// position entries back into the stored JSON array form.
package com.kwad.devTools.util;

import com.kwad.devTools.model.PosIdEntry;

import org.json.JSONArray;

import java.util.List;

public final class JsonArrayUtil {
    private JsonArrayUtil() {
    }

    public static JSONArray toJsonArray(List<PosIdEntry> entries) {
        JSONArray array = new JSONArray();
        if (entries != null) {
            for (PosIdEntry entry : entries) {
                array.put(entry.toJson());
            }
        }
        return array;
    }
}
