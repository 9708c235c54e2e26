/*
 * Thin wrapper over android.util.Log; e and loge do the same thing, both logging at error level.
 */
package com.renrania.scientificscoring.utils;

import android.util.Log;

public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void loge(String tag, String message) {
        Log.e(tag, message);
    }
}
