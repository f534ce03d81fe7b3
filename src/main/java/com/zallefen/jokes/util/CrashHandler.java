/*
 * init installs one shared instance as the process-wide default handler for uncaught exceptions,
 * and it must run with a context before any crash can be saved. Each crash is written to a new
 * file under files/crash, named crash-<millis>.log, and then the handler that was in place before
 * gets the exception.
 */
package com.zallefen.jokes.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Saves the stack trace of an uncaught exception to a file, then hands the exception on to the
 * handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Without this guard a second init would store this object as the handler to call on, and
        // uncaughtException would then call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(mContext.getFilesDir(), "crash");
        // The result is ignored; if the directory can't be made, the FileWriter fails and the
        // IOException branch logs it.
        dir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")))) {
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandler", "can't save the crash: " + e);
        }
        // Null when there was no earlier handler; the exception then stops here and gets no
        // further handling.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
