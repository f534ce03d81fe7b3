/*
 * Reads and writes one private SharedPreferences file, using the context in ContextHolder, which
 * must be set first.
 */
package com.base.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences store; the type of the default picks how a value is read.
 */
public class SpHelper {
    private static final String NAME = "jokes_prefs";

    private static SharedPreferences getPreferences() {
        return ContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) {
        SharedPreferences sp = getPreferences();
        Object value;
        // Example: get("t", 0L) reads a long and get("k", "") reads a string. Only Long, Boolean
        // and String or null defaults are handled; any other type reaches the String cast.
        if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else {
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Only Long is stored natively. Every other value, Boolean included, is stored as its
        // String.valueOf text: true becomes "true" and null becomes "null".
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply returns at once and writes to disk later, while the new value is visible to reads
        // right away.
        editor.apply();
    }
}
