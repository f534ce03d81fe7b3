// Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent): it logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void openActivityDurationTrack(boolean open) {
        Log.i(TAG, "openActivityDurationTrack " + open);
    }

    public static void setAutoLocation(boolean auto) {
        Log.i(TAG, "setAutoLocation " + auto);
    }

    public static void setSessionContinueMillis(long millis) {
        Log.i(TAG, "setSessionContinueMillis " + millis);
    }

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig " + context.getPackageName());
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    /**
     * Umeng pairs onPageStart with onPageEnd to time a page; this stub keeps no start time.
     */
    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }
}
