/*
 * Throttles taps with one timestamp shared by every caller in the process.
 */
package com.base.library.util;

public class ClickUtils {
    private static final long MIN_INTERVAL = 500;
    /**
     * Starts at 0, so the first call is never reported as fast.
     */
    private static long lastClickTime;

    /**
     * True when called again within MIN_INTERVAL milliseconds of the previous call.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        // Updated even on a fast call, so taps arriving every 400 ms all stay blocked.
        lastClickTime = now;
        return fast;
    }
}
