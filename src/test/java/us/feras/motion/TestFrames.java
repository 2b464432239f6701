/*
 * Builds test JPEGs by painting a bitmap in two flat colours and compressing it, and writes them
 * to files. It also stores whole projects through FramesPersistenceManager and ProjectsDao, so
 * tests start from real stored data. near() lets a test compare a decoded pixel with the colour it
 * painted, because JPEG compression shifts colours slightly.
 */
package us.feras.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import us.feras.motion.db.Project;
import us.feras.motion.db.ProjectsDao;

/**
 * Test pictures: JPEGs whose top half and bottom half have different colours, and stored projects
 * made of them.
 */
public class TestFrames {
    /**
     * storeProject indexes this array by frame number, so a stored project can have at most four
     * frames; a fifth throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    public static byte[] jpeg(int width, int height, int top, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(top);
        // The split falls at height / 2f, so an odd height such as 7 puts the line at 3.5, in the
        // middle of a pixel row.
        canvas.drawRect(0, 0, width, height / 2f, paint);
        paint.setColor(bottom);
        canvas.drawRect(0, height / 2f, width, height, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static File writeJpeg(File file, int width, int height, int top, int bottom) throws IOException {
        // The file must have a parent path, because getParentFile() is dereferenced. The result of
        // mkdirs() is ignored, so a failure only shows when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(width, height, top, bottom));
        }
        return file;
    }

    /**
     * Stores a project whose frame i is a 1280x720 picture of COLORS[i] in both folders.
     */
    public static Project storeProject(Context context, Project.Type type, int frameCount) {
        Project project = new Project("Test", 5, Project.Format.LANDSCAPE, type);
        FramesPersistenceManager frames = new FramesPersistenceManager(context);
        for (int i = 0; i < frameCount; i++) {
            String frameId = UUID.randomUUID().toString();
            // Frame i gets COLORS[i] for both halves, so each frame is one solid colour. The frame
            // ids are appended in loop order, and all frames are inserted before the project row
            // is added.
            frames.insertFrame(jpeg(1280, 720, COLORS[i], COLORS[i]), frameId, project.getId());
            project.getFrames().add(frameId);
        }
        new ProjectsDao(context).addProject(project);
        return project;
    }

    public static boolean near(int color, int expected) {
        // Each channel must differ by less than 40. If the expected colour is red (255, 0, 0), a
        // decoded (230, 20, 10) passes, but (200, 0, 0) fails because its red is off by 55.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40
                && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }
}
