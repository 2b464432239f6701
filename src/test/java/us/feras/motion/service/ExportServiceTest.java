/*
 * Drives export end to end. A stored project is opened in ProjectActivity and its action_favorite
 * item is chosen. The started service intent is checked for the frame paths and then handled
 * directly, and the posted notification is read back. The song tests run the ffmpeg and ffprobe
 * command-line tools, so both must be on the PATH: one makes an input tone and the other measures
 * the written MP4.
 */
package us.feras.motion.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.TestFrames;
import us.feras.motion.db.Project;
import us.feras.motion.db.ProjectsDao;
import us.feras.motion.ui.project.ProjectActivity;

import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The export must leave its MP4 in this folder. If the folder was never made, listFiles
     * returns null and the test fails with a NullPointerException.
     */
    private final File videos = new File(Environment.getExternalStorageDirectory(), "StopFrame");

    /**
     * Chooses Export on the project's screen and runs the service with the intent it started.
     */
    private Notification export(Project project, String[] expectedImages) {
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(context, ProjectActivity.class).putExtra(ProjectActivity.KEY_PROJECT_ID, project.getId())).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));

        // Robolectric records started services instead of running them, so the intent is taken
        // from the application's record of started services.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertArrayEquals(expectedImages, intent.getStringArrayExtra(ExportService.EXTRA_IMAGES));
        // onHandleIntent is called on the test thread, so the export has finished before the
        // notification is read.
        Robolectric.buildService(ExportService.class, intent).create().get().onHandleIntent(intent);
        // Returns the notification last posted under id 3434, or null if none was posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3434);
    }

    private static String run(String... command) throws Exception {
        // Error output is merged into standard output, so the assertion message carries the tool's
        // complaint. All output is read before waitFor, so the process cannot stall on a full
        // pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                out.append(line).append('\n');
            }
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString().trim();
    }

    /**
     * Exports a project of frameCount frames at 5 fps with a song of songSeconds, and returns the
     * MP4's video stream (width, height, rate, frames) and the audio's length in seconds.
     */
    private String[] exportWithSong(int frameCount, double songSeconds) throws Exception {
        Project project = TestFrames.storeProject(context, Project.Type.STOP_MOTION, frameCount);
        File song = new File(context.getCacheDir(), "song.mp3");
        // Makes a tone songSeconds long from the lavfi sine source and writes it as an MP3 in the
        // cache folder.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + songSeconds, song.getPath());
        project.setSound(song.getPath());
        // Saved through the DAO so that the stored project, not just this object, carries the
        // sound.
        new ProjectsDao(context).updateProject(project);
        List<String> images = new ArrayList<>();
        for (String frame : project.getFrames()) {
            // Each expected path is the folder from getProjectDir(id, true), then the frame id and
            // .jpg, in frame order.
            images.add(new FramesPersistenceManager(context).getProjectDir(project.getId(), true) + "/" + frame + ".jpg");
        }

        Notification done = export(project, images.toArray(new String[0]));

        assertEquals("Video Created", done.extras.getString(Notification.EXTRA_TITLE));
        File[] written = videos.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, written.length);
        assertEquals(Uri.fromFile(written[0]), shadowOf(done.contentIntent).getSavedIntent().getData());
        // The first probe prints the video stream as width,height,rate,frames in CSV.
        // -count_frames makes ffprobe decode the stream, so nb_read_frames is the real count.
        return new String[]{run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=width,height,r_frame_rate,nb_read_frames", "-of", "csv=p=0", written[0].getPath()),
                run("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", written[0].getPath())};
    }

    @Test
    public void exportItemWritesMp4WithSongCutToVideo() throws Exception {
        String[] video = exportWithSong(3, 5);
        assertEquals("1280,720,5/1,3", video[0]);
        double seconds = Double.parseDouble(video[1]);
        // Three frames at 5 fps make 0.6 s of video, so the 5 s song must be cut to about that
        // length; the bounds leave slack on each side.
        assertTrue(seconds > 0.4 && seconds < 1.0);
    }

    @Test
    public void shortSongKeepsEveryFrame() throws Exception {
        String[] video = exportWithSong(4, 0.2);
        assertEquals("1280,720,5/1,4", video[0]);
        // Four frames at 5 fps make 0.8 s of video, and all four must survive a 0.2 s song. The
        // audio stream must still last over 0.6 s, which is longer than the song itself.
        assertTrue(Double.parseDouble(video[1]) > 0.6);
    }

    @Test
    public void missingFrameEndsInError() {
        Project project = TestFrames.storeProject(context, Project.Type.STOP_MOTION, 2);
        File dir = new FramesPersistenceManager(context).getProjectDir(project.getId(), true);
        String first = dir + "/" + project.getFrames().get(0) + ".jpg";
        String second = dir + "/" + project.getFrames().get(1) + ".jpg";
        // Only the second picture is deleted, but both paths are still expected in the service
        // intent.
        new File(second).delete();

        Notification done = export(project, new String[]{first, second});

        assertEquals("Error exporting video", done.extras.getString(Notification.EXTRA_TITLE));
    }
}
