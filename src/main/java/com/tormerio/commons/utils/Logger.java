/*
 * Thin wrappers over android.util.Log. log and logWithTag take the caller's tag and log at info
 * and debug level; debug, info and isDebugging always use the fixed TAG.
 */
package com.tormerio.commons.utils;

import android.util.Log;

/** The app's logger; every call hands on to android.util.Log. */
public class Logger {
    private static final String TAG = "Carpenter";

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static boolean isDebugging() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }
}
