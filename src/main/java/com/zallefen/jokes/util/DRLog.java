/*
 * Verbose logging through android.util.Log with the caller's tag.
 */
package com.zallefen.jokes.util;

import android.util.Log;

public class DRLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
