/*
 * Writes info-level log lines, under the caller's tag or the fixed default tag.
 */
package com.veltalia.client.util;

import android.util.Log;

public final class AppLogger {
    private static final String TAG = "lmgc";

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String message) {
        AppLogger.log(TAG, message);
    }
}
