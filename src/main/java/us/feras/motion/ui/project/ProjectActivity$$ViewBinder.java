/*
 * Finds the two views that ProjectActivity marks with @Bind inside the given source, casts them
 * and assigns them to the activity's fields. Unbind sets both fields back to null.
 */
package us.feras.motion.ui.project;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import us.feras.motion.R;
import us.feras.motion.ui.CheckableImageView;

public class ProjectActivity$$ViewBinder<T extends ProjectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // ButterKnife's findRequiredView fails with the given field description when the id is
        // absent, so a layout missing either view stops bind.
        View view = finder.findRequiredView(source,
                R.id.large_image, "field 'playerImageToggle'");

        target.playerImageToggle = finder.castView(view,
                R.id.large_image, "field 'playerImageToggle'");

        view = finder.findRequiredView(source,
                R.id.playIcon, "field 'playImage'");

        target.playImage= finder.castView(view, R.id.playIcon, "field 'playImage'");

    }

    @Override
    public void unbind(T target) {
        target.playerImageToggle = null;
        target.playImage = null;
    }
}
