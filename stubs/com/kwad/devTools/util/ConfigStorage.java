// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.util.ConfigStorage): the tool's
// stored settings, kept in the SharedPreferences file "ksad_dev_tools": the position entries as a
// JSON array, and the material and conversion type tables as JSON arrays of {"id","label"}.
// Nothing is stored until something writes it, so a fresh install reads "".
package com.kwad.devTools.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConfigStorage {
    private static final String PREFS = "ksad_dev_tools";
    private static final String KEY_ENTRIES = "pos_id_entries";
    private static final String KEY_MATERIAL_TYPES = "material_types";
    private static final String KEY_CONV_TYPES = "conv_types";

    private ConfigStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String loadEntries(Context context) {
        return prefs(context).getString(KEY_ENTRIES, "");
    }

    public static void saveEntries(Context context, String json) {
        prefs(context).edit().putString(KEY_ENTRIES, json).apply();
    }

    public static String getMaterialTypeStr(Context context) {
        return prefs(context).getString(KEY_MATERIAL_TYPES, "");
    }

    public static String getConvTypeStr(Context context) {
        return prefs(context).getString(KEY_CONV_TYPES, "");
    }
}
