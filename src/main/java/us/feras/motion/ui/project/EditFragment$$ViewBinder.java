/*
 * Copies the list and delete-icon views from the inflated edit layout into the fragment's fields
 * when binding, with the finder failing if either id is absent. Unbinding nulls both fields, so
 * the fragment stops referring to those views.
 */
package us.feras.motion.ui.project;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import us.feras.motion.R;

public class EditFragment$$ViewBinder<T extends us.feras.motion.ui.project.EditFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frames_edit_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.frames_edit_list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.frame_delete, "field 'deleteIcon'");
    target.deleteIcon = finder.castView(view, R.id.frame_delete, "field 'deleteIcon'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.deleteIcon = null;
  }
}
