/*
 * Drives ProjectActivity under Robolectric on a phone-sized screen: each test stores a project
 * through TestFrames and ProjectsDao or passes picture paths, opens the activity with an intent,
 * then acts through dispatched touches, clicks, seek bar listeners, menu items and activity
 * results, and checks views and the database. The helpers share the controller and activity
 * fields, so start or open must run before any helper that reads views. idle drains the main
 * looper so posted work lands before assertions. After each test the frames of every stored
 * project are deleted.
 */
package us.feras.motion.ui.project;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sangcomz.fishbun.define.Define;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.TestFrames;
import us.feras.motion.db.Project;
import us.feras.motion.db.ProjectsDao;
import us.feras.motion.ui.CheckableImageView;
import us.feras.motion.ui.camera.CameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's 720 x 1280 screen
public class ProjectActivityTest {
    /**
     * The application context, shared by the DAO, the frame helpers and the intents the tests
     * build.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same project database through the same application context as the
     * activity, so tests see what the activity stored.
     */
    private final ProjectsDao dao = new ProjectsDao(context);
    /**
     * Set by start; recreate hands back a new activity, which the recreate test stores in
     * activity.
     */
    private ActivityController<ProjectActivity> controller;
    private ProjectActivity activity;

    @Before
    public void setUp() {
        // AsyncTask background work then runs at once on the calling thread, so the work an idle
        // drains is already queued when idle runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void removeFrames() {
        // Column 0 of each row is the project id, as getProject(projects.getString(0)) in the
        // first test also relies on; try-with-resources closes the cursor even if a delete throws.
        try (Cursor projects = dao.getProjects()) {
            while (projects.moveToNext()) {
                new FramesPersistenceManager(context).deleteProject(projects.getString(0));
            }
        }
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible; idle then
        // delivers the work that was posted while loading.
        controller = Robolectric.buildActivity(ProjectActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // Both the seek bar and the music tool button must be laid out on screen, so the layout
        // fits the configured 360 by 640 dp screen.
        assertTrue(shows(R.id.video_time) && shows(R.id.music_edit));
    }

    /** Whether some of the view is on the laid-out screen, not clipped away by its parents. */
    private boolean shows(int id) {
        // getGlobalVisibleRect returns false when the view is wholly clipped by its parents or has
        // no visible area.
        return activity.findViewById(id).getGlobalVisibleRect(new Rect());
    }

    /** A finger's tap: down then up, through the window, a quarter of the way into the view. */
    private void tap(int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a view at window position (0, 100) that is 720 by 405 pixels, the touch lands at x =
        // 180, y = 201.25.
        float x = at[0] + view.getWidth() / 4f, y = at[1] + view.getHeight() / 4f;
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, well under the long-press timeout; View posts
        // its click on ACTION_UP, which is why idle follows.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private Project open(Project.Type type, int frames) {
        // Returns the stored project so tests can compare its id and frame list with what the
        // activity later saves.
        Project project = TestFrames.storeProject(context, type, frames);
        start(new Intent(context, ProjectActivity.class).putExtra(ProjectActivity.KEY_PROJECT_ID, project.getId()));
        return project;
    }

    private void idle() {
        // In paused looper mode, this runs every task that is due on the main looper now.
        shadowOf(activity.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean largeImageShows(int color) {
        // Samples the pixel at (350, 197) of the bitmap the large image shows and compares it with
        // the color through TestFrames.near.
        BitmapDrawable shown = (BitmapDrawable) ((CheckableImageView) activity.findViewById(R.id.large_image)).getDrawable();
        return TestFrames.near(shown.getBitmap().getPixel(350, 197), color);
    }

    private Project stored(Project project) {
        // The read happens between pause and resume, so it sees the database after the activity
        // has gone through its pause handling.
        controller.pause();
        Project read = dao.getProject(project.getId());
        controller.resume();
        return read;
    }

    @Test
    public void picturesMakeNewFlipbookOfUpright16by9Frames() throws Exception {
        // 800 by 600 is 4:3; made 16:9 at its full width it becomes 800 by 450, the 450 checked
        // below, while 1280 by 720 already is 16:9 and keeps height 720.
        File photo = TestFrames.writeJpeg(new File(context.getCacheDir(), "photo.jpg"), 800, 600, Color.RED, Color.RED);
        File wide = TestFrames.writeJpeg(new File(context.getCacheDir(), "wide.jpg"), 1280, 720, Color.BLUE, Color.BLUE);
        // The middle path names a file that is never written; the project ends with two frames, so
        // it is skipped.
        start(new Intent(context, ProjectActivity.class).putStringArrayListExtra(ProjectActivity.IMAGES_PATH,
                new ArrayList<>(Arrays.asList(photo.getPath(), new File(context.getCacheDir(), "gone.jpg").getPath(), wide.getPath()))));

        Project project;
        try (Cursor projects = dao.getProjects()) {
            // The activity created exactly one project, as the count check at the end confirms, so
            // the first row is it.
            projects.moveToFirst();
            project = dao.getProject(projects.getString(0));
        }
        assertEquals("New Project", project.getName());
        assertEquals(Project.Type.FLIPBOOK, project.getType());
        assertEquals(5, project.getFps());
        assertEquals(2, project.getFrames().size());
        FramesPersistenceManager frames = new FramesPersistenceManager(context);
        // Both the high-resolution and the low-resolution copy of each frame must have these
        // heights.
        for (boolean highRes : new boolean[]{true, false}) {
            assertEquals(450, frames.getFrame(project.getFrames().get(0), project.getId(), highRes).getHeight());
            assertEquals(720, frames.getFrame(project.getFrames().get(1), project.getId(), highRes).getHeight());
        }
        // end_time shows the frame count, so two pictures read "2".
        assertEquals("2", text(R.id.end_time));
        assertTrue(largeImageShows(Color.RED));

        // Rebuilt, as after a process restore: the same project, with one tools panel.
        activity = controller.recreate().get();
        idle();
        // A single fragment shows the restored activity did not add a second tools panel.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("2", text(R.id.end_time));
        try (Cursor projects = dao.getProjects()) {
            // Recreating must not store the pictures as another project.
            assertEquals(1, projects.getCount());
        }
    }

    @Test
    public void tapPlaysAndPausesAndSeekBarSeeks() throws Exception {
        open(Project.Type.STOP_MOTION, 4);
        assertTrue(largeImageShows(TestFrames.COLORS[0]));
        CheckableImageView image = activity.findViewById(R.id.large_image);
        // The manifest must lock this activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                context.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);

        tap(R.id.large_image);
        // While playing, the image is checked and the play icon is hidden.
        assertTrue(image.isChecked());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.playIcon).getVisibility());
        // Polls up to 100 times, 20 ms apart, about 2 seconds, until playback moves past the first
        // frame; start_time is 1-based, so frame index 1 reads "2".
        for (int wait = 0; wait < 100 && text(R.id.start_time).equals("1"); wait++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("2", text(R.id.start_time));
        assertTrue(largeImageShows(TestFrames.COLORS[1]));

        tap(R.id.large_image);
        assertFalse(image.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playIcon).getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.video_time);
        // For 4 frames the seek bar runs over indices 0 to 3.
        assertEquals(3, seekBar.getMax());
        // Calls the listener directly as a user drag (fromUser true) to index 3, which the
        // activity shows as "4" with the fourth color.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3, true);
        idle();
        assertEquals("4", text(R.id.start_time));
        assertTrue(largeImageShows(TestFrames.COLORS[3]));
    }

    @Test
    public void speedToolSetsFpsAndDoneReturnsToTools() {
        Project project = open(Project.Type.STOP_MOTION, 2);
        activity.findViewById(R.id.speed_edit).performClick();
        idle();
        assertTrue(shows(R.id.speed_seek_bar));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        SeekBar speed = activity.findViewById(R.id.speed_seek_bar);
        // Progress is fps minus 1, so 4 stands for the 5 fps the project starts with.
        assertEquals(4, speed.getProgress());
        speed.setProgress(11);
        // setProgress does not call onStopTrackingTouch, so it is called here; the new fps is
        // shown and stored only at that point: progress 11 gives 12.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals("12 Frames per second.", text(R.id.frame_speed_label));
        assertEquals(12, stored(project).getFps());

        // The done item swaps the speed tool back for the tools fragment, restores the title and
        // clears the up arrow.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProjectToolsFragment);
        assertEquals("Motion", activity.getTitle().toString());
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Clicks add music, takes the chooser the activity started and answers it with RESULT_OK and
     * the file's URI as data.
     */
    private void pickMusic(File file) {
        activity.findViewById(R.id.add_music_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, ProjectActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void musicToolSetsAndRemovesSoundThatPlaysAlong() {
        Project project = open(Project.Type.STOP_MOTION, 3);
        String song = new File(context.getCacheDir(), "song.mp3").getPath();
        String wave = new File(context.getCacheDir(), "sound.wav").getPath();
        // Metadata the shadow retriever reports for each path: the song is audio/mpeg with a
        // title, artist and album, the other file audio/wav.
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(wave, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/wav");
        List<DataSource> played = new ArrayList<>();
        // Records every source set on a MediaPlayer and gives each one a 1000 ms duration with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });

        activity.findViewById(R.id.music_edit).performClick();
        idle();
        assertTrue(shows(R.id.add_music_button));
        // The audio/wav file is not taken: the label keeps its empty text and no sound is stored.
        pickMusic(new File(wave));
        assertEquals("No Music Selected", text(R.id.song_name));
        assertNull(stored(project).getSound());

        pickMusic(new File(song));
        assertEquals("Song", text(R.id.song_name));
        assertEquals("Artist - Album", text(R.id.album_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_music_button).getVisibility());
        assertEquals(song, stored(project).getSound());

        // Back leaves the music tool; the tap then starts playback, which must set the song as the
        // only player source.
        activity.onBackPressed();
        idle();
        tap(R.id.large_image);
        assertEquals(Arrays.asList(DataSource.toDataSource(context, Uri.fromFile(new File(song)))), played);

        activity.findViewById(R.id.music_edit).performClick();
        idle();
        activity.findViewById(R.id.remove_music_button).performClick();
        assertEquals("No Music Selected", text(R.id.song_name));
        assertNull(stored(project).getSound());
    }

    @Test
    public void editorReordersAndDeletesButKeepsLastFrame() {
        Project project = open(Project.Type.STOP_MOTION, 3);
        List<String> frames = new ArrayList<>(project.getFrames());
        activity.findViewById(R.id.editor).performClick();
        idle();
        assertEquals("Edit Photo", activity.getTitle().toString());

        assertTrue(shows(R.id.frames_edit_list));
        RecyclerView list = activity.findViewById(R.id.frames_edit_list);
        // ItemTouchHelper attaches itself as the list's first item decoration; its private
        // mCallback is read by reflection so a drag can be simulated with onMove.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // Moving position 0 to 2 turns [f0, f1, f2] into [f1, f2, f0], as the next check asserts.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals(Arrays.asList(frames.get(1), frames.get(2), frames.get(0)), stored(project).getFrames());

        // Selects position 1, which now holds f2; three deletes on three frames leave only f1, so
        // the last frame is never removed.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.frame_delete).performClick();
        }
        assertEquals(Arrays.asList(frames.get(1)), stored(project).getFrames());

        activity.onBackPressed();
        idle();
        assertEquals("1", text(R.id.end_time));
        // With one frame, the seek bar's maximum index is 0.
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.video_time)).getMax());
    }

    @Test
    public void addFramesOpensCameraForStopMotionAndReloadsOnReturn() {
        Project project = open(Project.Type.STOP_MOTION, 2);
        activity.findViewById(R.id.frame_edit).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Stop-motion projects add frames through CameraActivity, which is given the project id.
        assertEquals(project.getId(), camera.intent.getStringExtra(ProjectActivity.KEY_PROJECT_ID));

        List<String> frames = new ArrayList<>(project.getFrames());
        // Appends a copy of the first frame id, as if the camera had taken one; even a cancelled
        // result makes the activity reload to three frames without adding another fragment.
        frames.add(project.getFrames().get(0));
        dao.updateFrames(project.getId(), frames);
        shadowOf(activity).receiveResult(camera.intent, ProjectActivity.RESULT_CANCELED, null);
        idle();
        assertEquals("3", text(R.id.end_time));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void addFramesPicksPicturesForFlipbook() throws Exception {
        Project project = open(Project.Type.FLIPBOOK, 2);
        activity.findViewById(R.id.frame_edit).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Flipbook projects add frames through the picture picker, started with its album request
        // code.
        assertEquals(Define.ALBUM_REQUEST_CODE, picker.requestCode);

        File picture = TestFrames.writeJpeg(new File(context.getCacheDir(), "more.jpg"), 1280, 720, Color.BLUE, Color.BLUE);
        // The picker's answer carries the picked paths under Define.INTENT_PATH; one picture takes
        // the project from 2 frames to 3.
        shadowOf(activity).receiveResult(picker.intent, ProjectActivity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Define.INTENT_PATH, new ArrayList<>(Arrays.asList(picture.getPath()))));
        idle();
        assertEquals(3, dao.getProject(project.getId()).getFrames().size());
        assertEquals("3", text(R.id.end_time));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
