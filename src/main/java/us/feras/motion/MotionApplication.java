/*
 * Sets up Fabric with Crashlytics crash reporting once when the application process starts, after
 * the base Application setup has run.
 */
package us.feras.motion;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MotionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
    }
}
