// Stand-in for the unserved OkGo (com.lzy.net:okgo) transfer progress: only the members this app calls.
package com.lzy.okgo.model;

public class Progress {
    /** Bytes sent or received so far, of totalSize; speed in bytes per second. */
    public long currentSize;
    public long totalSize;
    public long speed;

    public Progress(long currentSize, long totalSize, long speed) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "Progress{" + currentSize + "/" + totalSize + ", " + speed + " B/s}";
    }
}
