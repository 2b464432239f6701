/*
 * Stand-in for Fabric, the crash-reporting service's start-up entry, which no registry serves: a
 * plain stand-in that only logs the kits that the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
