package us.feras.motion.util.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Interface to connect the view holder to the helper class when a drag starts
 */
public interface OnStartDragListener {
    /**
     * The holder passed is the row whose drag should begin.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
