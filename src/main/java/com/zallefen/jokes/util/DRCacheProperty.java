/*
 * A single shared instance that stores and reads string values through SpHelper.
 */
package com.zallefen.jokes.util;

import android.content.Context;

import com.base.library.util.SpHelper;

/**
 * Device values kept between runs, in the app's preferences store.
 */
public class DRCacheProperty {
    private static final DRCacheProperty INSTANCE = new DRCacheProperty();

    public static DRCacheProperty getInstance() {
        return INSTANCE;
    }

    public String getPrefsVal(Context context, String key) {
        // A missing key gives "", the same as a stored empty string.
        return SpHelper.get(key, "");
    }

    public void storeVal(Context context, String key, String value) {
        // Stored with SpHelper.put's string branch, so a null value is saved as "null".
        SpHelper.put(key, value);
    }
}
