/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry serves: a plain stand-in
 * that writes what the app reports to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
