/*
 * Describes one menu entry on a module home page. group and value identify it, name and img give
 * its label and drawable, type and url say where it leads, and go holds the fragment class to
 * open. String fields start empty, so an entry built with the no-argument constructor has no null
 * text.
 */
package base.bean.piano;

import com.base.XFragment;

/**
 * 模块首页的菜单项：本地定义的图标和页面，与服务器返回的权限菜单按 value 匹配
 */
public class Menu {

    private String group = "";
    private String value = "";
    private String name = "";
    /**
     * Drawable resource id, left at zero unless the full constructor or setImg sets it.
     */
    private int img;
    private String type = "";//local / cloud
    private String url = "";
    private String memo = "";
    private int infoCount;
    private Class<? extends XFragment> go;

    public Menu() {
    }

    /**
     * memo and infoCount are not taken here, so they keep their defaults: empty text and zero.
     */
    public Menu(String group, String value, String name, int img, String type, String url, Class<? extends XFragment> go) {
        this.group = group;
        this.value = value;
        this.name = name;
        this.img = img;
        this.type = type;
        this.url = url;
        this.go = go;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setInfoCount(int infoCount) {
        this.infoCount = infoCount;
    }

    public Class<? extends XFragment> getGo() {
        return go;
    }

    public void setGo(Class<? extends XFragment> go) {
        this.go = go;
    }
}
