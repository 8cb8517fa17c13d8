/*
 * Holds one advertisement as URL, image, text, color and id. The string fields start as empty
 * strings, so a fresh object yields "" rather than null, and adId stays 0 until set.
 */
package main.tools.beans;

/**
 * 广告：启动页 ads_0，首页 ads_1、ads_2
 */
public class Ads {
    private String adUrl = "";
    private String adImage = "";
    private String adText = "";
    private String adColor = "";
    private int adId;

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getAdColor() {
        return adColor;
    }

    public void setAdColor(String adColor) {
        this.adColor = adColor;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }
}
