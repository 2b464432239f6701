/*
 * Opens ArrangeGridActivity with a six-frame project passed as a serializable extra. It feeds
 * moves and a swipe straight into the ItemTouchHelper callback, presses done, and reads the
 * reordered project back from the result intent.
 */
package us.feras.motion.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import us.feras.motion.R;
import us.feras.motion.db.Project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArrangeGridActivityTest {

    @Test
    public void movesAndSwipesFramesThenReturnsProject() {
        // An ArrayList is used instead of the fixed-size Arrays.asList list, so removing a frame
        // cannot throw UnsupportedOperationException.
        Project project = new Project("Grid", 5, new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f")),
                Project.Format.LANDSCAPE, Project.Type.STOP_MOTION);
        ArrangeGridActivity activity = Robolectric.buildActivity(ArrangeGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArrangeGridActivity.class).putExtra("project", project)).setup().get();

        RecyclerView grid = activity.findViewById(R.id.arrange_grid);
        // RecyclerView adds child views only once it is laid out, so without this the grid would
        // have no view holders to find.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 900);
        assertEquals(6, grid.getChildCount());

        // ItemTouchHelper attaches itself as the grid's first item decoration. Its callback is
        // read by reflection so moves can be fed to it without touch events.
        ItemTouchHelper.Callback touch = ReflectionHelpers.getField(grid.getItemDecorationAt(0), "mCallback");
        // One row down, then one row up, in the three-column grid: the frames between shift.
        touch.onMove(grid, grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(3));
        touch.onMove(grid, grid.findViewHolderForAdapterPosition(4), grid.findViewHolderForAdapterPosition(1));
        touch.onSwiped(grid.findViewHolderForAdapterPosition(5), ItemTouchHelper.LEFT);

        activity.findViewById(R.id.done_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ArrangeGridActivity.RESULT_OK, shadowOf(activity).getResultCode());
        Project arranged = (Project) shadowOf(activity).getResultIntent().getSerializableExtra("project");
        // Traced: moving a to position 3 gives b c d a e f; moving e to position 1 gives b e c d a
        // f; the swipe at position 5 then drops f.
        assertEquals(Arrays.asList("b", "e", "c", "d", "a"), arranged.getFrames());
    }
}
