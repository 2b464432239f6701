/*
 * Binds AudioEditFragment's two TextViews and two Buttons to their views by id, with each lookup
 * failing through the finder when a required view is absent. unbind nulls all four fields so the
 * fragment keeps no view references afterwards.
 */
package us.feras.motion.ui.project;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.feras.motion.R;

public class AudioEditFragment$$ViewBinder<T extends AudioEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.album_name, "field 'albumName'");
    target.albumName = finder.castView(view, R.id.album_name, "field 'albumName'");
    view = finder.findRequiredView(source, R.id.song_name, "field 'songName'");
    target.songName = finder.castView(view, R.id.song_name, "field 'songName'");
    // The add and remove buttons are bound before onCreateView attaches their click listeners,
    // which need these fields to be non-null.
    view = finder.findRequiredView(source, R.id.add_music_button, "field 'addMusicButton'");
    target.addMusicButton = finder.castView(view, R.id.add_music_button, "field 'addMusicButton'");
    view = finder.findRequiredView(source, R.id.remove_music_button, "field 'removeMusicButton'");
    target.removeMusicButton = finder.castView(view, R.id.remove_music_button, "field 'removeMusicButton'");
  }

  @Override public void unbind(T target) {
    target.albumName = null;
    target.songName = null;
    target.addMusicButton = null;
    target.removeMusicButton = null;
  }
}
