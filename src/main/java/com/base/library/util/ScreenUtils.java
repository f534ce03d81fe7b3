/*
 * Screen size and density lookups: some read the system-wide display metrics with no Context,
 * others go through a given Context's resources or window manager.
 */
package com.base.library.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    public static DisplayMetrics getSystemDisplayMetrics() {
        // Needs no Context, so it can be called before any Activity exists.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        return getSystemDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return getSystemDisplayMetrics().widthPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm; // 屏幕大小
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            dm = new DisplayMetrics();
            // getRealMetrics counts the whole display, including areas taken by system bars.
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        } else {
            // Below API 17 getRealMetrics is unavailable, so the system metrics are used instead.
            dm = getSystemDisplayMetrics();
        }
        return dm;
    }

    /**
     * 获取屏幕密度
     */
    public static float getScreenDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }
}
