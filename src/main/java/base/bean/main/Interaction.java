/*
 * Holds one interaction post with its author, text, counters and viewer state. The counters and
 * the like/follow flags have setters, so a shown item can be updated in place. eventType lets the
 * same object travel as an event that says which kind of change happened. Images, tags and the
 * video cover stay as raw Ason JSON rather than typed beans.
 */
package base.bean.main;

import com.afollestad.ason.Ason;
import com.afollestad.ason.AsonArray;

/**
 * 互动帖子
 */
public class Interaction {

    private int eventType;//EventBus 事件：4 详情有更新，5 新发布
    private int itaId;
    private int itaType;//1 图文，2 视频
    private String userId;
    private String nickName;
    private String headImage;
    private String itaContent;
    private int likeNum;
    private int cmtNum;
    private int followNum;
    private boolean isLike;
    private boolean isFollow;
    /**
     * Each image is an Ason object, so its inner fields are read by key where they are used. It
     * has no initializer, so it is null unless filled.
     */
    private AsonArray<Ason> images;
    private AsonArray<Ason> tags;
    /**
     * A single JSON object for the video cover, meaningful when itaType marks a video post.
     */
    private Ason videoImg;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getItaId() {
        return itaId;
    }

    public int getItaType() {
        return itaType;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getItaContent() {
        return itaContent;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCmtNum() {
        return cmtNum;
    }

    public void setCmtNum(int cmtNum) {
        this.cmtNum = cmtNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public AsonArray<Ason> getImages() {
        return images;
    }

    public AsonArray<Ason> getTags() {
        return tags;
    }

    public Ason getVideoImg() {
        return videoImg;
    }
}
