/*
 * Exports a list of image paths as an MP4 in a StopFrame folder on external storage, using a frame
 * rate and an optional sound, and keeps the service in the foreground while it runs.
 * onHandleIntent first posts a progress notification and keeps its builder in a field. export then
 * passes the images to FfmpegController with a callback that updates that builder and records
 * success in a shared flag. Afterwards the file goes to the media scanner, the progress
 * notification is removed, and a separate dismissable notification reports success or failure.
 */
package us.feras.motion.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

import us.feras.motion.R;
import us.feras.motion.ui.MainActivity;

public class ExportService extends IntentService {
    /**
     * Intent extra keys read in onHandleIntent: a String array of image paths, an int frame rate
     * and a sound String.
     */
    public static final String EXTRA_IMAGES = "EXTRA_IMAGES" , EXTRA_FPS = "EXTRA_FPS" , EXTRA_SOUND = "EXTRA_SOUND";
    /**
     * Progress notification builder, created in showForegroundNotif and reused by the export
     * callback to post updates; it is null until that method runs.
     */
    NotificationCompat.Builder builder;
    /**
     * Outcome of the current export: the callback writes it and export returns it.
     */
    boolean successfulExport;

    /**
     * The name argument is ignored; both constructors name the worker thread after this class.
     */
    public ExportService(String name) {
        super(ExportService.class.getName());
    }

    public ExportService() {
        super(ExportService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        showForegroundNotif();

        String[] images = intent.getStringArrayExtra(EXTRA_IMAGES);
        // The frame rate falls back to 1 when the extra is absent.
        int fps = intent.getIntExtra(EXTRA_FPS,1);
        String sound = intent.getStringExtra(EXTRA_SOUND);

        // prepare output file in external storage
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        baseDir = baseDir + "/StopFrame/";
        // The output name is the current time in milliseconds, e.g. 1500000000000.mp4, so exports
        // started at different times get different files.
        String outputVideo = baseDir + new Date().getTime()+".mp4";

        boolean success = export(images, fps, outputVideo, sound);
        // The scan runs whether or not the export succeeded.
        scanMedia(outputVideo);

        // Removes the progress notification (id 1337) before the result is posted under its own
        // id, 3434, so the result stays after the service stops.
        stopForeground(true);
        showCompleteNotif(success, outputVideo);
    }

    private void showCompleteNotif(boolean success, String output) {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_file_download_24dp)
                .setWhen(System.currentTimeMillis());

        // Only a successful export gets a tap action, which opens the output file as video/mp4.
        if(success) {
            PendingIntent resultPendingIntent = null;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Log.i("Alex", "********** Output: " + output);

            intent.setDataAndType(Uri.parse("file://" + output), "video/mp4");
            resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notifBuilder.setContentText("Video located in Gallery")
                    .setContentTitle("Video Created")
                    .setTicker("Video Created")
                    .setContentIntent(resultPendingIntent);

        } else {
            notifBuilder.setContentText("Contact support@company.example for help")
                    .setContentTitle("Error exporting video")
                    .setTicker("Error exporting video");
        }

        Notification notif = notifBuilder.getNotification();
        // Clears the result notification when the user taps it.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(3434, notif);
    }

    public boolean export(String[] images, int fps, String outputVideo, String sound) {
        Log.i("alex", "FPS IS : " + fps);
        // Reset first because the field outlives a single call; otherwise an earlier success could
        // be reported for this run.
        successfulExport = false;
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        baseDir += "/StopFrame/";

        // Creates the folder that onHandleIntent's output path points into, if it does not exist
        // yet.
        new File(baseDir).mkdirs();

        Log.i("Alex **********", "base: " + baseDir);


        Log.i("TAG", "audio: " + sound);

        try {
            FfmpegController ffmpegController = new FfmpegController(this, new File(Environment.getExternalStorageDirectory().toString() + "/alex/"));

            ShellUtils.ImageShellCallback imageShellCallback = new ShellUtils.ImageShellCallback() {
                @Override
                public void shellOut(String shellLine) {
                    Log.d("motion", "shellOut: " + shellLine);
                }

                @Override
                public void processComplete(int exitValue) {
                    // Only exit code 0 counts as success; any other code is sent to both crash
                    // reporters and leaves the flag false.
                    if (exitValue == 0) {
                        successfulExport = true;
                    } else {
                        Crashlytics.logException(new Exception("Error Exporting, exit value: " + exitValue));
                        FirebaseCrash.logcat(Log.ERROR, "Export Service (1)", "Error exporting");
                    }
                    Log.d("motion", "processComplete, exitValue: " + exitValue);

                }

                @Override
                public void imageProgress(int totalNumber, int currentNumber) {
                    // Skips updates that arrive before showForegroundNotif has created the
                    // builder.
                    if (builder != null) {
                        // Once every image is combined, e.g. 10 of 10, the bar turns indeterminate
                        // while encoding runs; before that it shows a count such as 4/10.
                        if (currentNumber == totalNumber) {
                            builder.setProgress(0, 0, true)
                                    .setContentText("Generating video, this may take a while.");
                            // Reposting with the same id 1337 replaces the existing foreground
                            // notification instead of adding a second one.
                            startForeground(1337, builder.build());
                        } else {
                            builder.setProgress(totalNumber, currentNumber, false)
                                    .setContentText("Combining images " + currentNumber + "/" + totalNumber);
                            startForeground(1337, builder.build());

                        }

                    }
                }
            };
            // Passes the image paths, sound, output path and frame rate to the controller; the
            // zero arguments are passed as they stand.
            ffmpegController.convertToVideo(Arrays.asList(images), sound, outputVideo, 0, fps, 0, 0, imageShellCallback);

        } catch (IOException e) {
            // An IOException from the controller is reported and makes export return false.
            Log.d("Error", "Error: ", e);
            Crashlytics.logException(new Exception("Export Service (2), Error exporting"));
            FirebaseCrash.logcat(Log.ERROR, "Export Service (2)", "Error exporting");
            FirebaseCrash.report(e);
            e.printStackTrace();
            successfulExport = false;
        }

        // Returns whatever the callback had set by the time convertToVideo returned.
        return successfulExport;
    }

    /**
     * Asks the media scanner to index the file so gallery apps can list it.
     */
    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
    }


    private void showForegroundNotif() {
        Intent i = new Intent(this, MainActivity.class);
        // Tapping the progress notification brings an existing MainActivity to the top instead of
        // stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

         // Kept in the field so imageProgress can update this same notification.
         builder = new NotificationCompat.Builder(this)
                .setProgress(100, 0, false)
                .setContentText("Exporting to Gallery -> Stop Frame")
                .setContentTitle("Exporting video to Gallery")
                .setTicker("Exporting video..")
                .setSmallIcon(R.drawable.ic_file_download_24dp)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pi);

        Notification foregroundNotification = builder.build();
        // Marks the notification as not clearable and as belonging to a foreground service.
        foregroundNotification.flags |= Notification.FLAG_NO_CLEAR;
        foregroundNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1337, foregroundNotification);
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification if the service is destroyed before onHandleIntent
        // removes it.
        stopForeground(true);
        super.onDestroy();
    }
}
