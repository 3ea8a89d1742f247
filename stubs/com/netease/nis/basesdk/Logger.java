/* Stand-in for the base SDK's logger: writes onto android.util.Log. */
package com.netease.nis.basesdk;

import android.util.Log;

public class Logger {
    private static final String TAG = "NISSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
