/*
 * Plays a live camera stream through the EZOpenSDK player onto a SurfaceView, and lets the user
 * toggle playback, sound and two-way talk. onCreate reads the Device from XSPUtils under the
 * "device" key. initView then sets the SDK access token, creates the Handler and registers for
 * surface callbacks, so playback first starts when surfaceCreated fires. startRealPlay and
 * stopRealPlay set mStatus and call updateUI at once, while the player reports results later to
 * handleMessage, which moves mStatus to START or FAIL. The play, sound, talk and control buttons
 * and onPause/onResume all branch on mStatus.
 */
package lab

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import base.base.BaseActivity

import com.base.utils.XSPUtils
import com.base.views.XToast
import com.orhanobut.logger.Logger
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZDeviceInfo
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import ezVideo.Device
import ezVideo.LoadingTextView

class VideoControl2Activity : BaseActivity(), Handler.Callback, SurfaceHolder.Callback {
    private var deviceInfo: EZDeviceInfo? = null
    /**
     * Replaced with a new instance on every startRealPlay and null until the surface exists, which
     * is why the sound and talk handlers check it.
     */
    private var player: EZPlayer? = null
    /**
     * Created in initView with this activity as its callback on the current (main) thread, so
     * player events reach handleMessage on the UI thread.
     */
    private lateinit var mHandler: Handler
    private lateinit var device: Device
    /**
     * Tracks whether sound was opened from this screen; starting talk forces it back to false
     * because sound is closed first.
     */
    private var soundOpen = false
    /**
     * Changed only by player messages 113/114/115, never by the click itself, so the talk button
     * follows the state the SDK confirmed.
     */
    private var talkOpen = false

    /**
     * These are local screen states for mStatus, separate from the SDK message codes that
     * handleMessage switches on.
     */
    internal val MSG_PLAY_START = 200
    private val MSG_PLAY_STOP = 201
    private val MSG_PLAY_LOADING = 202
    private val MSG_PLAY_FAIL = 203

    /**
     * Begins as LOADING, so the spinner shows until the first player result; in this state the
     * overlay play icon and onResume do nothing.
     */
    internal var mStatus = MSG_PLAY_LOADING

    /**
     * Returning false passes the message on to the Handler's own handleMessage, which does nothing
     * for a plain Handler.
     */
    override fun handleMessage(msg: Message): Boolean {
        // Ignores events that arrive after finish() so no views are touched on a closing activity.
        if (this.isFinishing) {
            return false
        }
        Logger.d(msg.what.toString() + " : " + msg.obj)

        // 102: playback started, 103: playback failed, 113/114/115: talkback started / failed / stopped
        when (msg.what) {
            102 -> {
                mStatus = MSG_PLAY_START
                updateUI()
            }
            103 -> {
                mStatus = MSG_PLAY_FAIL
                updateUI()
                val tip = findViewById<View>(R.id.realplay_tip_tv) as TextView
                // On playback failure the SDK sends an ErrorInfo in msg.obj; its description
                // becomes the visible tip, which updateUI has just shown.
                val info = msg.obj as ErrorInfo
                tip.text = info.description
            }
            114 -> {
                talkOpen = false
                (findViewById<View>(R.id.realplay_control_talk) as ImageView).setImageResource(R.drawable.play_talk_dis)
                XToast.normal("对讲打开失败")
            }
            113 -> {
                talkOpen = true
                (findViewById<View>(R.id.realplay_control_talk) as ImageView).setImageResource(R.drawable.play_talk)
                XToast.normal("对讲已打开")
            }
            115 -> {
                talkOpen = false
                (findViewById<View>(R.id.realplay_control_talk) as ImageView).setImageResource(R.drawable.play_talk_dis)
                XToast.normal("对讲已关闭")
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_control2)
        statusBarWhite(true)
        // Falls back to an empty Device when nothing is stored; the cast assumes the stored value
        // is a Device.
        device = XSPUtils.get("device", Device()) as Device
        initView()
    }

    fun initData() {

    }

    fun initView() {
        (findViewById<View>(R.id.title_back) as LinearLayout).setOnClickListener { backTo() }
        (findViewById<View>(R.id.title_text) as TextView).text = device.name
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Set before any player exists, because startRealPlay can run as soon as the surface
        // appears.
        EZOpenSDK.getInstance().setAccessToken(device.accessToken)
        // Must exist before surfaceCreated, since startRealPlay hands it to each new player.
        mHandler = Handler(this)
        val realPlaySv = findViewById<View>(R.id.realplay_sv) as SurfaceView
        // Playback starts from surfaceCreated rather than here, because the player needs a live
        // SurfaceHolder.
        realPlaySv.holder.addCallback(this)
        (findViewById<View>(R.id.realplay_play_iv) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The overlay play icon restarts only from STOP; updateUI hides it in LOADING and
                // FAIL anyway.
                if (mStatus == MSG_PLAY_STOP) {
                    startRealPlay()
                }
            }
        })
        (findViewById<View>(R.id.realplay_control_sound) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sound toggles only while playing; soundOpen flips first and the icon mirrors the
                // new value.
                if (mStatus == MSG_PLAY_START) {
                    if (player != null) {
                        if (soundOpen) {
                            soundOpen = false
                            player?.closeSound()
                            (findViewById<View>(R.id.realplay_control_sound) as ImageView).setImageResource(R.drawable.preview_voice_btn)
                        } else {
                            soundOpen = true
                            player?.openSound()
                            (findViewById<View>(R.id.realplay_control_sound) as ImageView).setImageResource(R.drawable.preview_voice_btn_sel)
                        }
                    }
                }
            }
        })
        (findViewById<View>(R.id.realplay_control_talk) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mStatus == MSG_PLAY_START) {
                    if (player != null) {
                        // Devices without voice support are turned away before any permission
                        // prompt.
                        if (!device.isVoice) {
                            XToast.normal("本房间不支持对讲")
                            return
                        }
                        if (mStatus == MSG_PLAY_START) {
                            if (player != null) {
                                if (!talkOpen) {
                                    // RECORD_AUDIO is checked on each talk start. On grant, sound
                                    // is closed and its icon reset before talk starts, and
                                    // talkOpen changes only when the SDK answers with 113 or 114.
                                    AndPermission.with(mContext).permission(Manifest.permission.RECORD_AUDIO).onGranted(object : Action {
                                        override fun onAction(permissions: List<String>) {
                                            soundOpen = false
                                            player?.closeSound()
                                            (findViewById<View>(R.id.realplay_control_sound) as ImageView).setImageResource(R.drawable.preview_voice_btn)
                                            player?.startVoiceTalk()
                                        }
                                    }).onDenied(object : Action {
                                        override fun onAction(permissions: List<String>) {
                                            // Send the user to the app settings to grant the permission
                                            val packageURI = Uri.parse("package:" + mContext.getPackageName())
                                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            startActivity(intent)
                                            XToast.normal("请打开权限")
                                        }
                                    }).start()
                                } else {
                                    // talkOpen stays true until the SDK sends 115 to confirm the
                                    // stop.
                                    player?.stopVoiceTalk()
                                }
                            }
                        } else {
                            XToast.normal("视频未打开")
                        }
                    }
                }
            }
        })

        (findViewById<View>(R.id.realplay_control_play) as ImageView).setOnClickListener {
            // Playing goes to stop; any other state, LOADING and FAIL included, builds a fresh
            // player.
            if (mStatus == MSG_PLAY_START) {
                stopRealPlay()
            } else {
                startRealPlay()
            }
        }
    }

    /**
     * Stops and releases any previous player before creating a new one for device.serial and
     * channelNo, so a repeat call replaces players rather than stacking them on the surface. The
     * status is LOADING at once; START or FAIL comes later through handleMessage.
     */
    private fun startRealPlay() {
        mStatus = MSG_PLAY_LOADING
        updateUI()
        player?.stopRealPlay()
        player?.release()
        player = EZOpenSDK.getInstance().createPlayer(device.serial, device.channelNo)
        player?.setHandler(mHandler)
        player?.setSurfaceHold((findViewById<View>(R.id.realplay_sv) as SurfaceView).holder)
        player?.setPlayVerifyCode(device.verifyCode)
        player?.startRealPlay()
    }

    /**
     * Keeps the player object so a later startRealPlay or onDestroy can release it.
     */
    private fun stopRealPlay() {
        mStatus = MSG_PLAY_STOP
        updateUI()
        if (player != null) {
            player?.stopRealPlay()
        }
    }

    /**
     * Maps mStatus to the overlay: START hides it; FAIL shows the tip text; LOADING shows the
     * spinner; STOP shows the play icon. Only START uses the selected play-button image.
     */
    private fun updateUI() {
        if (mStatus == MSG_PLAY_START) {
            (findViewById<View>(R.id.realplay_loading_rl) as RelativeLayout).visibility = View.GONE
            (findViewById<View>(R.id.realplay_control_play) as ImageView).setImageResource(R.drawable.preview_play_btn_sel)
        } else if (mStatus == MSG_PLAY_FAIL) {
            (findViewById<View>(R.id.realplay_loading_rl) as RelativeLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.realplay_tip_tv) as TextView).visibility = View.VISIBLE
            (findViewById<View>(R.id.realplay_loading) as LoadingTextView).visibility = View.GONE
            (findViewById<View>(R.id.realplay_play_iv) as ImageView).visibility = View.GONE
            (findViewById<View>(R.id.realplay_control_play) as ImageView).setImageResource(R.drawable.preview_play_btn_dis)
        } else if (mStatus == MSG_PLAY_LOADING) {
            (findViewById<View>(R.id.realplay_loading_rl) as RelativeLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.realplay_tip_tv) as TextView).visibility = View.GONE
            (findViewById<View>(R.id.realplay_loading) as LoadingTextView).visibility = View.VISIBLE
            (findViewById<View>(R.id.realplay_play_iv) as ImageView).visibility = View.GONE
            (findViewById<View>(R.id.realplay_control_play) as ImageView).setImageResource(R.drawable.preview_play_btn_dis)
        } else if (mStatus == MSG_PLAY_STOP) {
            (findViewById<View>(R.id.realplay_loading_rl) as RelativeLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.realplay_tip_tv) as TextView).visibility = View.GONE
            (findViewById<View>(R.id.realplay_loading) as LoadingTextView).visibility = View.GONE
            (findViewById<View>(R.id.realplay_play_iv) as ImageView).visibility = View.VISIBLE
            (findViewById<View>(R.id.realplay_control_play) as ImageView).setImageResource(R.drawable.preview_play_btn_dis)
        }
    }

    /**
     * A new surface always starts a fresh player, whatever mStatus is.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        startRealPlay()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    /**
     * Only a playing stream is stopped, which leaves mStatus at STOP so onResume knows to restart
     * it.
     */
    override fun onPause() {
        super.onPause()
        if (mStatus == MSG_PLAY_START) {
            stopRealPlay()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts only from STOP; after FAIL or LOADING nothing happens here.
        if (mStatus == MSG_PLAY_STOP) {
            startRealPlay()
        }
    }

    /**
     * Stops the stream and then releases the player; the field itself is not cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopRealPlay()
        if (player != null) {
            player?.release()
        }
    }


}
