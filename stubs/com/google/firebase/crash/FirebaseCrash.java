/*
 * Stand-in for Firebase crash reporting, which no registry serves: a plain stand-in that writes
 * what the app reports to android.util.Log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void logcat(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported exception", throwable);
    }
}
