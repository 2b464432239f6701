/*
 * Binds AddFrameFragment's two RelativeLayout fields to their views by id when ButterKnife.bind
 * runs, failing through the finder if either id is missing from the source, and clears both fields
 * on unbind.
 */
package us.feras.motion.ui.project;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import us.feras.motion.R;

public class AddFrameFragment$$ViewBinder<T extends AddFrameFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_camera_frame, "field 'addCameraFrame'");
    target.addCameraFrame = finder.castView(view, R.id.add_camera_frame, "field 'addCameraFrame'");
    view = finder.findRequiredView(source, R.id.add_gallery_frame, "field 'addGalleryFrame'");
    target.addGalleryFrame = finder.castView(view, R.id.add_gallery_frame, "field 'addGalleryFrame'");
  }

  @Override public void unbind(T target) {
    target.addCameraFrame = null;
    target.addGalleryFrame = null;
  }
}
