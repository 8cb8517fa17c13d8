/*
 * Serializable record of what is needed to play one monitored video device, plus its name, page
 * URL and a voice flag with its own accessor pair.
 */
package ezVideo;

import java.io.Serializable;

/**
 * 萤石视频监控设备：播放所需的令牌、序列号、验证码、通道号，以及房间名、网页地址和是否可对讲
 */
public class Device implements Serializable {
    public String accessToken;
    public String serial;
    public String verifyCode;
    public int channelNo;
    public String name;
    public String url;
    public boolean voice;

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }
}
