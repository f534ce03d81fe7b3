/*
 * Thin wrappers over android.util.Log; info, debug and print use the fixed tag LogUtils, and the
 * others take the caller's tag.
 */
package com.base.library.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // Concatenating with "" turns a null msg into the text "null", so the log call never gets
        // a null message.
        Log.d(tag, "" + msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void print(Object msg) {
        Log.v(TAG, "" + msg);
    }
}
