/*
 * Shows short toasts with the context from ContextHolder.
 */
package com.base.library.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Callable from any thread: the toast is shown on the main thread.
     */
    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The reposted run calls show again, which now takes the main-thread branch.
                    show(msg);
                }
            });
        }
    }
}
