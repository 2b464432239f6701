/*
 * Plays a project's frames as a slideshow. A Timer moves currentPosition forward once per frame
 * interval and posts each index to the listener on the main thread. A MediaPlayer plays the
 * project's sound from the matching time offset. pause and stop both cancel the Timer and release
 * the sound, and stop also rewinds to frame zero. Each play call makes a new Timer, and only the
 * latest one is kept in playerTimer for pause and stop to cancel.
 */
package us.feras.motion.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import us.feras.motion.db.Project;

public class FramesPlayer {

    private Project project;
    private Timer playerTimer;
    int currentPosition = 0;
    PlaybackEventListener callBack;
    private Context context;
    private MediaPlayer mediaPlayer;

    public FramesPlayer(Context context, Project project, int startPosition, PlaybackEventListener playbackListener) {
        this.context = context;
        setProject(project);
        this.callBack = playbackListener;
        currentPosition = startPosition;
        // Shows the start frame at once, because play's first tick only comes after one full
        // interval.
        new Handler(Looper.getMainLooper()).post(() -> callBack.onDisplayFrame(currentPosition));
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Does nothing without a sound path. If the player is already playing, this call stops and
     * resets it instead of starting it.
     */
    private synchronized void playMusic() {
        if (getProject().getSound() != null && !getProject().getSound().isEmpty()) {
            Log.i("Motion", "----------- play sounds");
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } else {
                try {
                    Uri soundUri = Uri.fromFile(new File(getProject().getSound()));
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(context, soundUri);
                    mediaPlayer.prepare();
                    // Frame index to milliseconds
                    int fps = getProject().getFps();
                    // At 12 fps, frame 30 seeks to 30 * 1000 / 12 = 2500 ms. An fps of zero or
                    // less starts the sound at 0.
                    mediaPlayer.seekTo(fps > 0 ? currentPosition * 1000 / fps : 0);
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the sound's player on every stop or pause, and playMusic makes a new one on the
     * next play. Synchronized with playMusic, since stop() runs on the Timer thread.
     */
    private synchronized void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void play() {
        playerTimer = new Timer();
        TimerTask imagePlayerTask = new TimerTask() {
            @Override
            public void run() {
                // With 10 frames, the tick that finds position 9 ends playback instead of moving
                // on.
                if (currentPosition >= getProject().getFrames().size() - 1) {
                    Log.i("Motion", "Done!!");
                    stop();
                } else {
                    // currentPosition is the frame on screen: the tick moves on to the next one, and
                    // the main thread shows that index, whatever the position is by then.
                    Log.i("Motion", "----------- Play Frame: " + currentPosition);
                    // The lambda can only capture an effectively final local, so the new index is
                    // copied into next.
                    int next = ++currentPosition;
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onDisplayFrame(next));
                }
            }
        };
        // At 12 fps the interval is 83.33 ms, and the casts truncate it to 83 ms for both the
        // first delay and the period.
        float interval = 1000 * (1f / getProject().getFps());
        playerTimer.scheduleAtFixedRate(imagePlayerTask, (int) interval, (int) interval);
        // The sound starts after the ticks are scheduled, from the current position.
        playMusic();
    }

    final void stop() {
        if (playerTimer != null) {
            playerTimer.cancel();
            playerTimer.purge();
        }
        stopMusic();
        // Rewinds to the first frame. The posted task notifies the stop before it shows frame 0.
        currentPosition = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            callBack.onPlayerStop();
            callBack.onDisplayFrame(0);
        });
    }

    public void pause() {
        if (playerTimer != null) {
            playerTimer.cancel();
            playerTimer.purge();
        }
        stopMusic();
        new Handler(Looper.getMainLooper()).post(callBack::onPlayerStop);
    }

    /**
     * Cancels the Timer before the position changes. Playback stays paused until play runs again.
     */
    public void seekTo(int frame) {
        pause();
        currentPosition = frame;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onDisplayFrame(frame));
    }

    /**
     * Frames and sound both resume from the new frame, because play reads currentPosition after
     * seekTo sets it.
     */
    public void seekToAndPlay(int frame) {
        seekTo(frame);
        play();
    }

    public interface PlaybackEventListener {
        void onDisplayFrame(int position);

        void onPlayerStop();
    }
}
