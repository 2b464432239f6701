/*
 * An ImageView that keeps its own checked flag. Each click flips the flag through toggle before
 * the normal click handling runs, and the listener hears only real changes.
 */
package us.feras.motion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that a tap checks and unchecks.
 */
public class CheckableImageView extends ImageView implements Checkable {
    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggling first means any click listener reached through super.performClick already sees
        // the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again is ignored, so the listener never fires for a repeated
        // value.
        if (this.checked != checked) {
            this.checked = checked;
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageView checkableImageView, boolean isChecked);
    }
}
