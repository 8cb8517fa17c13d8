// Stand-in for VideoSlimmer's missing classes (com.prilavia.videoslimmer): the encoder's progress callback.
package com.prilavia.videoslimmer.listner;

public interface SlimProgressListener {
    /** progress: 0 to 100. */
    void onProgress(float progress);
}
