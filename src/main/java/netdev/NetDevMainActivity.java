/*
 * Logs into a network video device on a worker thread, then on the UI thread registers the alarm
 * and exception callbacks, queries the video channels, picks the last one and starts live playback
 * with sound in the CPlayView. A Handler check 10 seconds after login starts shows a timeout toast
 * if no login result has been posted by then. Voice talk opens a voice-input session, asks for the
 * microphone permission and feeds each recorded chunk into that session. The session id, live-view
 * handle, talk handle and chosen channel are fields shared by all these steps, and onDestroy
 * releases them in reverse order.
 */
package netdev;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.base.BaseActivity;

import com.base.views.XToast;
import com.sdk.AlarmCallBack_PF;
import com.sdk.AlarmMessCallBackV30;
import com.sdk.ExceptionCallBack_PF;
import com.sdk.NETDEV_AUDIO_SAMPLE_PARAM_S;
import com.sdk.NETDEV_DECODE_AUDIO_DATA_CALLBACK_PF;
import com.sdk.NETDEV_DEVICE_LOGIN_INFO_S;
import com.sdk.NETDEV_PREVIEWINFO_S;
import com.sdk.NETDEV_SELOG_INFO_S;
import com.sdk.NETDEV_VIDEO_CHL_DETAIL_INFO_S;
import com.sdk.NetDEVSDK;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class NetDevMainActivity extends BaseActivity {
    /**
     * Static, so it is shared across instances; startVideo resets it to 1.0 for each new stream.
     */
    private static float scaleRatio = 1.0f;
    private TextView infoTv;
    private CPlayView m_oPlayer;
    NetDEVSDK oNetDemo;
    AlarmCallBack_PF alarmCallback;
    ExceptionCallBack_PF pfExceptionCallBack;
    AlarmMessCallBackV30 pfAlarmCallBackV30;

    /*---------------------------登录设备和设备信息--------------------------------*/
    String strUserName = "admin";
    String strPassword = "123456";
    String strDevIP = "172.16.10.28";
    Integer strPort = 80;
    /**
     * Zero means no session; the login thread fills it, and the playback, sound and talk calls
     * read it.
     */
    Long lpUserID = 0L;

    /**
     * Stays null until loginSuccess finds at least one channel; startTalk checks for null, but
     * startVideo reads it directly.
     */
    private NETDEV_VIDEO_CHL_DETAIL_INFO_S netdevVideoChlDetailInfoS;
    private View title_back;
    Thread loginThread;
    /**
     * Written by the posted login result and read by the timeout runnable; both run on the main
     * thread, so the 10-second check sees whether a result has arrived.
     */
    boolean loginSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 布局文件
         */
        setContentView(R.layout.activity_netdev_main);
        title_back = findViewById(R.id.title_back);
        infoTv = findViewById(R.id.infoTv);
        m_oPlayer = findViewById(R.id.m_oPlayer);
        toggleTalk = findViewById(R.id.toggleTalk);


        // Each extra falls back to the same value as its field initializer, so a missing key
        // leaves that setting unchanged.
        Bundle bundNet = getIntent().getExtras();
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });
        if (null != bundNet) {
            strUserName = bundNet.getString("strUserName", "admin");
            strPassword = bundNet.getString("strPassword", "123456");
            strDevIP = bundNet.getString("strDevIP", "172.16.10.28");
            strPort = bundNet.getInt("strPort", 80);
        }

        //初始化sdk
        initSDK();
        //登录设备
        localLogin();
    }

    //初始化SDK
    private void initSDK() {
        // The callback objects are created here and only registered after a successful login,
        // using these same instances.
        oNetDemo = new NetDEVSDK();
        alarmCallback = new AlarmCallBack_PF();
        pfExceptionCallBack = new ExceptionCallBack_PF();
        pfAlarmCallBackV30 = new AlarmMessCallBackV30();
        oNetDemo.NETDEV_Init();
        NetDEVSDK.NETDEV_SetT2UPayLoad(800);
    }

    //登录设备
    private void localLogin() {
        // Cleared before each attempt so the timeout check reflects only this login.
        loginSuccess = false;
        loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NETDEV_DEVICE_LOGIN_INFO_S netdevDeviceLoginInfoS = new NETDEV_DEVICE_LOGIN_INFO_S();
                NETDEV_SELOG_INFO_S netdevSelogInfoS = new NETDEV_SELOG_INFO_S();
                netdevDeviceLoginInfoS.szIPAddr = strDevIP;  // 设备地址
                netdevDeviceLoginInfoS.dwPort = strPort;
                netdevDeviceLoginInfoS.szUserName = strUserName;
                netdevDeviceLoginInfoS.szPassword = strPassword;
                // Window 1 must match m_oPlayer.m_dwWinIndex: RealPlay and Scale use this static,
                // while StopRealPlay uses the player's field.
                NetDEVSDK.gdwWinIndex = 1;
                // The login call runs off the main thread; its result is kept both in the SDK
                // static and in this activity's field.
                NetDEVSDK.lpUserID = NetDEVSDK.NETDEV_Login_V30(netdevDeviceLoginInfoS, netdevSelogInfoS);
                lpUserID = NetDEVSDK.lpUserID;

                // Callback registration and the view updates in loginSuccess are posted to the UI
                // thread. The flag is set for either outcome, so a failed login also suppresses
                // the timeout toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginSuccess = true;
                        if (0 != NetDEVSDK.lpUserID) {
                            // 设置告警回调和异常回调
                            NetDEVSDK.NETDEV_Android_SetAlarmCallBack_V30(NetDEVSDK.lpUserID, pfAlarmCallBackV30, 0);
                            NetDEVSDK.NETDEV_Android_SetExceptionCallBack(pfExceptionCallBack, 0);
                            loginSuccess();
                        } else {
                            XToast.normal("登录失败...");

                        }
                    }
                });
            }
        });
        loginThread.start();
        //10秒中登录超时
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loginSuccess) {
                    try {
                        loginThread.interrupt();
                        XToast.normal("登录超时...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 10 * 1000);
    }

    //登录成功; 绑定屏幕，获取通道信息，默认最后一个通道开启播放
    private void loginSuccess() {
        List<NETDEV_VIDEO_CHL_DETAIL_INFO_S> listObj;
        // A null or empty result skips playback and only shows a toast.
        listObj = NetDEVSDK.NETDEV_QueryVideoChlDetailList(lpUserID, 64);
        if (listObj != null && listObj.size() > 0) {
            /*这里如果通道能力集查询成功，我们默认显示最后一个通道*/
            netdevVideoChlDetailInfoS = listObj.get(listObj.size() - 1);

            /*这里将视频显示窗口的窗口号设置为1号窗口*/
            this.m_oPlayer.m_dwWinIndex = 1;
            // Drawing stays off until startVideo turns it on.
            this.m_oPlayer.m_bCanDrawFrame = false;

            /*显示通道号、在线状态和是否支持云台*/
            String strTempInfo = "Channel - " + netdevVideoChlDetailInfoS.dwChannelID
                    + ": Status -" + ((netdevVideoChlDetailInfoS.enStatus == 1)
                    ? "Online" : "Offline")
                    + "  Ptz -" + ((netdevVideoChlDetailInfoS.bPtzSupported == 0)
                    ? "No" : "Yes");
            infoTv.setText(strTempInfo);
            //开启当前视频
            startVideo(null);
        } else {
            XToast.normal("查询通道能力集异常");
        }

    }


    //开启直播流
    public void startVideo(View view) {
        Log.d("NETDEVSDK", "startVideo");
        NETDEV_PREVIEWINFO_S netdevPreviewinfoS = new NETDEV_PREVIEWINFO_S();
        netdevPreviewinfoS.dwChannelID = netdevVideoChlDetailInfoS.dwChannelID;
        netdevPreviewinfoS.dwLinkMode = 1;
        netdevPreviewinfoS.dwStreamIndex = 0;
        m_oPlayer.m_bCanDrawFrame = true;//开始播放

        // Stops any stream still held by the current handle before a new one is opened, so
        // repeated calls do not leave a stream running; on the first call the handle is still 0.
        NetDEVSDK.NETDEV_StopRealPlay(lpLiveViewHandle, m_oPlayer.m_dwWinIndex);

        lpLiveViewHandle = NetDEVSDK.NETDEV_RealPlay(lpUserID, netdevPreviewinfoS,
                NetDEVSDK.gdwWinIndex);
        // Each new stream starts unzoomed, at scale 1.0 with offsets 0, 0.
        scaleRatio = 1.0f;
        NetDEVSDK.Scale(1.0f, 0, 0, NetDEVSDK.gdwWinIndex);
        // Sound is bound to the handle returned above, so it has to follow RealPlay.
        startSound(null);

    }

    //停止直播
    public void stopVideo(View view) {
        // Returns early if drawing is already off, so a second stop does not reach the SDK.
        if (!m_oPlayer.m_bCanDrawFrame) {
            return;
        }
        m_oPlayer.m_bCanDrawFrame = false;//停止播放
        NetDEVSDK.NETDEV_StopRealPlay(lpLiveViewHandle, m_oPlayer.m_dwWinIndex);
    }

    private Long lpLiveViewHandle = 0L;

    //开启声音
    public void startSound(View view) {
        NETDEV_DECODE_AUDIO_DATA_CALLBACK_PF netdevDecodeAudioDataCallbackPf = new NETDEV_DECODE_AUDIO_DATA_CALLBACK_PF();
        // The decode callback is set on the live handle before sound is opened; stopSound clears
        // it with null after closing.
        NetDEVSDK.NETDEV_Android_SetPlayDecodeAudioCB(lpLiveViewHandle, netdevDecodeAudioDataCallbackPf, 0, lpUserID);
        NetDEVSDK.NETDEV_OpenSound(lpLiveViewHandle);
    }

    //关闭声音
    public void stopSound(View view) {
        NetDEVSDK.NETDEV_CloseSound(lpLiveViewHandle);
        NetDEVSDK.NETDEV_Android_SetPlayDecodeAudioCB(lpLiveViewHandle, null, 0, lpUserID);
    }

    /*------------------------------------语音对讲开始----------------------------------*/
    private long m_lpVoiceComHandle = 0;

    public void toggleTalk(View view) {
        // Talk requires a logged-in session.
        if (NetDEVSDK.lpUserID == 0) {
            return;
        }
        if (m_lpVoiceComHandle != 0) {
            stopTalk(null);
        } else {
            startTalk(null);
        }
    }

    public ImageView toggleTalk;

    //开启对讲
    public void startTalk(View view) {

        //语音对讲
        if (0 != m_lpVoiceComHandle || null == netdevVideoChlDetailInfoS) {
            return;
        }

        // voice talk
        m_lpVoiceComHandle = NetDEVSDK.NETDEV_Android_StartInputVoiceSrv(lpUserID, netdevVideoChlDetailInfoS.dwChannelID);
        if (0 == m_lpVoiceComHandle) {
            System.out.println("StartInputVoiceSrv failed.");
            return;
        }
        AndPermission.with(mContext)
                .permission(Manifest.permission.RECORD_AUDIO)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        toggleTalk.setImageResource(R.drawable.play_talk);

                        // Each recorded chunk is forwarded to the open talk session with its byte
                        // count.
                        AudioRecordManager.getInstance().startRecording(new AudioRecordManager.OnAudioRecordListener() {
                            @Override
                            public void onVoiceRecord(byte[] bArr, int iSize) {
                                // The sample parameters are rebuilt for every chunk: one channel,
                                // 8000 Hz and format value 1.
                                NETDEV_AUDIO_SAMPLE_PARAM_S stuAudioParam = new NETDEV_AUDIO_SAMPLE_PARAM_S();
                                stuAudioParam.dwChannels = 1;
                                stuAudioParam.dwSampleRate = 8000;
                                stuAudioParam.enSampleFormat = 1;
                                NetDEVSDK.NETDEV_InputVoiceData(m_lpVoiceComHandle, bArr, iSize, stuAudioParam);
                            }
                        });
                    }
                })
                .onDenied(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        XToast.normal("麦克风权限被拒绝");
                    }
                }).start();


    }

    //停止对讲
    public void stopTalk(View view) {
        if (0 == m_lpVoiceComHandle) {
            return;
        }
        // On a 0 result, recording continues and the handle is kept, so a later stopTalk can try
        // again.
        int bRet = NetDEVSDK.NETDEV_Android_StopInputVoiceSrv(m_lpVoiceComHandle);
        if (0 == bRet) {
            System.out.println("StopInputVoiceSrv failed.");
        } else {
            AudioRecordManager.getInstance().stopRecording();
            m_lpVoiceComHandle = 0;
            // Resetting the handle to 0 here is what lets toggleTalk start a new session.
            toggleTalk.setImageResource(R.drawable.play_talk_dis);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Talk and video stop before logout, and logout comes before SDK cleanup. Any exception
        // skips the remaining steps and is only printed.
        try {
            stopTalk(null);
            stopVideo(null);
            loginThread.interrupt();
            NetDEVSDK.NETDEV_Logout(lpUserID);
            oNetDemo.NETDEV_Cleanup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/*------------------------------------语音对讲结束----------------------------------*/
}
