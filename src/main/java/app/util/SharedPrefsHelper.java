package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, read and written by value type: the type of the value given to
 * putValue, or of the default given to getValue, picks the typed accessor.
 */
public class SharedPrefsHelper {

    private final SharedPreferences preferences;

    public SharedPrefsHelper(Context context, String name) {
        this.preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Stores {@code value} (Integer, Long, Float, Boolean, String; anything else as its string).
     */
    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The stored value of {@code key}, read as the type of {@code defaultValue}; the default when
     * the key is absent or was stored as another type.
     */
    public Object getValue(String key, Object defaultValue) {
        try {
            if (defaultValue instanceof Integer) {
                return preferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return preferences.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return preferences.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return preferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof String) {
                return preferences.getString(key, (String) defaultValue);
            }
            Object value = preferences.getAll().get(key);
            return value == null ? defaultValue : value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }
}
