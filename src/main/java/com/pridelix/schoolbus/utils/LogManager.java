package com.pridelix.schoolbus.utils;

import android.util.Log;

import com.pridelix.schoolbus.version.VersionManager;

/**
 * App log: prints through android.util.Log only while the build's turnOnPrintLog() is on. A null
 * message prints as "null".
 */
public class LogManager {

    private static final String TAG = "SchoolBus";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (VersionManager.getSetting().turnOnPrintLog()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (VersionManager.getSetting().turnOnPrintLog()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
