/*
 * Plays a project's frames as an animation. A background thread steps an index from 0 to the frame
 * count at the given frames per second. It posts each index to the UI thread, which moves a
 * progress bar and asks the host activity to show that frame. An optional sound file plays through
 * a MediaPlayer alongside it. preparePlayer must run before the activity is created, since
 * onActivityCreated starts playback with those values. The shared player field decides whether
 * stop or the thread's own reset reports the end.
 */
package us.feras.motion.ui.project;

import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

import us.feras.motion.R;

public class PlayerFragment extends Fragment {

    /**
     * Both callbacks are posted to the UI thread: onDisplayFrame with each index from 0 to count -
     * 1, and onPlayerStop when playback ends or is stopped.
     */
    public interface PlaybackEventListener {
        void onDisplayFrame(int index);
        void onPlayerStop();
    }

    private PlaybackEventListener callBack;
    private MediaPlayer mediaPlayer;
    private ImageView displayView;
    private int startPosition;
    private int fps;
    private int framesCount;
    private Thread player;
    private String sound;

    /**
     * Only stores the values and starts nothing. fps sets the time per frame as 1000/fps
     * milliseconds, so 12 fps gives 83 ms.
     */
    public void preparePlayer(ImageView displayView, int startPosition, int fps, int frameCount, String sound) {
        this.displayView = displayView;
        this.startPosition = startPosition;
        this.fps = fps;
        this.framesCount = frameCount;
        this.sound = sound;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callBack = (PlaybackEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PlaybackEventListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Playback starts once the view exists, because play() reads the progress bar from
        // getView().
        play();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps the thread from posting frames and playing sound while the fragment
        // is paused.
        stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MediaPlayer is created only by the first playback that has a sound, so it can still
        // be null here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void play () {

        Log.i("Motion" , "lets try to play it");
        // Any earlier playback is stopped first, so at most one frame thread is referenced by
        // player.
        stop();
        Log.i("Motion" ,"----------- and now play");

        ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progressBar1);
        bar.setMax(framesCount);

        player = new Thread(new Runnable() {

            // Runs on the player thread when playback ends or is interrupted. It stops the sound,
            // then resets the progress, notifies the host and clears the thread reference on the
            // UI thread. A thread that stop() has already let go of does none of this: stop() has
            // done it, and the sound and the reference may belong to a newer thread.
            private void reset() {

                final Thread self = Thread.currentThread();
                if (player == self && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (player != self) {
                                return;
                            }
                            Log.i("Motion", "----------- stop Frame: from reset");
                            View view = getView();
                            if (view != null) {
                                ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
                                bar.setProgress(0);
                            }
                            callBack.onPlayerStop();
                            player = null;
                        }
                    });
                }
            }

            // Acts as a toggle: a MediaPlayer that is already playing is stopped and reset.
            // Otherwise the file at that path is loaded through a file Uri, prepared synchronously
            // and started. A failed load only prints the trace, and the frames play without sound.
            private void play(String sound) {
                Log.i("Motion", "----------- play sounds");
                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                } else {
                    try {
                        Uri soundUri = Uri.fromFile(new File(sound));
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(getActivity(), soundUri);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void run() {
                Log.i("Motion", "----------- Run...");
                // The sound starts before the first frame is posted, so audio and frames begin
                // together.
                if (sound != null && !sound.isEmpty())
                    play(sound);

                int currentFrame = 0;

                while (currentFrame < framesCount) {
                    // An interrupt that arrives outside sleep does not throw, so the flag is
                    // checked on each pass as well.
                    if (Thread.currentThread().isInterrupted()) {
                        reset();
                        return;
                    }
                    final int frameToShow = currentFrame;
                    Activity activity = getActivity();
                    // Once the fragment has left its activity, the thread ends without reset,
                    // since there is no UI thread to post to.
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i("Motion", "----------- Play Frame: " + frameToShow);

                            View view = getView();
                            // The view may be gone by the time this runs; the frame is then
                            // skipped and the host is not called.
                            if (view != null) {
                                ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
                                bar.setProgress(frameToShow);
                                callBack.onDisplayFrame(frameToShow);
                            }
                        }
                    });
                        try {
                            int duration = (int) (1000F * (1F / fps));
                            Thread.sleep(duration);
                            currentFrame ++;
                        } catch (InterruptedException ex) {
                            reset();
                            return;
                        }
                }
                // Reached after the last index, count - 1, has been shown and its frame time has
                // passed.
                reset();
            }
        });
        player.start();
    }

    public void stop() {

        Log.i("Motion", "Stopping...");

        // With no thread running, stop does nothing and sends no callback.
        if (player != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();
            player.interrupt();
            // Clearing player before the thread reacts makes that thread's reset skip the sound
            // and callback, because player no longer equals it.
            player = null;

            Log.i("Motion" , "----------- stop Frame: from stop");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        View view = getView();
                        if (view != null) {
                            ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
                            bar.setProgress(0);
                        }
                        callBack.onPlayerStop();
                    }
                });
            }
        }
    }
}
