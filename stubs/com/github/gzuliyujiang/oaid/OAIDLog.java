package com.github.gzuliyujiang.oaid;

import android.util.Log;

/**
 * Stand-in for the device identifier library's log (the library is not served here).
 */
public class OAIDLog {
    private static final String TAG = "OAID";

    /**
     * Always logs, whereas the library's logs only after OAIDLog.enable().
     */
    public static void print(Object log) {
        Log.d(TAG, String.valueOf(log));
    }

    public static void printError(Object log) {
        Log.e(TAG, String.valueOf(log));
    }
}
