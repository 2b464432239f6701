/*
 * Robolectric tests of FramesPersistenceManager's files. A photo with an EXIF rotation is expected
 * to be stored upright and cropped to 16:9 in both the high- and low-resolution folders, a missing
 * photo must throw, and deleting a project must remove both folders.
 */
package us.feras.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FramesPersistenceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FramesPersistenceManager frames = new FramesPersistenceManager(context);

    @Test
    public void rotatedPhotoBecomesUpright16by9FrameInBothFolders() throws Exception {
        // Stored 800x600 with red on top; EXIF says turn it 90 degrees clockwise, which brings the
        // red half to the right.
        File photo = TestFrames.writeJpeg(new File(context.getCacheDir(), "photo.jpg"), 800, 600, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        frames.insertFrame(photo, "frame", "project");

        // Both folders must hold an image with the same size and content.
        for (boolean highRes : new boolean[]{true, false}) {
            Bitmap frame = BitmapFactory.decodeFile(new File(frames.getProjectDir("project", highRes), "frame.jpg").getPath());
            // After the turn the photo is 600x800; at 16:9 and 600 wide the height is 600*9/16 =
            // 337.5, stored as 338.
            assertEquals(600, frame.getWidth());
            assertEquals(338, frame.getHeight());
            // Row 169 is the middle of 338. x=100 lies in the left half, blue after the turn, and
            // x=500 in the right half, red.
            assertTrue(TestFrames.near(frame.getPixel(100, 169), Color.BLUE));
            assertTrue(TestFrames.near(frame.getPixel(500, 169), Color.RED));
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void missingPhotoThrows() throws Exception {
        frames.insertFrame(new File(context.getCacheDir(), "missing.jpg"), "frame", "project");
    }

    @Test
    public void deleteProjectRemovesBothFolders() {
        // 1280x720 is already 16:9; only the files' existence is checked here.
        frames.insertFrame(TestFrames.jpeg(1280, 720, Color.RED, Color.RED), "frame", "project");
        File high = frames.getProjectDir("project", true);
        File low = frames.getProjectDir("project", false);
        assertTrue(new File(high, "frame.jpg").exists());
        assertTrue(new File(low, "frame.jpg").exists());

        // The File objects from getProjectDir still name the paths after deletion, so exists() can
        // confirm both folders are gone.
        frames.deleteProject("project");
        assertFalse(high.exists());
        assertFalse(low.exists());
    }
}
