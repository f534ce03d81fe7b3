package com.base.library.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.base.library.util.ContextHolder;

public class BaseApplication extends Application {

    /**
     * Stays null until onCreate runs.
     */
    private static BaseApplication mContext = null;

    static Handler mMainHandler = null;
    static Looper mMainLooper = null;
    static Thread mMainThread = null;
    /**
     * -1 marks an id that has not been cached yet.
     */
    static int mMainTheadId = -1;

    public static BaseApplication getApplication() {
        return mContext;
    }

    /**
     * Caches lazily; the Handler always targets the main looper, whichever thread calls this.
     * Named apart from the framework's own instance method getMainThreadHandler().
     */
    public static Handler getAppMainThreadHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(getMainThreadLooper());
        }
        return mMainHandler;
    }

    public static Looper getMainThreadLooper() {
        if (mMainLooper == null) {
            mMainLooper = Looper.getMainLooper();
        }
        return mMainLooper;
    }

    public static Thread getMainThread() {
        if (mMainThread == null) {
            mMainThread = Thread.currentThread();
        }
        return mMainThread;
    }

    /**
     * Caches the id of whichever thread calls this first.
     */
    public static int getMainThreadId() {
        if (mMainTheadId == -1) {
            mMainTheadId = android.os.Process.myTid();
        }
        return mMainTheadId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before ContextHolder.init so the static accessor is ready for code that init
        // triggers.
        mContext = this;
        ContextHolder.init(mContext);

        // Posts MainThreadInitializer to the main thread's queue, so it records the main thread
        // and onCreate does not wait for it.
        new Handler(getMainLooper()).post(new MainThreadInitializer(this));

    }
}
