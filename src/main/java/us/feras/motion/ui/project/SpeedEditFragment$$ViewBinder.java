/*
 * Binds the speed editor's label and seek bar from the inflated layout into SpeedEditFragment's
 * fields by resource id, going through the Finder's required lookup. unbind nulls both fields so
 * the fragment stops holding the views.
 */
package us.feras.motion.ui.project;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.feras.motion.R;

public class SpeedEditFragment$$ViewBinder<T extends us.feras.motion.ui.project.SpeedEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frame_speed_label, "field 'speedLabel'");
    target.speedLabel = finder.castView(view, R.id.frame_speed_label, "field 'speedLabel'");
    view = finder.findRequiredView(source, R.id.speed_seek_bar, "field 'speedSeekBar'");
    target.speedSeekBar = finder.castView(view, R.id.speed_seek_bar, "field 'speedSeekBar'");
  }

  @Override public void unbind(T target) {
    target.speedLabel = null;
    target.speedSeekBar = null;
  }
}
