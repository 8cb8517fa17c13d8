// Stand-in for the unserved Uniview NetDEV camera SDK (com.sdk): the SDK entry points. No camera is reached: a login with an address
// and a user name returns a handle, preview and talk calls on a valid handle are accepted; no video or sound.
package com.sdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetDEVSDK {
    public static int gdwWinIndex;
    public static long lpUserID;

    private static long nextHandle = 1;
    private static final Set<Long> users = new HashSet<>();
    private static final Set<Long> voiceHandles = new HashSet<>();

    public boolean NETDEV_Init() {
        return true;
    }

    /** Frees what the SDK holds: every login and talk handle. */
    public boolean NETDEV_Cleanup() {
        synchronized (NetDEVSDK.class) {
            users.clear();
            voiceHandles.clear();
        }
        return true;
    }

    public static boolean NETDEV_SetT2UPayLoad(int payLoad) {
        return true;
    }

    private static synchronized long newHandle() {
        return nextHandle++;
    }

    /** Returns a user handle, or 0 when the login data lack an address or a user name. */
    public static synchronized long NETDEV_Login_V30(NETDEV_DEVICE_LOGIN_INFO_S loginInfo, NETDEV_SELOG_INFO_S selogInfo) {
        if (loginInfo == null || isEmpty(loginInfo.szIPAddr) || isEmpty(loginInfo.szUserName)) {
            return 0;
        }
        long handle = newHandle();
        users.add(handle);
        return handle;
    }

    /** Ends the login; false when the handle was not logged in. */
    public static synchronized boolean NETDEV_Logout(long userId) {
        return users.remove(userId);
    }

    public static boolean NETDEV_Android_SetAlarmCallBack_V30(long userId, AlarmMessCallBackV30 callBack, int userData) {
        return users.contains(userId);
    }

    public static boolean NETDEV_Android_SetExceptionCallBack(ExceptionCallBack_PF callBack, int userData) {
        return true;
    }

    /** The stand-in camera has one channel (1); it sends no stream, so it is reported offline. */
    public static synchronized List<NETDEV_VIDEO_CHL_DETAIL_INFO_S> NETDEV_QueryVideoChlDetailList(long userId, int maxCount) {
        if (!users.contains(userId) || maxCount < 1) {
            return null;
        }
        List<NETDEV_VIDEO_CHL_DETAIL_INFO_S> list = new ArrayList<>();
        NETDEV_VIDEO_CHL_DETAIL_INFO_S channel = new NETDEV_VIDEO_CHL_DETAIL_INFO_S();
        channel.dwChannelID = 1;
        channel.enStatus = 0;
        channel.bPtzSupported = 0;
        list.add(channel);
        return list;
    }

    public static synchronized long NETDEV_RealPlay(long userId, NETDEV_PREVIEWINFO_S previewInfo, int winIndex) {
        return users.contains(userId) && previewInfo != null ? newHandle() : 0;
    }

    public static boolean NETDEV_StopRealPlay(long liveViewHandle, int winIndex) {
        return liveViewHandle != 0;
    }

    public static boolean Scale(float ratio, float x, float y, int winIndex) {
        return true;
    }

    public static boolean NETDEV_Android_SetPlayDecodeAudioCB(long liveViewHandle, NETDEV_DECODE_AUDIO_DATA_CALLBACK_PF callBack,
                                                              int userData, long userId) {
        return liveViewHandle != 0;
    }

    public static boolean NETDEV_OpenSound(long liveViewHandle) {
        return liveViewHandle != 0;
    }

    public static boolean NETDEV_CloseSound(long liveViewHandle) {
        return liveViewHandle != 0;
    }

    public static synchronized long NETDEV_Android_StartInputVoiceSrv(long userId, int channelId) {
        if (!users.contains(userId)) {
            return 0;
        }
        long handle = newHandle();
        voiceHandles.add(handle);
        return handle;
    }

    public static synchronized boolean NETDEV_InputVoiceData(long voiceHandle, byte[] data, int size, NETDEV_AUDIO_SAMPLE_PARAM_S param) {
        return voiceHandles.contains(voiceHandle);
    }

    /** Returns 1 when the talk handle was open, 0 otherwise. */
    public static synchronized int NETDEV_Android_StopInputVoiceSrv(long voiceHandle) {
        return voiceHandles.remove(voiceHandle) ? 1 : 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
