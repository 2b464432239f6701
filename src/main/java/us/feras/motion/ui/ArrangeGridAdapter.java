/*
 * Fills a RecyclerView grid with thumbnails of a project's frames and applies drag reorders and
 * swipe removals to the frame-name list taken from the project. The ItemTouchHelperAdapter
 * callbacks change that list and notify the view, and each item's handle starts a drag through the
 * OnStartDragListener passed in.
 */
package us.feras.motion.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.db.Project;
import us.feras.motion.util.helper.ItemTouchHelperAdapter;
import us.feras.motion.util.helper.OnStartDragListener;

public class ArrangeGridAdapter extends RecyclerView.Adapter<ArrangeGridAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private final OnStartDragListener dragStartListener;
    /**
     * Frame names from project.getFrames(); moves and removals are applied to this list in place.
     */
    private List<String> dataset;
    private Project project;
    /**
     * Captured in onCreateViewHolder and used in onBindViewHolder, which RecyclerView calls only
     * after a holder has been created.
     */
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relativeLayout;
        public final ImageView handleView;

        public ViewHolder(RelativeLayout v) {
            super(v);
            relativeLayout = v;
            handleView = (ImageView) itemView.findViewById(R.id.handle);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the frame name at the swiped position and tells the grid, so the item count
        // shrinks by one.
        dataset.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps only the two given positions, e.g. moving 2 to 3 exchanges those entries;
        // returning true accepts the move.
        Collections.swap(dataset, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public ArrangeGridAdapter(Project project, OnStartDragListener dragStartListener) {
        this.dragStartListener = dragStartListener;
        this.project = project;
        dataset = project.getFrames();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout gridItem = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rearrange, parent, false);
        context = parent.getContext();
        return new ViewHolder(gridItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.relativeLayout.setTag(position);

        holder.handleView.setOnTouchListener((View v, MotionEvent event) -> {
            // A press on the handle starts the drag at once, without a long press; returning false
            // leaves the event to other listeners.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                dragStartListener.onStartDrag(holder);
            }
            return false;
        });

        ImageView view = (ImageView) holder.relativeLayout.findViewById(R.id.project_thumbnail);

        // The thumbnail path is the project directory, a slash, the frame name and .jpg, e.g.
        // frame "7" loads 7.jpg from that directory.
        Glide.with(context)
                .load(new FramesPersistenceManager(context).getProjectDir(project.getId(), false) + "/" + dataset.get(position) + ".jpg")
                .crossFade()
                .into(view);
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }
}
