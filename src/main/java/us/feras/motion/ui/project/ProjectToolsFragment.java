/*
 * Shows a project's tool buttons and a frame scrubber, forwarding taps and user drags to the
 * hosting activity and taking frame updates back from it. onAttach checks the activity and stores
 * it as the listener. onCreateView binds the views, wires each button to a ProjectTool value and
 * wires the seek bar to onSeekBarChange, and onDetach drops the listener. The activity drives the
 * display through updatePlayerControl for the current frame and updateProject when the frame count
 * changes; both touch bound views, so onCreateView must have run first.
 */
package us.feras.motion.ui.project;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import us.feras.motion.R;
import us.feras.motion.db.Project;
import us.feras.motion.util.FramesPlayer;

public class ProjectToolsFragment extends BaseProjectFragment {

    private OnFragmentInteractionListener listener;

    @Bind(R.id.music_edit)
    RelativeLayout musicEdit;

    @Bind(R.id.speed_edit)
    RelativeLayout speedEdit;

    @Bind(R.id.editor)
    RelativeLayout editor;

    @Bind(R.id.frame_edit)
    RelativeLayout frameEdit;

    @Bind(R.id.video_time)
    SeekBar playerSeekBar;

    @Bind(R.id.start_time)
    TextView currentTime;

    @Bind(R.id.end_time)
    TextView endTime;

    public ProjectToolsFragment() {
    }

    public static ProjectToolsFragment newInstance(Project project) {
        return setProjectBundle(new ProjectToolsFragment(), project);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_project_tools, container, false);

        ButterKnife.bind(this, view);

        // These lambdas read listener at tap time, relying on onAttach having set it before the
        // view exists.
        musicEdit.setOnClickListener((View v) -> listener.onProjectToolPressed(OnFragmentInteractionListener.ProjectTool.MUSIC));

        speedEdit.setOnClickListener((View v) -> listener.onProjectToolPressed(OnFragmentInteractionListener.ProjectTool.SPEED));

        frameEdit.setOnClickListener((View v) -> listener.onProjectToolPressed(OnFragmentInteractionListener.ProjectTool.CAMERA));

        editor.setOnClickListener((View v) -> listener.onProjectToolPressed(OnFragmentInteractionListener.ProjectTool.EDITOR));

        // Progress is a zero-based frame index while the labels count from one: with 10 frames the
        // bar runs 0 to 9 and endTime shows 10.
        playerSeekBar.setMax(getProject().getFrames().size() - 1);

        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. setProgress in updatePlayerControl also reaches
                // onProgressChanged, with fromUser false, and forwarding that would send playback
                // positions back to the activity.
                if (fromUser) {
                    listener.onSeekBarChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        currentTime.setText("1");
        endTime.setText(getProject().getFrames().size() + "");

        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        String error = null;

        // The activity has to implement both interfaces. error is overwritten, so when both checks
        // fail only the PlaybackEventListener message is thrown.
        if (!(activity instanceof ProjectToolsFragment.OnFragmentInteractionListener)) {
            error = activity.toString() + " must implement " + "SpeedChangeListener.";
        }

        if (!(activity instanceof FramesPlayer.PlaybackEventListener)) {
            error = activity.toString() + " must implement " + "FramesPlayer.PlaybackEventListener";
        }

        if (error != null) {
            throw new ClassCastException(error);
        }

        listener = (ProjectToolsFragment.OnFragmentInteractionListener) activity;

    }

    /**
     * Takes the edited or reloaded project and refreshes the seek bar's range and the end label.
     */
    public void updateProject(Project project) {
        setProjectBundle(this, project);
        playerSeekBar.setMax(project.getFrames().size() - 1);
        endTime.setText(project.getFrames().size() + "");
    }

    public void updateFramePointer(int oldFrameIndex, int newFrameIndex) {

    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    public void updatePlayerControl(int currentFrameIndex) {
        // Converts the zero-based index to the one-based label, e.g. index 4 shows "5" with the
        // thumb at progress 4.
        currentTime.setText(String.format("%d", currentFrameIndex + 1));
        playerSeekBar.setProgress(currentFrameIndex);
    }

    public interface OnFragmentInteractionListener {
        public void onProjectToolPressed(ProjectTool tool);

        void onSeekBarChange(int progress);

        enum ProjectTool {
            MUSIC,
            CAMERA,
            PREVIEW,
            SPEED,
            EDITOR
        }
    }
}
