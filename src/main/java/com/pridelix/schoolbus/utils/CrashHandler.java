/*
 * A single instance installs itself through init as the default handler for uncaught exceptions
 * and keeps the handler it replaces. On each uncaught exception it first writes a log named by the
 * time to the millisecond, then passes the exception to the kept handler, if there is one. A
 * failure while writing is logged and swallowed, so the hand-on still happens.
 */
package com.pridelix.schoolbus.utils;

import android.util.Log;

import com.pridelix.schoolbus.common.Contant;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception with its stack to a file in Contant.CRASH_DIR, then hands it on
 * to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the first one's handler instead of handing on to itself.
        if (current == this) {
            return;
        }
        // Null when no default handler was set before; uncaughtException then only writes the log.
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving comes first because the kept handler may end the process.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        Date now = new Date();
        File dir = new File(Contant.CRASH_DIR);
        // The millisecond part keeps two crashes within one second in separate logs; the same Date
        // feeds both the name and the time line inside.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "cannot create " + dir);
                return;
            }
            // try-with-resources closes the writer even if printing fails, and the outer catch
            // logs a failed open as well as a failed write.
            try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
                writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
                writer.println("thread: " + thread.getName());
                ex.printStackTrace(writer);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot write " + file, e);
        }
    }
}
