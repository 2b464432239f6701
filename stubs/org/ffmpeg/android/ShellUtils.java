/*
 * Stand-in for the Android ffmpeg wrapper's ShellUtils, which no registry serves: the callback
 * through which FfmpegController reports its work.
 */
package org.ffmpeg.android;

public class ShellUtils {
    public interface ImageShellCallback {
        void shellOut(String shellLine);

        void processComplete(int exitValue);

        void imageProgress(int totalNumber, int currentNumber);
    }
}
