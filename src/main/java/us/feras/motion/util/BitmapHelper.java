/*
 * Decodes an image file in two passes with BitmapFactory: first its bounds only, then its pixels
 * at a sample size worked out from those bounds.
 */
package us.feras.motion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class BitmapHelper {

    /**
     * Decodes the file at the largest power-of-two reduction that keeps both sides at or above the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        int inSampleSize = 1;
        // Doubles the sample size while halving once more still meets both sides. A 4000x3000 file
        // asked for 1000x700 goes to 2 (2000x1500), then to 4 (1000x750), and stops there, since 8
        // would give 500x375.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
