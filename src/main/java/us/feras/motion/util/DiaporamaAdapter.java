/*
 * Each path is decoded once and kept in a BitmapMemCache of 30 entries. loadNextImage then either
 * sets the new drawable directly or cross-fades to it with a two-layer TransitionDrawable.
 */
package us.feras.motion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Shows frame files one after another in an image view, cross-fading from the previous frame.
 */
public class DiaporamaAdapter {
    private static final int CACHED_FRAMES = 30;

    private final ImageView imageView;
    private final BitmapMemCache cache = new BitmapMemCache(CACHED_FRAMES);
    /**
     * Milliseconds passed to startTransition; 0 until set.
     */
    private int animationDuration;

    public DiaporamaAdapter(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * A duration of 0 switches frames at once.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void loadNextImage(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            cache.add(path, bitmap);
        }
        Drawable next = new BitmapDrawable(imageView.getResources(), bitmap);
        Drawable previous = imageView.getDrawable();
        // When the last frame was shown as a transition, its second layer is the frame now on
        // screen; taking that layer keeps transitions from nesting inside one another.
        if (previous instanceof TransitionDrawable) {
            previous = ((TransitionDrawable) previous).getDrawable(1);
        }

        // The first frame, with nothing shown yet, is set directly even when a duration is set.
        if (animationDuration > 0 && previous != null) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{previous, next});
            transition.setCrossFadeEnabled(true);
            imageView.setImageDrawable(transition);
            transition.startTransition(animationDuration);
        } else {
            imageView.setImageDrawable(next);
        }
    }
}
