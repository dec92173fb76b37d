// Stand-in for MMKV (com.tencent.mmkv.MMKV): MMKV's native library cannot load on the JVM, so the
// default store keeps its values in the app's SharedPreferences file "mmkv.default", under the
// calls the app makes (initialize, defaultMMKV, encode, decodeString, remove).
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";

    private static final MMKV DEFAULT = new MMKV();
    private static volatile Context context;

    /** Opens the store of the given application; returns the store's folder as MMKV does. */
    public static String initialize(Context context) {
        MMKV.context = context.getApplicationContext();
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return DEFAULT;
    }

    /** The values of the application that initialized MMKV last. */
    private SharedPreferences preferences() {
        return context.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE);
    }

    public boolean encode(String key, String value) {
        return preferences().edit().putString(key, value).commit();
    }

    public String decodeString(String key) {
        return preferences().getString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void remove(String key) {
        preferences().edit().remove(key).commit();
    }
}
