/*
 * Hosts one Camera2BasicFragment in the container view, passes it an optional project id from the
 * launching intent, and forwards back presses and both volume keys to it. onCreate sets the
 * fragment field, either to a new fragment or to the one the fragment manager restored, and each
 * forward checks it for null first. The other lifecycle overrides only add breadcrumb logs, and
 * the window is made fullscreen each time it gains focus.
 */
package us.feras.motion.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import us.feras.motion.R;

public class CameraActivity extends Activity {
    /**
     * Request code for callers that start this activity for a result, as
     * AddFrameFragment.openCamera does.
     */
    public static final int REQ_CODE_DEFAULT = 1;

    private Camera2BasicFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Crashlytics.log("On Create");
        // Runs only on a fresh start. After recreation, the fragment manager restores the fragment
        // itself, and the field is pointed at that one.
        if (null == savedInstanceState) {
            Crashlytics.log("savedInstanceState is null");
            Bundle extras = getIntent().getExtras();
            String projectId = null;
            if (extras != null) {
                projectId = extras.getString("projectId");
            }

            // A missing extras bundle and a bundle without the key both leave projectId null, so
            // the no-argument factory is used.
            if (projectId != null) {
                fragment = Camera2BasicFragment.newInstance(projectId);
                Crashlytics.log("There's a projectID");
            }
            else {
                fragment = Camera2BasicFragment.newInstance();
                Crashlytics.log("There's no projectID");
            }

            getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        } else {
            fragment = (Camera2BasicFragment) getFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before the fragment is told.
        super.onBackPressed();
        if (fragment != null) {
            fragment.onBackPressed();
        }
        Crashlytics.log("On Back Pressed");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Both volume keys are consumed: each ACTION_DOWN event triggers the fragment's camera
        // action, and ACTION_UP returns true doing nothing, so the system volume does not change
        // while this activity receives the keys.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (fragment != null) {
                        fragment.onCameraKeyDown();
                    }
                }

                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (fragment != null) {
                        fragment.onCameraKeyDown();
                    }
                }

                result = true;
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Crashlytics.log("onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Crashlytics.log("onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Crashlytics.log("onDestroy");
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Only a focus gain adds the flag; losing focus leaves the window flags as they are.
        if (hasFocus) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
