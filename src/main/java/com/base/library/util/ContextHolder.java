/*
 * Keeps one static Context that SpHelper and ToastUtils read; init must run before they are used,
 * or they get null.
 */
package com.base.library.util;

import android.content.Context;

/**
 * Holds the application context for the helpers that have none of their own.
 */
public class ContextHolder {
    static Context ApplicationContext;

    public static void init(Context context) {
        ApplicationContext = context;
    }

    public static Context getContext() {
        return ApplicationContext;
    }
}
