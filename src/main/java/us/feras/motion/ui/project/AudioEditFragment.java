/*
 * Lets the user pick an MP3 file for a project, shows its title, artist and album, and reports the
 * chosen path, or its removal, to the host activity. Picking goes through a system chooser: the
 * returned Uri becomes a file path for loadAudio, which accepts a file only when its MIME type
 * reads audio/mpeg. The host must implement OnAudioChangeListener, which onAttach captures and
 * onDetach clears, and the project's saved sound is loaded again each time the view is created.
 */
package us.feras.motion.ui.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.IOException;
import java.util.Objects;

import us.feras.motion.R;
import us.feras.motion.db.Project;
import us.feras.motion.util.UriPathFinder;

/**
 * Activities that contain this fragment must implement the
 * {@link AudioEditFragment.OnAudioChangeListener} interface
 * to handle interaction events.
 */
public class AudioEditFragment extends SubMenuFragment {
    /**
     * Request code that onActivityResult matches to pick out the chooser's result.
     */
    static final private int REQ_CODE_PICK_SOUNDFILE = 23;

    @Bind(R.id.album_name)
    TextView albumName;
    @Bind(R.id.song_name)
    TextView songName;
    @Bind(R.id.add_music_button)
    Button addMusicButton;
    @Bind(R.id.remove_music_button)
    Button removeMusicButton;

    private OnAudioChangeListener mListener;

    public static AudioEditFragment newInstance(Project project) {
        AudioEditFragment fragment = new AudioEditFragment();
        return setProjectBundle(fragment, project);
    }

    public AudioEditFragment() {
    }

    /**
     * A null path is ignored. A file of any other type leaves the labels and buttons unchanged and
     * does not call the listener, so the previous selection stays on screen.
     */
    private void loadAudio(String filePath) {
        if (filePath != null) {
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            // setDataSource throws for a path it cannot open, and that exception leaves this
            // method.
            metaRetriver.setDataSource(filePath);

            if (Objects.equals(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE), "audio/mpeg")) {
                Log.d("Motion", " File is good.");

                String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String title = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String album = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                songName.setText(title);
                // Missing tags come back null and are concatenated as the text null, for example
                // "null - null".
                albumName.setText(artist + " - " + album);

                removeMusicButton.setVisibility(View.VISIBLE);
                addMusicButton.setText("Change Music");

                Log.d("Motion", " Details: title: "+title+" album: "+album+" artist: "+artist);
                // This also runs when onCreateView reloads the saved sound, so the listener hears
                // the existing path again on each view creation.
                mListener.onAudioChange(filePath);
            } else {
                Log.d("Motion", " File is not good for use.");
            }
            // The retriever is released whether or not the type matched.
            try {
                metaRetriver.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_CODE_PICK_SOUNDFILE && resultCode == Activity.RESULT_OK) {
            // Only an OK result carrying a data Uri is handled; a cancelled pick or empty data is
            // skipped.
            if(data != null && data.getData() != null) {
                Uri audioFileUri = data.getData();

                // A null path from UriPathFinder reaches loadAudio and is ignored there.
                String filePath = UriPathFinder.getPath(getActivity(), audioFileUri);
                loadAudio(filePath);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_audio_edit, container, false);
        ButterKnife.bind(this, root);

        addMusicButton.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/mpeg");
            startActivityForResult(Intent.createChooser(intent, "Select Music"), REQ_CODE_PICK_SOUNDFILE);
        });

        // Removing resets the UI to its empty state and passes null to the listener, the value
        // used here for no sound.
        removeMusicButton.setOnClickListener((v) -> {
            addMusicButton.setText("Add Music");
            removeMusicButton.setVisibility(View.GONE);

            songName.setText("No Music Selected");
            albumName.setText("");

            mListener.onAudioChange(null);
        });

        // Restores the display for a project that already has a sound path.
        if (getProject().getSound() != null) {
            loadAudio(getProject().getSound());
        }
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails this cast, and the exception is
            // rethrown with the context in its message.
            mListener = (OnAudioChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SpeedChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // loadAudio and the remove button call the listener without a null check, so they must
        // only run while the fragment is attached.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnAudioChangeListener {
        void onAudioChange(String audioUri);
    }

}
