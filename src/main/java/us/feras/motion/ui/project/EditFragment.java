/*
 * Shows a project's frames in a horizontal list where a frame is picked by tapping, reordered by
 * dragging left or right, and removed with a delete icon. A private adapter edits the project's
 * frame list in place and keeps the index of the highlighted frame. After each reorder or removal
 * it writes the list back to the project and tells the host activity which edit happened. The
 * adapter is created in onCreateView, so the drag and delete handlers depend on that having run
 * first.
 */
package us.feras.motion.ui.project;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.db.Project;

public class EditFragment extends SubMenuFragment {

    @Bind(R.id.frames_edit_list)
    RecyclerView recyclerView;
    @Bind(R.id.frame_delete)
    ImageView deleteIcon;

    private ProjectFramesAdapter adapter;
    private OnEditorClickListener listener;

    /**
     * Implemented by the host activity, since onAttach rejects any other context; this fragment
     * sends only ARRANGE from a move and REMOVE from a removal.
     */
    public interface OnEditorClickListener {
        enum PhotoEdit { DUPLICATE, REMOVE, ARRANGE }
        void onPhotoEditPressed(PhotoEdit action);
    }

    public static EditFragment newInstance(Project project) {
        return setProjectBundle(new EditFragment(), project);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Edit Photo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        ButterKnife.bind(this, view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProjectFramesAdapter(getContext(), getProject());
        recyclerView.setAdapter(adapter);

        // Drag is allowed only left and right to match the horizontal list; swipe directions are
        // 0, so swipe-to-dismiss is off and onSwiped stays empty.
        ItemTouchHelper mIth = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, 0) {

            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {
                // Returning true tells the helper the move was applied, so dragging continues from
                // the target's position.
                adapter.move(dragged.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }
        });
        mIth.attachToRecyclerView(recyclerView);

        deleteIcon.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                // Nothing is removed when no frame is highlighted (-1) or just one frame remains,
                // so this button never deletes the last frame.
                if (adapter.selectedItem !=  -1 && adapter.getItemCount() > 1) {
                    int nextSelectedIndex = adapter.selectedItem;
                    // The frame after the removed one slides into the same index, so the selection
                    // stays put, except at the end, where it falls back by one. With 5 frames and
                    // index 4 selected, the next index is 3; with index 2 selected it stays 2.
                    if (nextSelectedIndex >= adapter.getItemCount() - 1)
                        nextSelectedIndex = nextSelectedIndex - 1;
                    adapter.remove(adapter.selectedItem, nextSelectedIndex, layoutManager.findViewByPosition(nextSelectedIndex));
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checking at attach time means listener is set before the adapter can report any edit.
        if (context instanceof OnEditorClickListener)
            listener = (OnEditorClickListener) context;
        else {
            throw new RuntimeException(context.toString() + " must implement SpeedChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Adapter over the project's frame names; selectedItem holds the highlighted index and
     * lastSelected its view, so only one container shows the selected state at a time.
     */
    private class ProjectFramesAdapter extends RecyclerView.Adapter<ProjectFramesAdapter.FrameViewHolder> {

        /**
         * Starts at 0, so the first frame is highlighted on first bind; -1 means nothing is
         * selected.
         */
        private int selectedItem = 0;
        private View lastSelected;
        private List<String> frames;
        private Context context;

        public ProjectFramesAdapter(Context context, Project project) {
            this.context = context;
            this.frames = project.getFrames();
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_edit_item, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // Each frame name maps to a JPEG in the project's directory, loaded from dir + "/" +
            // name + ".jpg".
            Glide.with(context).load(new FramesPersistenceManager(context).getProjectDir(
                    getProject().getId(), false) + "/" + frames.get(position) + ".jpg").
                    crossFade().into(holder.frame);

            // Recycled holders get their selected state set on every bind, so a reused view does
            // not keep an old highlight.
            if (selectedItem == position) {
                lastSelected = holder.frameContainer;
                holder.frameContainer.setSelected(true);
            } else
                holder.frameContainer.setSelected(false);
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        /**
         * Moves the frame at from to index to by swapping neighbours one step at a time, shifting
         * the frames between them by one slot. For [a,b,c,d], move(0,2) swaps 0 with 1 and then 1
         * with 2, giving [b,c,a,d].
         */
        public void move(int from, int to) {
            if (from < to) {
                for (int i = from; i < to; i++) Collections.swap(frames, i, i + 1);
            } else {
                for (int i = from; i > to; i--) Collections.swap(frames, i, i - 1);
            }
            notifyItemMoved(from, to);
            getProject().setFrames(frames);
            listener.onPhotoEditPressed(OnEditorClickListener.PhotoEdit.ARRANGE);
        }

        public void remove(int position, int nextSelectedIndex, View nextSelectedView) {
            frames.remove(position);
            getProject().setFrames(frames);
            listener.onPhotoEditPressed(OnEditorClickListener.PhotoEdit.REMOVE);
            this.selectedItem = -1;
            notifyItemRemoved(position);
            // Every frame after the removed one moves down one index, so those positions are
            // rebound to pick up the new index and selection state.
            notifyItemRangeChanged(position, getItemCount() - position);
            // The next frame's view is highlighted directly when it is on screen, and selectedItem
            // is then set so that later binds highlight that index as well.
            if (nextSelectedView != null)
                nextSelectedView.setSelected(true);
            this.selectedItem = nextSelectedIndex;
            this.lastSelected = nextSelectedView;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

            protected ImageView frame;
            protected View frameContainer;

            public FrameViewHolder(View itemView) {
                super(itemView);
                frame = (ImageView) itemView.findViewById(R.id.frame);
                frameContainer = itemView.findViewById(R.id.frame_container);
                frameContainer.setOnClickListener(this);
            }

            /**
             * Clears the previous highlight before setting this one, keeping a single highlighted
             * frame. The stored adapter position lets a later bind restore the highlight.
             */
            @Override
            public void onClick(View view) {
                if (lastSelected != null)
                    lastSelected.setSelected(false);
                frameContainer.setSelected(true);
                lastSelected = frameContainer;

                selectedItem = getAdapterPosition();
            }
        }
    }
}
