/*
 * Thin static wrappers over android.util.Log that choose a log level and, in the one-argument
 * forms, use the fixed tag AppLog.
 */
package app.util;

import android.util.Log;

/**
 * Log helpers over android.util.Log. The one-argument forms log under {@link #TAG}.
 */
public class AppLog {
    public static final String TAG = "AppLog";

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * print and logInfo behave the same way: both log at info level under TAG.
     */
    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Debug level under TAG, the same level as debug and logDebug use.
     */
    public static void printLine(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Warning level, the only wrapper that logs at warn.
     */
    public static void logNotice(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Logs at plain info level, because android.util.Log has no separate success level.
     */
    public static void logSuccess(String tag, String msg) {
        Log.i(tag, msg);
    }
}
