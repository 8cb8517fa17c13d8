// Stand-in for the unserved EZVIZ open SDK (com.videogo): the live-view player. No video: a play or talk
// request is answered on the handler with the SDK's failure messages (103 play failed, 114 talk failed).
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;

public class EZPlayer {
    private static final int MSG_REALPLAY_PLAY_FAIL = 103;
    private static final int MSG_REALPLAY_VOICETALK_FAIL = 114;

    private final String deviceSerial;
    private final int cameraNo;
    private final String accessToken;
    private Handler handler;

    EZPlayer(String deviceSerial, int cameraNo, String accessToken) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.accessToken = accessToken;
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    /**
     * The holder is ignored in this stub; the real player draws the video on it.
     */
    public boolean setSurfaceHold(SurfaceHolder holder) {
        return true;
    }

    public void setPlayVerifyCode(String verifyCode) {
    }

    public boolean startRealPlay() {
        send(MSG_REALPLAY_PLAY_FAIL, "无法连接摄像头 " + deviceSerial + " (通道 " + cameraNo + ")："
                + (accessToken == null || accessToken.isEmpty() ? "没有访问令牌" : "萤石云服务不可用"));
        return false;
    }

    public boolean stopRealPlay() {
        return true;
    }

    public boolean openSound() {
        // Always false in this stub; the real player returns true when the sound is turned on.
        return false;
    }

    public boolean closeSound() {
        return true;
    }

    public boolean startVoiceTalk() {
        send(MSG_REALPLAY_VOICETALK_FAIL, "无法打开对讲：萤石云服务不可用");
        return false;
    }

    public boolean stopVoiceTalk() {
        return true;
    }

    public boolean release() {
        handler = null;
        return true;
    }

    private void send(int what, String description) {
        if (handler != null) {
            handler.obtainMessage(what, new ErrorInfo(description)).sendToTarget();
        }
    }
}
