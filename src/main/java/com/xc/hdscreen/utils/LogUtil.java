/*
 * Thin wrappers over android.util.Log that fall back to one app tag and print a null message as
 * the text null.
 */
package com.xc.hdscreen.utils;

import android.util.Log;

/**
 * Log helpers. debugLog formats only when arguments are given, so a message that merely contains
 * a '%' is printed as it is.
 */
public class LogUtil {
    /**
     * Tag used by debugLog and the one-argument e.
     */
    private static final String TAG = "hdscreen";

    public static void debugLog(String msg, Object... args) {
        // With args, a pattern that does not fit them makes String.format throw instead of
        // logging.
        Log.d(TAG, args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
