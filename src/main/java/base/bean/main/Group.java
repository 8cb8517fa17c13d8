/*
 * Holds one circle post with its author, content, creation time and like state. Only likeCount and
 * islike have setters, so a like toggle can update the item in place while the other fields keep
 * the values they were filled with.
 */
package base.bean.main;

/**
 * 圈子动态
 */
public class Group {

    private String dynamicId;
    private String content;
    private String nickName;
    private String headImage;
    private long createTime;
    private int likeCount;
    private boolean islike;
    private boolean isdel;

    public String getDynamicId() {
        return dynamicId;
    }

    public String getContent() {
        return content;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public boolean isIsdel() {
        return isdel;
    }
}
