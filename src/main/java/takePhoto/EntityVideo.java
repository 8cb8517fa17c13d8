/*
 * Serializable holder for one local video's file path, thumbnail path and duration in
 * milliseconds. PhotoUtils.getVideo reads it back from a result's "video" extra.
 */
package takePhoto;

import java.io.Serializable;

/**
 * 本机视频：文件路径、缩略图路径、时长（毫秒）
 */
public class EntityVideo implements Serializable {

    private String path;
    private String thumbPath;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
