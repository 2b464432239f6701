/*
 * Tests CameraActivity and its Camera2BasicFragment under Robolectric, with a shadowed capture
 * session that only counts requests. The first test registers one back camera and recreates the
 * activity, then checks preview start, the grid toggle, captures, and the project built from saved
 * frames. The second passes an existing project id and checks that a frame is appended to that
 * project. Looper work is flushed with idleAll between steps.
 */
package us.feras.motion.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.TestFrames;
import us.feras.motion.db.Project;
import us.feras.motion.db.ProjectsDao;
import us.feras.motion.ui.project.ProjectActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the shadow here sends the two overridden session calls to the counters for every
 * test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.RecordingCaptureSession.class)
public class CameraActivityTest {
    /** The camera HAL's internal format behind ImageFormat.JPEG. */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The camera session stand-in, counting the preview and still requests it gets.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class RecordingCaptureSession extends ShadowCameraCaptureSessionImpl {
        /**
         * The counters are static, so the test can read them without a handle on the session. They
         * are volatile because the calls may arrive on a thread other than the test's.
         */
        static volatile int previews;
        static volatile int captures;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            previews++;
            // These camera2 calls return a capture sequence id, and a fixed 1 fills that role.
            return 1;
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            captures++;
            return 1;
        }
    }

    /**
     * A JPEG capture as the camera hands it over: the encoded bytes in one plane.
     */
    private static class JpegImage extends Image {
        /**
         * Each getPlanes call builds a new Plane, but all of them share this one ByteBuffer, so
         * reading it moves the position for later callers too.
         */
        private final ByteBuffer bytes;

        JpegImage(byte[] jpeg) {
            bytes = ByteBuffer.wrap(jpeg);
        }

        @Override public int getFormat() { return ImageFormat.JPEG; }
        /**
         * The size is fixed at 1280x720 whatever the wrapped bytes hold, which matches the
         * pictures these tests encode.
         */
        @Override public int getWidth() { return 1280; }
        @Override public int getHeight() { return 720; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                // Strides of 0 suit a compressed image, whose bytes are not laid out in pixel
                // rows.
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return bytes; }
            }};
        }
    }

    private static void idleAll() {
        // Three rounds go over every looper, because a task run on one looper can post to another
        // that was already idled in the same round. A chain longer than three hops would stay
        // queued.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void framesFromCameraMakeNewStopMotionProject() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Three JPEG output sizes for the fragment to choose from: two at 16:9 and one at 4:3.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(1600, 1200))
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(1280, 720))
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(640, 360)).build());
        // Registered as camera 0 before the activity is built.
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);

        // Recreated, as after its process was restored: the keys and Back still reach the fragment.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup().recreate();
        CameraActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                context.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        Camera2BasicFragment fragment = (Camera2BasicFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        TextureView preview = activity.findViewById(R.id.texture);
        SurfaceTexture surface = new SurfaceTexture(false);
        preview.setSurfaceTexture(surface);
        // Robolectric makes no real surface, so the test sets the texture and calls the listener
        // by hand at 1920x1080. One repeating request after idling means the preview started once.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1920, 1080);
        idleAll();
        assertEquals(1, RecordingCaptureSession.previews);

        // The overlay is taken as the second child of the preview's parent.
        GridOverlay grid = (GridOverlay) ((ViewGroup) preview.getParent()).getChildAt(1);
        activity.findViewById(R.id.grid).performClick();
        assertTrue(grid.showGrid);
        // An mRatioWidth of 1280 shows that the 1280x720 size, not 1600x1200 or 640x360, set the
        // grid's aspect.
        assertEquals(1280, (int) ReflectionHelpers.getField(grid, "mRatioWidth"));

        // One volume-up press, down then up, plus one click on the picture button must give
        // exactly two capture requests.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.findViewById(R.id.picture).performClick();
        idleAll();
        assertEquals(2, RecordingCaptureSession.captures);

        // Frames are saved by calling saveFrame with prepared images, not through the counted
        // captures.
        fragment.saveFrame(new JpegImage(TestFrames.jpeg(1280, 720, Color.RED, Color.RED)));
        fragment.saveFrame(new JpegImage(TestFrames.jpeg(1280, 720, Color.BLUE, Color.BLUE)));
        ProjectsDao dao = new ProjectsDao(context);
        Project project;
        // Two saves in a camera screen started without a project id must make exactly one project,
        // and column 0 of the cursor is used as its id.
        try (Cursor projects = dao.getProjects()) {
            assertEquals(1, projects.getCount());
            projects.moveToFirst();
            project = dao.getProject(projects.getString(0));
        }
        assertEquals(Project.Type.STOP_MOTION, project.getType());
        assertEquals(2, project.getFrames().size());
        FramesPersistenceManager frames = new FramesPersistenceManager(context);
        for (String frame : project.getFrames()) {
            // Each saved frame must exist as its id plus .jpg in both folders that getProjectDir
            // returns for true and false.
            assertTrue(new File(frames.getProjectDir(project.getId(), true), frame + ".jpg").exists());
            assertTrue(new File(frames.getProjectDir(project.getId(), false), frame + ".jpg").exists());
        }

        activity.onBackPressed();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(project.getId(), opened.getStringExtra(ProjectActivity.KEY_PROJECT_ID));
        // Drives the controller through pause, stop and destroy, so the teardown code runs inside
        // the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void framesFromCameraGoToGivenProject() {
        Project project = TestFrames.storeProject(context, Project.Type.STOP_MOTION, 1);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent(context, CameraActivity.class)
                .putExtra(ProjectActivity.KEY_PROJECT_ID, project.getId())).setup().get();
        Camera2BasicFragment fragment = (Camera2BasicFragment) activity.getFragmentManager().findFragmentById(R.id.container);

        fragment.saveFrame(new JpegImage(TestFrames.jpeg(1280, 720, Color.RED, Color.RED)));

        ProjectsDao dao = new ProjectsDao(context);
        // storeProject gave the project one frame, so a count of two means the saved frame was
        // appended. A single row in the cursor shows no new project was made.
        assertEquals(2, dao.getProject(project.getId()).getFrames().size());
        try (Cursor projects = dao.getProjects()) {
            assertEquals(1, projects.getCount());
        }
        activity.onBackPressed();
        // Unlike the first test, Back with a given project starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
