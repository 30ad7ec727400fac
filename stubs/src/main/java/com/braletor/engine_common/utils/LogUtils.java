package com.braletor.engine_common.utils;

import android.util.Log;

/**
 * Stand-in for the engine's log helper (com.braletor.engine_common.utils.LogUtils): writes to
 * the Android log under the tag "LogUtils", the tag JKSdk also uses.
 */
public class LogUtils {

    public static final String TAG = "LogUtils";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
