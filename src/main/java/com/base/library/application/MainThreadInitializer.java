/*
 * Runs from the main looper's queue after BaseApplication.onCreate posts it, and fills
 * BaseApplication's cached looper, handler, thread and thread id with main-thread values.
 */
package com.base.library.application;

import android.os.Handler;

class MainThreadInitializer implements Runnable {
    final BaseApplication application;

    MainThreadInitializer(BaseApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        BaseApplication.mMainLooper = application.getMainLooper();
        BaseApplication.mMainHandler = new Handler(BaseApplication.mMainLooper);
        // Correct only because run executes on the main thread.
        BaseApplication.mMainThread = Thread.currentThread();
        BaseApplication.mMainTheadId = android.os.Process.myTid();
    }
}
