// Stand-in for VideoSlimmer's missing classes (com.prilavia.videoslimmer): the MediaCodec transcoder. This one
// writes the source video to the destination as it is (no re-encoding) and reports progress up to 100.
package com.prilavia.videoslimmer;

import com.prilavia.videoslimmer.listner.SlimProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoSlimEncoder {
    /**
     * outputWidth, outputHeight and bitrate are ignored here and the bytes are copied unchanged,
     * whereas VideoSlimmer re-encodes the video with MediaCodec to that size and bitrate.
     */
    public boolean convertVideo(String sourcePath, String destinationPath, int outputWidth, int outputHeight,
                                int bitrate, SlimProgressListener listener) {
        if (sourcePath == null || destinationPath == null) {
            return false;
        }
        File source = new File(sourcePath);
        File destination = new File(destinationPath);
        if (!source.isFile() || source.getAbsoluteFile().equals(destination.getAbsoluteFile())) {
            return false;
        }
        File parent = destination.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        long total = source.length();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (percent != lastPercent && listener != null) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
        } catch (IOException e) {
            destination.delete();
            return false;
        }
        if (lastPercent != 100 && listener != null) {
            listener.onProgress(100);
        }
        return true;
    }
}
