/*
 * Copies views out of an inflated ProjectToolsFragment layout into the fragment's package-visible
 * fields, and clears them again. For each field, bind asks the Finder for the required view by
 * resource id and casts it to the field's declared type. unbind sets the same seven fields back to
 * null. The quoted field names only feed error messages.
 */
package us.feras.motion.ui.project;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.feras.motion.R;

public class ProjectToolsFragment$$ViewBinder<T extends us.feras.motion.ui.project.ProjectToolsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Ids and field names do not always match: video_time fills playerSeekBar and start_time fills
    // currentTime, so renaming a layout id means changing both this binder and the fragment's
    // @Bind annotation.
    view = finder.findRequiredView(source, R.id.music_edit, "field 'musicEdit'");
    target.musicEdit = finder.castView(view, R.id.music_edit, "field 'musicEdit'");
    view = finder.findRequiredView(source, R.id.speed_edit, "field 'speedEdit'");
    target.speedEdit = finder.castView(view, R.id.speed_edit, "field 'speedEdit'");
    view = finder.findRequiredView(source, R.id.editor, "field 'editor'");
    target.editor = finder.castView(view, R.id.editor, "field 'editor'");
    view = finder.findRequiredView(source, R.id.frame_edit, "field 'frameEdit'");
    target.frameEdit = finder.castView(view, R.id.frame_edit, "field 'frameEdit'");
    view = finder.findRequiredView(source, R.id.video_time, "field 'playerSeekBar'");
    target.playerSeekBar = finder.castView(view, R.id.video_time, "field 'playerSeekBar'");
    view = finder.findRequiredView(source, R.id.start_time, "field 'currentTime'");
    target.currentTime = finder.castView(view, R.id.start_time, "field 'currentTime'");
    view = finder.findRequiredView(source, R.id.end_time, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.end_time, "field 'endTime'");
  }

  @Override public void unbind(T target) {
    target.musicEdit = null;
    target.speedEdit = null;
    target.editor = null;
    target.frameEdit = null;
    target.playerSeekBar = null;
    target.currentTime = null;
    target.endTime = null;
  }
}
