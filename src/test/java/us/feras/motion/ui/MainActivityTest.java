/*
 * Runs MainActivity under Robolectric with storage permission granted before each test. The tests
 * check the permission request at start, list stored projects, and open, rename and delete them
 * from a long-press dialog. They also start projects from picked pictures or the camera, and react
 * to removed storage. Projects are stored through ProjectsDao before the activity starts, and rows
 * are read only after a forced layout. Steps that post work idle the main looper before asserting.
 */
package us.feras.motion.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sangcomz.fishbun.define.Define;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.db.Project;
import us.feras.motion.db.ProjectsDao;
import us.feras.motion.ui.camera.CameraActivity;
import us.feras.motion.ui.project.ProjectActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Without it, the launcher starts the permission screen, and that is not what the tests read. */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startAsksForStorageOnlyWithoutIt() {
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission());

        // The denial replaces the earlier grant for the second start, which must request exactly
        // this one permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }

    private Project storeProject(String name) {
        // The frame id f1 has no stored picture; these tests need only the database row.
        Project project = new Project(name, 5, Arrays.asList("f1"), Project.Format.LANDSCAPE, Project.Type.STOP_MOTION);
        new ProjectsDao(RuntimeEnvironment.getApplication()).addProject(project);
        return project;
    }

    private ListView projectsList(MainActivity activity) {
        ListView list = activity.findViewById(R.id.projects_list);
        // A ListView creates rows only during layout, so it is measured and laid out at 1000 by
        // 2000 before any child is read. Each row is then read as a TextView.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void startListsProjectsAndTapOpensOne() {
        Project first = storeProject("First");
        storeProject("Second");

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = projectsList(activity);
        // Rows must appear in the order the projects were stored: First, then Second.
        assertEquals(2, list.getChildCount());
        assertEquals("First", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Second", ((TextView) list.getChildAt(1)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getId(), started.getStringExtra(ProjectActivity.KEY_PROJECT_ID));
    }

    private AlertDialog longPressFirst(MainActivity activity) {
        ListView list = projectsList(activity);
        // The listener is called directly instead of through a touch. The looper is idled so that
        // work the press posted, such as showing the dialog, has run before the latest dialog is
        // read.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(activity.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressRenamesProject() {
        Project project = storeProject("Old name");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        longPressFirst(controller.get());
        // Rebuilt while the dialog shows, the screen closes it, and a long press opens a new one.
        MainActivity activity = controller.recreate().get();
        shadowOf(activity.getMainLooper()).idle();
        // After the rebuild, no fragment may remain under the project-dialog tag.
        assertNull(activity.getFragmentManager().findFragmentByTag("project-dialog"));

        AlertDialog dialog = longPressFirst(activity);
        // The new name goes into the first EditText found in the dialog's view tree, and the
        // positive button saves it.
        findEditText(dialog.getWindow().getDecorView()).setText("New name");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals("New name", new ProjectsDao(activity).getProject(project.getId()).getName());
        // Both the stored row and the list row must show the new name, so the list has to be
        // refreshed after renaming.
        assertEquals("New name", ((TextView) projectsList(activity).getChildAt(0)).getText().toString());
    }

    /**
     * Depth-first search: returns the view itself if it is an EditText, otherwise the first match
     * among its children in order, or null if the tree holds none. A view that is not a ViewGroup
     * ends the loop at once.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void longPressDeletesProjectAndFrames() {
        Project project = storeProject("Doomed");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FramesPersistenceManager frames = new FramesPersistenceManager(activity);
        File high = frames.getProjectDir(project.getId(), true);
        // Both folders are fetched before the delete, so the checks below can show that neither
        // one is left.
        File low = frames.getProjectDir(project.getId(), false);

        // In this dialog, the negative button deletes the project.
        longPressFirst(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        assertNull(new ProjectsDao(activity).getProject(project.getId()));
        assertFalse(high.exists());
        assertFalse(low.exists());
        assertEquals(0, projectsList(activity).getChildCount());
    }

    @Test
    public void pickedPicturesStartFlipbookProject() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.add_gallery_frame).performClick();
        // The gallery button starts its picker for a result, and the intent is taken from
        // Robolectric's record of that call.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/pictures/a.jpg", "/pictures/b.jpg"));
        // The result intent carries two paths under Define.INTENT_PATH. The same list must reach
        // ProjectActivity under IMAGES_PATH.
        shadowOf(activity).receiveResult(picker, MainActivity.RESULT_OK, new Intent().putStringArrayListExtra(Define.INTENT_PATH, paths));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(paths, started.getStringArrayListExtra(ProjectActivity.IMAGES_PATH));
    }

    @Test
    public void grantedCameraPermissionOpensCameraWithoutProject() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.add_camera_frame).performClick();
        // Clicking the camera button first asks for a permission with request code 32.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestCode == 32);

        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer the request itself, so the test makes the grant and delivers
        // the result by hand with the same code.
        activity.onRequestPermissionsResult(32, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // The camera screen starts with no project id extra; CameraActivityTest shows that frames
        // saved this way make a new project.
        assertFalse(started.hasExtra(ProjectActivity.KEY_PROJECT_ID));
    }

    @Test
    public void removedStorageBringsLauncherBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Application app = (Application) controller.get().getApplicationContext();

        // ACTION_MEDIA_REMOVED must start MainActivity again, and the start is read from the
        // application.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///storage/sdcard")));
        shadowOf(controller.get().getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Once the activity is destroyed, a storage broadcast must start nothing.
        controller.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard")));
        shadowOf(controller.get().getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
