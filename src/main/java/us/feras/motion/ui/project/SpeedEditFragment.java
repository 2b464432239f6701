/*
 * Lets the user pick a project's frames per second with a seek bar and reports the chosen rate to
 * the host. onAttach casts the context to SpeedChangeListener, and onCreateView binds the views
 * and seeds the bar from the project's fps. The label follows every progress change, but the
 * listener hears only the final value when a drag ends; onDetach drops the listener.
 */
package us.feras.motion.ui.project;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import us.feras.motion.R;
import us.feras.motion.db.Project;

public class SpeedEditFragment extends SubMenuFragment {

    private SpeedChangeListener listener;

    @Bind(R.id.frame_speed_label)
    TextView speedLabel;

    @Bind(R.id.speed_seek_bar)
    SeekBar speedSeekBar;

    public SpeedEditFragment() {
    }

    public static SpeedEditFragment newInstance(Project project) {
        return setProjectBundle(new SpeedEditFragment(), project);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_speed_edit, container, false);

        ButterKnife.bind(this, view);

        // seek bar progress is fps - 1
        speedSeekBar.setProgress(getProject().getFps() - 1);
        // The bar's change listener is attached only below, so this first label is set by hand;
        // for 12 fps the bar sits at 11 and the label reads "12 Frames per second."
        speedLabel.setText(getProject().getFps() + " Frames per second.");

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedLabel.setText((progress + 1) + " Frames per second.");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports once per drag, after release, converting progress back to fps: progress
                // 0 gives 1.
                listener.onProgressChange(seekBar.getProgress() + 1);
            }
        });

        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        try {
            // Rethrowing keeps the exception type but names the host that lacks the interface.
            listener = (SpeedChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SpeedChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public interface SpeedChangeListener {
        public void onProgressChange(int newValue);
    }
}
