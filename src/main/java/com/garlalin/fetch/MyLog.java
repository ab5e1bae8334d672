/*
 * Passes each tag and message unchanged to android.util.Log at info, debug or error level.
 */
package com.garlalin.fetch;

import android.util.Log;

/**
 * The fetcher's log, on Android's log.
 */
public class MyLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
