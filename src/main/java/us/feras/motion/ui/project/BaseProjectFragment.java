/*
 * setProjectBundle stores the project as a Serializable in a new arguments Bundle and returns the
 * same fragment, typed as its subclass, so it can be returned directly from newInstance.
 * getProject reads the project back.
 */
package us.feras.motion.ui.project;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import us.feras.motion.db.Project;

/**
 * A fragment that works on one project, kept in its arguments.
 */
public class BaseProjectFragment extends Fragment {
    private static final String ARG_PROJECT = "project";

    public static <T extends BaseProjectFragment> T setProjectBundle(T fragment, Project project) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT, project);
        fragment.setArguments(args);
        return fragment;
    }

    public Project getProject() {
        // Throws a NullPointerException when the fragment was made without setProjectBundle, since
        // getArguments is then null.
        return (Project) getArguments().getSerializable(ARG_PROJECT);
    }
}
