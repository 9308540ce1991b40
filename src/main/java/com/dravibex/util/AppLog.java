/*
 * Thin wrappers over Log.d; String.valueOf turns a null message into the text "null", so a null is
 * never passed on to Log.
 */
package com.dravibex.util;

import android.util.Log;

/**
 * Debug logging to android.util.Log.
 */
public class AppLog {

    private static final String TAG = "PatternLock";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logWithTag(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
