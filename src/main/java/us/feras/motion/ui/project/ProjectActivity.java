/*
 * Hosts the editing screen for one animation project. A tappable image plays the project's frames
 * through FramesPlayer, while a fragment container swaps between the tools screen and the speed,
 * audio and editor screens pushed on the back stack. The activity holds the single Project
 * instance that these fragments change through listener callbacks (fps, sound, frame list). It
 * writes that project to ProjectsDao on pause and keeps its id in saved state. Photos picked from
 * the album are copied into storage by SavePhotoTask, which then reloads the project and builds
 * the tools fragment and the player; sharing hands frame paths, fps and sound to ExportService.
 */
package us.feras.motion.ui.project;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import us.feras.motion.FramesPersistenceManager;
import us.feras.motion.R;
import us.feras.motion.db.Project;
import us.feras.motion.db.ProjectsDao;
import us.feras.motion.service.ExportService;
import us.feras.motion.ui.CheckableImageView;
import us.feras.motion.ui.camera.CameraActivity;
import us.feras.motion.util.DiaporamaAdapter;
import us.feras.motion.util.FramesPlayer;

public class ProjectActivity extends AppCompatActivity implements
    EditFragment.OnEditorClickListener,
    FramesPlayer.PlaybackEventListener, FragmentManager.OnBackStackChangedListener,
    ProjectToolsFragment.OnFragmentInteractionListener,
    SpeedEditFragment.SpeedChangeListener,
    AudioEditFragment.OnAudioChangeListener,
    PlayerFragment.PlaybackEventListener
{
    /**
     * Bound by ButterKnife.bind in onCreate. The large image is both the frame display and the
     * play/pause toggle, and playImage shows the play icon while paused.
     */
    @Bind(R.id.large_image) CheckableImageView playerImageToggle;
    @Bind(R.id.playIcon) ImageView playImage;

    /**
     * Both are created in setupPlayerToggle, so the callbacks that use them (the toggle,
     * onSeekBarChange, onDisplayFrame) depend on that setup having run.
     */
    private DiaporamaAdapter adapter;
    private FramesPlayer player;
    /**
     * The project being edited. Fragments receive it when they are created and change it through
     * the callbacks below, and onPause persists it.
     */
    private Project project;

    /**
     * IMAGES_PATH carries the picked image paths for a new project and KEY_PROJECT_ID the id of an
     * existing one. KEY_PROJECT_ID is also the saved-state key and the camera's result extra.
     */
    public static final String IMAGES_PATH = "imagesPath";
    public static final String KEY_PROJECT_ID = "projectId";

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);

        ButterKnife.bind(this);

        // Registered so onBackStackChanged can reset the title and the Up button whenever an edit
        // screen is pushed or popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("YOUR_TEST_DEVICE_ID")
            .build();
        adView.loadAd(adRequest);

        // An existing project is set up at once. A new one gets its tool fragment and player only
        // after SavePhotoTask finishes, so player and adapter stay null until then. A rebuilt
        // screen takes its project from the saved state, and the fragment manager restores its
        // tool fragments.
        if (savedInstanceState != null || getIntent().hasExtra(KEY_PROJECT_ID)) {
            // On recreation the saved id takes precedence over the intent extra.
            project = new ProjectsDao(this).getProject(savedInstanceState != null
                ? savedInstanceState.getString(KEY_PROJECT_ID) : getIntent().getStringExtra(KEY_PROJECT_ID));

            if (savedInstanceState == null) {
                setupToolFragment();
            }
            setupPlayerToggle();
        } else {
            // A new project starts as a landscape flipbook named "New Project" and is stored
            // before any frame exists, so SavePhotoTask has an id to attach frames to.
            project = new Project("New Project", 5, Project.Format.LANDSCAPE, Project.Type.FLIPBOOK);
            new ProjectsDao(this).addProject(project);

            new SavePhotoTask().execute(getIntent().getStringArrayListExtra(IMAGES_PATH));
        }
    }

    /**
     * Replaces the container content under the tag "tools-fragment", which onProjectUpdate and
     * onDisplayFrame look up. It is not put on the back stack, so it stays as the base screen that
     * Back returns to.
     */
    private void setupToolFragment() {
        ProjectToolsFragment projectToolsFragment =
            ProjectToolsFragment.newInstance(project);

        getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, projectToolsFragment, "tools-fragment")
            .commit();
    }

    /**
     * Sizes the image to a 16:9 box across the screen width, then wires the toggle and creates the
     * player and adapter. For example, a 1080 px wide display gives h = round(1080 / 1.777…) =
     * 608.
     */
    private void setupPlayerToggle() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int w = size.x;

        Log.d("", "window: w: " + w);

        float aspect = 16f / 9f;
        int h = Math.round(w / aspect);

        Log.d("Motion", "Aspect: h: " + h + " w: " + w);

        // Changing the layout params alone does not re-measure the view; requestLayout applies the
        // new height.
        playerImageToggle.getLayoutParams().height = h;
        playerImageToggle.requestLayout();

        playerImageToggle.setOnCheckedChangeListener(
            new CheckableImageView.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CheckableImageView checkableImageView, boolean isChecked)
                {
                    // Checked means playing: the play icon hides during playback and reappears on
                    // pause. onPlayerStop unchecks the toggle when playback ends.
                    if (isChecked) {
                        player.play();
                        playImage.setVisibility(View.INVISIBLE);
                     } else {
                        player.pause();
                        playImage.setVisibility(View.VISIBLE);
                    }
                }
            });

        // The player reports back to this activity as its listener through onDisplayFrame and
        // onPlayerStop.
        player = new FramesPlayer(this, project, 0, this);
        adapter = new DiaporamaAdapter(playerImageToggle);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the fps, sound and frame edits made through the fragments each time the screen
        // leaves the foreground.
        new ProjectsDao(this).updateProject(project);

        // The player only exists once the photos have been saved
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is stored; onCreate reloads the full project from ProjectsDao with it.
        outState.putString(KEY_PROJECT_ID, project.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from the camera started by openCamera.
            case CameraActivity.REQ_CODE_DEFAULT:
                // When the camera returns a project id, the project is reloaded from that id and
                // the tools fragment is refreshed. Otherwise the current project is reloaded from
                // its own id, and the tools fragment and player are built again before the
                // refresh.
                if (data != null && data.getStringExtra(ProjectActivity.KEY_PROJECT_ID) != null) {
                    project = new ProjectsDao(ProjectActivity.this).getProject(
                        data.getStringExtra(ProjectActivity.KEY_PROJECT_ID));
                    onProjectUpdate();
                } else if (project != null) {
                    project = new ProjectsDao(ProjectActivity.this).getProject(project.getId());

                    setupToolFragment();
                    setupPlayerToggle();
                    onProjectUpdate();
                }
                break;
            case Define.ALBUM_REQUEST_CODE:
                // Album picks are saved the same way as the photos of a new project; on cancel
                // nothing changes.
                if (resultCode == RESULT_OK) {
                    // Get a list of picked images
                    ArrayList<String> paths = data.getStringArrayListExtra(Define.INTENT_PATH);

                    new SavePhotoTask().execute(paths);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_project, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_favorite:
                // Export needs at least one frame. With none, the item is consumed and no service
                // is started.
                if (project == null || project.getFrames().size() <= 0) {
                    return true;
                }
                shareProject(project.getFps());
                break;
            case R.id.action_done:
                // Done closes the open edit screen by popping the back stack, then falls through
                // to the default handling below, as the share item does.
                getSupportFragmentManager().popBackStack();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves an open edit screen and returns to the tools screen; only with an
        // empty back stack does the activity itself close.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // The title goes back to "Motion" once the base tools screen shows again.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setTitle("Motion");
        }

        shouldDisplayHomeUp();
    }

    @Override
    public boolean onNavigateUp() {
        getSupportFragmentManager().popBackStack();

        return super.onNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back within the edit screens; returning true marks the event as handled.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    private void shareProject(int fps) {
        // Frames are read from ProjectsDao rather than from the in-memory project, so only
        // persisted frames are exported. Each id becomes a path in the project directory: the id
        // abc becomes .../abc.jpg.
        List<String> frames = new ProjectsDao(getApplicationContext()).getProject(project.getId()).getFrames();

        List<String> fullFrames = new ArrayList<String>();
        for (String f : frames) {
            String file = new FramesPersistenceManager(getApplicationContext()).getProjectDir(project.getId(), true) + "/" + f + ".jpg";
            fullFrames.add(file);
        }
        Intent i = new Intent(getApplicationContext(), ExportService.class);

        String[] s = new String[fullFrames.size()];
        fullFrames.toArray(s);

        i.putExtra(ExportService.EXTRA_IMAGES, s);
        i.putExtra(ExportService.EXTRA_FPS, fps);
        i.putExtra(ExportService.EXTRA_SOUND, project.getSound());

        Toast.makeText(this, "Your project will be exported to video. Check progress in the notification window", Toast.LENGTH_LONG).show();

        startService(i);
    }

    /**
     * Pushes the current project to the tools fragment when it is attached; if the fragment is
     * absent, the update is dropped.
     */
    private void onProjectUpdate() {
        final ProjectToolsFragment projectToolsFragment =
            (ProjectToolsFragment) getSupportFragmentManager().findFragmentByTag("tools-fragment");

        if (projectToolsFragment != null) {
            projectToolsFragment.updateProject(project);
        }
    }

    private void shouldDisplayHomeUp(){
        //Enable Up button only  if there are entries in the back stack
        boolean canBack = getSupportFragmentManager().getBackStackEntryCount()>0;
        getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
    }

    @Override
    public void onProjectToolPressed (ProjectToolsFragment.OnFragmentInteractionListener.ProjectTool tool) {
        switch (tool) {
            case SPEED:
                // The speed and music screens replace the tools screen and go on the back stack,
                // so Back restores the tools screen. Any fragment tagged "flow" is removed in the
                // same transaction.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SpeedEditFragment.newInstance(project))
                    .addToBackStack("tools");

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("flow");

                if (fragment != null) {
                    transaction.remove(fragment);
                }

                transaction.commit();

                break;

            case MUSIC:
                FragmentTransaction music = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, AudioEditFragment.newInstance(project))
                    .addToBackStack("tools");

                Fragment flow = getSupportFragmentManager().findFragmentByTag("flow");

                if (flow != null) {
                    music.remove(flow);
                }

                music.commit();

                break;

            case CAMERA:
                // Stop-motion projects take new frames from CameraActivity. Other types pick up to
                // 30 images from the album, and these return through onActivityResult with
                // ALBUM_REQUEST_CODE.
                if (project.getType().equals(Project.Type.STOP_MOTION)) {
                    openCamera();
                } else {
                    FishBun.with(ProjectActivity.this)
                        .setActionBarColor(Color.parseColor("#17181A"), Color.parseColor("#17181A"))
                        .setPickerCount(30)
                        .startAlbum();
                }

                break;

            // The editor gets its own back stack entry named "editor" and, unlike the speed and
            // music screens, does not remove the "flow" fragment.
            case EDITOR:
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, EditFragment.newInstance(project))
                    .addToBackStack("editor")
                    .commit();

                break;
        }
    }

    @Override
    public void onSeekBarChange (int value) {
        player.seekTo(value);
    }

    public void openCamera () {
        Intent cameraIntent = new Intent(getBaseContext(), CameraActivity.class);
        cameraIntent.putExtra(ProjectActivity.KEY_PROJECT_ID, project.getId());
        // The request code must match the case in onActivityResult that reloads the project.
        startActivityForResult(cameraIntent, CameraActivity.REQ_CODE_DEFAULT);
    }

    @Override
    public void onPhotoEditPressed(EditFragment.OnEditorClickListener.PhotoEdit tool) {
        switch (tool) {
            case ARRANGE:
                ArrayList<String> frames = new ArrayList<>(project.getFrames());
                project.setFrames(frames);

                onProjectUpdate();

                break;
            case DUPLICATE:
                frames = new ArrayList<>(project.getFrames());
                project.setFrames(frames);

                onProjectUpdate();

                break;
            case REMOVE:
                frames = new ArrayList<>(project.getFrames());
                project.setFrames(frames);

                onProjectUpdate();
                break;
        }
    }

    @Override
    public void onPlayerStop() {
        // Keeps the toggle in step with the player when playback ends on its own.
        playerImageToggle.setChecked(false);
    }

    @Override
    public void onDisplayFrame (int frameToDisplay) {
        // A zero animation duration gives frame-by-frame display with no transition between
        // images.
        adapter.setAnimationDuration(0);
        // The path is built from the player's project, not from the activity field, so it matches
        // the frame list the player indexes. For example, frameToDisplay 2 loads the third frame
        // id's .jpg.
        adapter.loadNextImage(new FramesPersistenceManager(this).getProjectDir(player.getProject().getId(), false) + "/"
            + player.getProject().getFrames().get(frameToDisplay) + ".jpg");

        final ProjectToolsFragment projectToolsFragment =
            (ProjectToolsFragment) getSupportFragmentManager().findFragmentByTag("tools-fragment");

        if (projectToolsFragment != null) {
            // Keeps the tools screen's playback control on the frame being shown.
            projectToolsFragment.updatePlayerControl(frameToDisplay);
        }
    }

    @Override
    public void onAudioChange(String stringUri) {
        // Changes only the in-memory project. onPause writes the new sound to ProjectsDao, and
        // shareProject reads it directly.
        project.setSound(stringUri);
    }

    @Override
    public void onProgressChange(int progress) {
        // The reported progress becomes the project's fps, which shareProject passes to
        // ExportService.
        project.setFps(progress);
    }

    /**
     * Copies picked images into the project's storage on a background thread behind a progress
     * dialog, then builds the screen around the reloaded project. The dialog is created in the
     * constructor, so the task must be constructed on the UI thread; touches outside the dialog do
     * not close it.
     */
    class SavePhotoTask extends AsyncTask<ArrayList<String>, String, String> {
        ProgressDialog progress;

        SavePhotoTask() {
            progress = new ProgressDialog(ProjectActivity.this);
            progress.setMessage("Saving photos...");
            progress.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // values holds (total, current) as published by doInBackground, so copying the 3rd of
            // 10 shows "Saving photos... 3 / 10".
            progress.setMessage("Saving photos... " + values[1] + " / " + values[0]);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Reloaded because doInBackground wrote the frames straight to ProjectsDao, leaving
            // the in-memory project's frame list stale.
            project = new ProjectsDao(ProjectActivity.this).getProject(project.getId());

            progress.dismiss();

            // Both setups run on every completion, including album picks for an existing project,
            // which replaces the tools fragment and builds a new player and adapter.
            setupToolFragment();
            setupPlayerToggle();
            onProjectUpdate();
        }

        @Override
        protected String doInBackground(ArrayList<String>... paths) {

            // The counter is 1-based for display and advances before the copy, so a failed copy
            // still counts toward the shown progress.
            int i = 1;
            for (String path : paths[0]) {

                publishProgress(paths[0].size() + "", i + "");

                i++;

                String imgId = UUID.randomUUID().toString();
                try {
                    new FramesPersistenceManager(ProjectActivity.this).insertFrame(new File(path), imgId, project.getId());
                } catch (IOException e) {
                    // A failed copy is printed and the loop goes on with the next path, adding no
                    // frame for it.
                    e.printStackTrace();
                    continue;
                }

                // The project is re-read and its frame list rewritten after each copy, so frames
                // saved before a later failure stay recorded. A null list starts empty.
                Project updated = new ProjectsDao(ProjectActivity.this).getProject(project.getId());

                List<String> frameIds = updated.getFrames();
                if (frameIds == null) {
                    frameIds = new ArrayList<>();
                }
                frameIds.add(imgId);

                new ProjectsDao(ProjectActivity.this).updateFrames(project.getId(), frameIds);
            }

            return null;
        }
    }
}
