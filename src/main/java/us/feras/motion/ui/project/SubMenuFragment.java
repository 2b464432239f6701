package us.feras.motion.ui.project;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import us.feras.motion.R;

/**
 * A project tool shown in place of the tools; its Done item returns to them.
 */
public class SubMenuFragment extends BaseProjectFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sub_menu, menu);
    }
}
