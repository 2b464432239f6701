/*
 * Stores animation frames as JPEG files on external storage, with one folder per project and a
 * sibling "-low" folder for a reduced-quality copy. Every insert overload decodes its input into a
 * Bitmap and passes it to the private insertFrame(Bitmap, ...), which writes imageId.jpg into the
 * folder returned by getProjectDir. Reads and deletes go through the same getProjectDir with the
 * same highRes flag, so a frame is found only under the flag it was written with. getProjectDir
 * also creates the .nomedia marker and the project folder on every call, so callers never create
 * directories themselves.
 */
package us.feras.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import us.feras.motion.util.BitmapHelper;
import us.feras.motion.util.ExifUtil;

public class FramesPersistenceManager {
    private final static String TAG = FramesPersistenceManager.class.getName();
    private final static String NOMEDIA = ".nomedia";
    // folder inside the external storage directory that holds the frames
    private String IMAGES_FOLDER = "stop-frames";
    private Context context;

    public FramesPersistenceManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the bitmap with the specified image
     * @param imageId
     * @param projectId
     * @return null if an error occurs.
     */
    public Bitmap getFrame(String imageId, String projectId, boolean highRes) {
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            // getProjectDir creates the folder if it is missing, so a missing frame surfaces as
            // FileNotFoundException on the next line rather than here.
            File framesDir = getProjectDir(projectId, highRes);
            File inputFile = new File(framesDir, imageId+".jpg");
            fis = new FileInputStream(inputFile);
            // decodeStream returns null for data it cannot decode, so null means either a missing
            // file or an unreadable one.
            bmp = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            Log.w("", "Error while reading image from file. ", e);
        } finally {
            // Closing in finally releases the stream even if decoding throws; a failure to close
            // is ignored.
            try { if (fis != null) fis.close();} catch (IOException ioe){}
        }
        return bmp;
    }

    /**
     * Returns the bitmap with the specified image
     * @param imageId
     * @param projectId
     * @param reqWidth
     * @param reqHeight
     * @return null if an error occurs.
     */
    public Bitmap getFrame(String imageId, String projectId, int reqWidth, int reqHeight, boolean highRes) {
        Bitmap bmp;
        try {
            File framesDir = getProjectDir(projectId, highRes);
            // Size reduction is delegated to BitmapHelper using the requested dimensions; only a
            // missing file is caught, and it yields null.
            bmp = BitmapHelper.decodeSampledBitmapFromFile(new File(framesDir, imageId+".jpg"), reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            Log.w("", "Error while reading image from file. ", e);
            bmp = null;
        }

        return bmp;
    }

    public void deleteProject(String projectId) {
        // Both resolutions are removed; getProjectDir recreates a missing folder first, so each
        // call here sees an existing directory.
        deleteFile(getProjectDir(projectId, true));
    	deleteFile(getProjectDir(projectId, false));
    }

    private void deleteFile(File framesDir) {
        // A directory can only be deleted when empty, so its files are removed first; this is not
        // recursive and handles one level of files only.
        for (File f : framesDir.listFiles()) {
        	f.delete();
        }
    	framesDir.delete();
	}

	public void deleteFrame(String projectId, String imageId, boolean highRes) {
        File framesDir = getProjectDir(projectId, highRes);
        // Only the folder for the given flag is touched, so removing a frame fully needs one call
        // with true and one with false.
        File imageFile = new File(framesDir, imageId + ".jpg");
        imageFile.delete();
    }

    public void insertFrame(Image image, String imageId, String projectId, boolean highRes) {
        // The first plane's remaining bytes are copied and passed to the byte[] overload, which
        // stores both the full and the low version.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        insertFrame(bytes, imageId, projectId);
    }

    public void insertFrame(File src, String imageId, String projectId) throws IOException {
        // The file is decoded sampled toward 854x480 and then rotated according to its EXIF
        // orientation before cropping.
        Bitmap frame = BitmapHelper.decodeSampledBitmapFromFile(src, 854, 480);
        frame = ExifUtil.rotateBitmap(src.getAbsolutePath(), frame);
        // crop to a 16:9 aspect ratio if needed
        int height = Math.round(frame.getWidth() / 1.7777778F);
        if ( height != frame.getHeight() ){
            frame = ThumbnailUtils.extractThumbnail(frame, frame.getWidth(), height);
            Log.d("Motion", "Croping............");
        }

        // The same bitmap is written twice; the low version differs only by JPEG quality, not by
        // size.
        insertFrame(frame, imageId, projectId, true);
        insertFrame(frame, imageId, projectId, false);
    }

    public void insertFrame(byte[] img, String imageId, String projectId) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length, op);
        insertFrame(bmp, imageId, projectId, true);

        // create a very low quality version of the image.
        bmp = Bitmap.createScaledBitmap(bmp, 700, 394,true);
        insertFrame(bmp, imageId, projectId, false);
    }

    /**
     * Writes imageId.jpg into the chosen folder, replacing any earlier file with that id, and
     * returns compress's result, or false when the file cannot be opened.
     */
    private boolean insertFrame(Bitmap bmp, String imageId, String projectId, boolean highRes) {
        FileOutputStream fos = null;
        boolean result;
        try {
            File folder = getProjectDir(projectId, highRes);
            File imageFile = new File(folder, imageId+".jpg");
            fos = new FileOutputStream(imageFile);

            // save the bitmap to the file.
            if (highRes) {
                // Quality 80 is used for the high-res folder and 30 for the low one.
                result = bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } else {
                result = bmp.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            }

        } catch (FileNotFoundException e) {
            Log.w("", "Error while writing image to a file. ", e);
            // Besides logcat, the failure is also sent to Firebase crash reporting.
            FirebaseCrash.logcat(Log.WARN, TAG, "Error while writing image to a file. ");
            FirebaseCrash.report(e);
            result = false;
        }
        finally {
            try { if (fos != null) fos.close();} catch (IOException ioe){}
        }

        return result;
    }

    /**
     * Decodes a file to roughly 1.2 million pixels: a bounds-only pass reads the size, a sampled
     * decode shrinks it coarsely, and an exact scale finishes it.
     */
    private Bitmap getBitmap(File file) {
        Bitmap scaledBitmap;
        try {
            InputStream is = new FileInputStream(file);
            // decode image size (decode metadata only, not the whole image)
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            // calc rough re-size (this is no exact resize)
            int scale = 1;
            // Finds the smallest integer scale that brings the pixel count to 1.2e6 or below; e.g.
            // 4000x3000 gives 12e6, 3e6, 1.33e6, 0.75e6 for scale 1 to 4, so scale ends at 4.
            while (options.outWidth * options.outHeight * (1.0 / Math.pow(scale, 2.0)) > 1.2E06) {
                scale++;
            }

            Log.d(TAG, "scale = " + scale + ", " + "orig-width: " + options.outWidth + ", " + "orig-height: " + options.outHeight);
            is = new FileInputStream(file);

            if(scale > 1) {
                // Stepping back one keeps the sampled decode at or above the target so the exact
                // resize only shrinks; BitmapFactory rounds inSampleSize down to a power of two,
                // so 3 acts as 2 and 4000x3000 decodes to 2000x1500.
                scale = scale - 1;

                // first-round operation
                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                sampleOptions.inSampleSize = scale;
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, sampleOptions);
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                Log.d(TAG, "1th scale operation dimenions - width: " + width + "," + "height: " + height);

                // Solves width*height = 1.2e6 at the current aspect ratio; for 2000x1500, y =
                // sqrt(1.2e6 / 1.333) = 948.7 and x = 1264.9, giving 1264x948.
                double y = Math.sqrt(1.2E06 / ((double) width / height));
                double x = (y / height) * width;

                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
                // The intermediate bitmap is recycled right away so both large bitmaps are not
                // kept in memory together.
                bitmap.recycle();

                System.gc();
            } else {
                scaledBitmap = BitmapFactory.decodeStream(is);
            }
            is.close();

            Log.d(TAG, "bitmap size - width: " + scaledBitmap.getWidth() + ", height: " + scaledBitmap.getHeight());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(),e);
            scaledBitmap = null;
        }

        return scaledBitmap;
    }

    public File getProjectDir(String projectId, boolean highRes) {
        // All projects share one base folder under the external storage root.
        String imagesDirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + IMAGES_FOLDER + File.separator;

        // create the .nomedia file which will prevent the media scanner from scanning the directory and
        // displaying the thumbnails in the hamburger menu.
        File f = new File(imagesDirPath, NOMEDIA);
        // A failure to create the marker is only logged; the frame folder is still returned.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "Unable to create .nomedia file for some reason.", e);
            }
        }

        // A project "abc" uses folder "abc" for high-res frames and "abc-low" for low-res ones.
        String folderName = projectId;
        if (!highRes) {
            folderName += "-low"; // save low res version
        }

        f = new File(imagesDirPath + folderName + File.separator);
        if (!f.exists()) {
            // mkdirs also creates the base folder if it does not exist yet.
            f.mkdirs();
        }
        return f;
    }
}
