// Stand-in for VideoSlimmer's missing classes (com.prilavia.videoslimmer): starts the vendored VideoSlimTask on
// the stand-in encoder (which copies the video as it is).
package com.prilavia.videoslimmer;

public class VideoSlimmer {
    public interface ProgressListener {
        void onStart();

        void onFinish(boolean result);

        /** progress: 0 to 100. */
        void onProgress(float progress);
    }

    public static VideoSlimTask convertVideo(String srcPath, String destPath, int outputWidth, int outputHeight,
                                             int bitrate, ProgressListener listener) {
        VideoSlimTask task = new VideoSlimTask(listener);
        task.execute(srcPath, destPath, outputWidth, outputHeight, bitrate);
        return task;
    }
}
