package us.feras.motion.util.helper;

/**
 * Interface for the touch helper to notify the adapter
 * when the user swipes/move row, to reorder the list items
 */

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called once a row is swiped away, with its adapter position.
     */
    void onItemDismiss(int position);
}
