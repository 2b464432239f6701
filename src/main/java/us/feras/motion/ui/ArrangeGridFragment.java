/*
 * Builds a three-column grid of the project's frames with ArrangeGridAdapter, and attaches an
 * ItemTouchHelper driven by SimpleItemTouchHelperCallback so that moves and dismissals reach the
 * adapter. The adapter calls back onStartDrag, which hands the holder to that same helper to begin
 * a drag. The Done button passes the project taken from the arguments to the hosting activity,
 * which must implement OnProjectRearrangeListener or the cast throws.
 */
package us.feras.motion.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.feras.motion.R;
import us.feras.motion.db.Project;
import us.feras.motion.ui.project.BaseProjectFragment;
import us.feras.motion.util.helper.OnStartDragListener;
import us.feras.motion.util.helper.SimpleItemTouchHelperCallback;

/**
 * A grid of the project's frames: drag a frame by its handle to move it, swipe it to remove it.
 */
public class ArrangeGridFragment extends BaseProjectFragment implements OnStartDragListener {
    private static final int COLUMNS = 3;

    private ItemTouchHelper itemTouchHelper;

    public static ArrangeGridFragment newInstance(Project project) {
        return setProjectBundle(new ArrangeGridFragment(), project);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arrange_grid, container, false);
        // Read once, so the adapter and the Done listener share this same instance.
        Project project = getProject();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.arrange_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        ArrangeGridAdapter adapter = new ArrangeGridAdapter(project, this);
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.done_button).setOnClickListener(
                v -> ((OnProjectRearrangeListener) getActivity()).onProjectRearrange(project));
        return view;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // itemTouchHelper is only set in onCreateView, so a drag can start only after the view has
        // been created.
        itemTouchHelper.startDrag(viewHolder);
    }

    public interface OnProjectRearrangeListener {
        void onProjectRearrange(Project project);
    }
}
