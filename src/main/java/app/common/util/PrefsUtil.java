package app.common.util;

import android.content.Context;

import app.util.SharedPrefsHelper;

/**
 * String settings of the ad layer (the cached user agent, the last system version), kept in the
 * "mgmi" preferences file.
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "mgmi";

    private PrefsUtil() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        return (String) new SharedPrefsHelper(context, PREFS_NAME).getValue(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        new SharedPrefsHelper(context, PREFS_NAME).putValue(key, value);
    }
}
