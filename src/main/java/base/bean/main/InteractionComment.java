/*
 * Holds one top-level comment and its author, with the replies to it kept as raw Ason objects in
 * comments.
 */
package base.bean.main;

import com.afollestad.ason.Ason;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动评论（comments 为其下的回复）
 */
public class InteractionComment {

    private String cmtId;
    private String userId;
    private String nickName;
    private String headImage;
    private long addTime;
    private String cmtContent;
    private String replyName;
    /**
     * Initialized to an empty list, so getComments is non-null by default. The getter returns this
     * same list, so changing the returned list changes the comment itself.
     */
    private List<Ason> comments = new ArrayList<>();

    public String getCmtId() {
        return cmtId;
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

    public long getAddTime() {
        return addTime;
    }

    public String getCmtContent() {
        return cmtContent;
    }

    public String getReplyName() {
        return replyName;
    }

    public List<Ason> getComments() {
        return comments;
    }
}
