/*
 * Holds one feedback entry: id, text, time added and reply. Both string fields start as empty
 * strings, so they read back "" rather than null until set, and the numbers start at 0.
 */
package main.tools.beans;

/**
 * 投诉反馈
 */
public class FeedBack {
    private int id;
    private String content = "";
    private long addTime;
    private String backContent = "";//回复，未受理时为空

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getBackContent() {
        return backContent;
    }

    public void setBackContent(String backContent) {
        this.backContent = backContent;
    }
}
