/*
 * Runs the back camera through Camera2. onResume starts a background handler thread and opens the
 * camera once the TextureView surface exists, and onOpened builds one session that feeds both the
 * preview surface and a JPEG ImageReader of the same chosen size. takePicture sends one still
 * request to the reader. Each image then arrives on the background thread in saveFrame, which
 * writes it through FramesPersistenceManager and records it in the project through ProjectsDao.
 * projectId and createdProject are written on that thread and read on the UI thread, hence
 * volatile.
 */
package us.feras.motion.ui.camera;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.UUID;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.db.Project;
import us.feras.motion.db.ProjectsDao;
import us.feras.motion.ui.project.ProjectActivity;

/**
 * Shows the back camera's preview and takes JPEG frames into a project, a new stop-motion project
 * when none is given.
 */
public class Camera2BasicFragment extends Fragment {
    private static final String TAG = "Camera2BasicFragment";
    private static final String ARG_PROJECT_ID = "projectId";

    private TextureView textureView;
    private GridOverlay gridOverlay;
    private Size previewSize;
    private ImageReader imageReader;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private Context appContext;
    /**
     * Null until the first frame of a new project is saved; after that, later frames are appended
     * to the project created then.
     */
    private volatile String projectId;
    /**
     * Set only when saveFrame created the project, so onBackPressed knows to open it.
     */
    private volatile boolean createdProject;

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    public static Camera2BasicFragment newInstance(String projectId) {
        Camera2BasicFragment fragment = new Camera2BasicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROJECT_ID, projectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, so saveFrame can use it on the background
        // thread.
        appContext = getActivity().getApplicationContext();
        if (getArguments() != null) {
            // With no arguments, or with a null id, the first frame starts a new project.
            projectId = getArguments().getString(ARG_PROJECT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_camera2_basic, container, false);
        textureView = (TextureView) root.findViewById(R.id.texture);

        // The grid lies over the preview, in the same place.
        gridOverlay = new GridOverlay(getActivity(), textureView.getLayoutParams());
        // Index plus one places the overlay next in drawing order, so it is drawn above the
        // preview.
        root.addView(gridOverlay, root.indexOfChild(textureView) + 1);

        root.findViewById(R.id.picture).setOnClickListener(v -> takePicture());
        root.findViewById(R.id.grid).setOnClickListener(v -> {
            gridOverlay.showGrid(!gridOverlay.showGrid);
            gridOverlay.invalidate();
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        // Camera callbacks and image reads all run on this looper, off the UI thread.
        backgroundHandler = new Handler(backgroundThread.getLooper());

        // When coming back from a pause the surface already exists and no availability callback
        // would come, so the camera is opened directly.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Session and device are closed before the thread they post callbacks to; nulling them
        // makes takePicture and onConfigured treat the camera as gone.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // quitSafely lets messages already due, such as a pending saveFrame, finish before the
        // looper stops.
        backgroundThread.quitSafely();
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Takes the first camera that reports a back-facing lens, treating a null facing as
            // not back, and returns after it; if no camera matches, nothing is opened.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // One JPEG size sets both the preview buffer and the capture size, so saved frames
                // have the preview's shape.
                previewSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG));
                gridOverlay.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());

                // At most two images can be held at once, and saveFrame closes each after writing
                // it.
                imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.JPEG, 2);
                // The listener runs on backgroundHandler, so saveFrame does its disk and database
                // work off the UI thread.
                imageReader.setOnImageAvailableListener(reader -> saveFrame(reader.acquireNextImage()), backgroundHandler);

                manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        cameraDevice = camera;
                        createPreviewSession();
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        camera.close();
                        cameraDevice = null;
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        Log.e(TAG, "Camera error " + error);
                        onDisconnected(camera);
                    }
                }, backgroundHandler);
                return;
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Unable to open the camera", e);
        }
    }

    /**
     * The largest 16:9 size, or the largest size when the camera offers no 16:9 one.
     */
    private static Size chooseSize(Size[] sizes) {
        // Starts from the first size, so the array must not be empty. A candidate replaces the
        // chosen size when it is wide and the chosen one is not, or when both agree on wideness
        // and the candidate has more pixels. For 4000x3000, 1920x1080, 3840x2160: 1920x1080 wins
        // by being wide, then 3840x2160 wins by area.
        Size chosen = sizes[0];
        for (Size size : sizes) {
            boolean wide = isWide(size);
            if (wide != isWide(chosen) ? wide
                    : (long) size.getWidth() * size.getHeight() > (long) chosen.getWidth() * chosen.getHeight()) {
                chosen = size;
            }
        }
        return chosen;
    }

    private static boolean isWide(Size size) {
        // Exact 16:9 only: 1920x1080 gives 17280 on both sides, while 1920x1088 gives 17280
        // against 17408.
        return size.getWidth() * 9 == size.getHeight() * 16;
    }

    private void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);

            // The repeating preview request targets only the preview surface; the reader gets
            // images only from takePicture's still requests.
            CaptureRequest.Builder previewRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequest.addTarget(surface);

            // Both surfaces must be listed as outputs here, or a later request that targets the
            // reader is rejected.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // onPause may have closed the device while the session was being
                            // configured; then the session is not kept.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                session.setRepeatingRequest(previewRequest.build(), null, backgroundHandler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "Unable to start the preview", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "Unable to configure the camera session");
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Unable to start the preview", e);
        }
    }

    private void takePicture() {
        // Nothing to take before the session is configured.
        if (captureSession == null) {
            return;
        }
        try {
            // One still request per press; the picture reaches saveFrame through the reader's
            // listener.
            CaptureRequest.Builder captureRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureRequest.addTarget(imageReader.getSurface());
            captureSession.capture(captureRequest.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Unable to take a picture", e);
        }
    }

    /**
     * Stores the JPEG image as a new frame of the project. Without a project, the first frame
     * creates one, so a stored project always has a frame.
     */
    void saveFrame(Image image) {
        // A random UUID names the frame file and its entry in the project's frame list.
        String frameId = UUID.randomUUID().toString();
        ProjectsDao dao = new ProjectsDao(appContext);
        // A new project is built in memory only, and reaches the database after its first frame is
        // written below.
        Project project = projectId == null
                ? new Project("New Project", 5, Project.Format.LANDSCAPE, Project.Type.STOP_MOTION)
                : dao.getProject(projectId);

        // The image is closed right after writing so the reader, which holds at most two, can
        // deliver more.
        new FramesPersistenceManager(appContext).insertFrame(image, frameId, project.getId(), true);
        image.close();

        // The id goes at the end of the list, so frames keep the order they were captured in.
        project.getFrames().add(frameId);
        if (projectId == null) {
            // The first save inserts the whole project with its one frame; later saves replace
            // only the frame list.
            dao.addProject(project);
            projectId = project.getId();
            createdProject = true;
        } else {
            dao.updateFrames(projectId, project.getFrames());
        }
    }

    /**
     * Routes a hardware camera key to the same capture as the button.
     */
    public void onCameraKeyDown() {
        takePicture();
    }

    /**
     * A project made here opens in the project screen. A given project is reloaded by the screen
     * that started the camera.
     */
    public void onBackPressed() {
        if (createdProject) {
            Intent intent = new Intent(getActivity(), ProjectActivity.class);
            intent.putExtra(ProjectActivity.KEY_PROJECT_ID, projectId);
            startActivity(intent);
        }
    }
}
