package us.feras.motion.util.helper;

/**
 * Simple callback interface for the view holder
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Paired with onItemClear, which undoes what this applies.
     */
    void onItemSelected();

    void onItemClear();
}
