/*
 * Small working replacement for the Android ffmpeg wrapper's FfmpegController, which no registry
 * serves: it hands the encoding to the ffmpeg program on the PATH (Debian's ffmpeg package).
 */
package org.ffmpeg.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FfmpegController {
    private static final String FRAME_PATTERN = "frame%05d.jpg";

    private final File workDir;

    public FfmpegController(Context context, File workDir) {
        this.workDir = workDir;
    }

    /**
     * Encodes the images, in order, into an MP4 at fps, with the audio fitted to the video's length
     * when audioPath is not null: cut when longer, followed by silence when shorter. A bitrate,
     * width or height of 0 keeps ffmpeg's default; the dimensions are made even either way.
     * processComplete gets ffmpeg's exit code before this returns.
     */
    public void convertToVideo(List<String> images, String audioPath, String outputPath, int bitrate, int fps,
                               int width, int height, ShellUtils.ImageShellCallback callback) throws IOException {
        workDir.mkdirs();
        Path framesDir = Files.createTempDirectory(workDir.toPath(), "frames");
        try {
            for (int i = 0; i < images.size(); i++) {
                Files.copy(Paths.get(images.get(i)), framesDir.resolve(String.format(FRAME_PATTERN, i + 1)));
                callback.imageProgress(images.size(), i + 1);
            }

            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            cmd.add("-y");
            cmd.add("-framerate");
            cmd.add(String.valueOf(fps));
            cmd.add("-i");
            cmd.add(framesDir.resolve(FRAME_PATTERN).toString());
            if (audioPath != null) {
                cmd.add("-i");
                cmd.add(audioPath);
                // Silence after the audio, so that -shortest ends the file with the video.
                cmd.add("-af");
                cmd.add("apad");
                cmd.add("-shortest");
            }
            if (bitrate > 0) {
                cmd.add("-b:v");
                cmd.add(String.valueOf(bitrate));
            }
            cmd.add("-vf");
            cmd.add(width > 0 && height > 0 ? "scale=" + width + ":" + height : "scale=trunc(iw/2)*2:trunc(ih/2)*2");
            cmd.add("-pix_fmt");
            cmd.add("yuv420p");
            cmd.add(outputPath);

            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    callback.shellOut(line);
                }
            }
            callback.processComplete(process.waitFor());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while encoding", e);
        } finally {
            File[] copies = framesDir.toFile().listFiles();
            if (copies != null) {
                for (File copy : copies) {
                    copy.delete();
                }
            }
            framesDir.toFile().delete();
        }
    }
}
