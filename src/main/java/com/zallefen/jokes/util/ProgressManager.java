/*
 * Creates one IndicatorProgress on the first showDialog and reuses it. Both methods check
 * isShowing, so repeated calls neither stack dialogs nor dismiss twice. The context should be an
 * Activity, since a dialog needs a window to attach to.
 */
package com.zallefen.jokes.util;

import android.content.Context;

import com.zallefen.jokes.view.IndicatorProgress;

/**
 * The loading dialog shown while a request runs.
 */
public class ProgressManager {
    private final Context context;
    private IndicatorProgress progress;

    public ProgressManager(Context context) {
        this.context = context;
    }

    public void showDialog() {
        if (progress == null) {
            progress = new IndicatorProgress(context);
        }
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    public void dissMiss() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
