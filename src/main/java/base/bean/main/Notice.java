/*
 * Serializable record shared by announcements, news and messages. The news fields id, title,
 * content, author, date, image, type and typeId have setters. The message fields msgId,
 * msgcontent, addtime and isreaded have getters only. Being Serializable lets the whole record
 * pass through Java serialization.
 */
package base.bean.main;

import java.io.Serializable;

/**
 * 公告 / 新闻 / 消息
 */
public class Notice implements Serializable {

    private int id;//新闻id
    private String title;
    private String content;
    private String author;
    private String date;
    private String image;
    private String type;//新闻类型
    /**
     * Numeric type kept next to the text type name. The class does not tie the two together, so
     * callers must set both consistently.
     */
    private int typeId;
    private String msgId;
    private String msgcontent;
    private long addtime;
    /**
     * Its getter is isIsreaded, the bean-style name built from the field isreaded.
     */
    private boolean isreaded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public long getAddtime() {
        return addtime;
    }

    public boolean isIsreaded() {
        return isreaded;
    }
}
