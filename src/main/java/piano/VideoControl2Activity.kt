/*
 * Plays a camera's live stream through an EZOpenSDK player onto a SurfaceView, with buttons for
 * sound, two-way voice talk and play/stop. onCreate loads the saved device and calls initView,
 * which sets the SDK access token, creates the Handler and registers the surface callback, so
 * creating the surface calls startRealPlay. The player posts its messages to mHandler, and
 * handleMessage turns them into mStatus and talkOpen. updateUI then draws mStatus as the loading
 * panel, the tip text and the play icons. onPause stops a running stream, onResume restarts a
 * stopped one, and onDestroy stops and releases the player.
 */
package piano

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
import com.yanzhenjie.permission.Permission

import ezVideo.Device
import ezVideo.LoadingTextView

class VideoControl2Activity : BaseActivity(), Handler.Callback, SurfaceHolder.Callback{
	/**
	 * Set in onCreate before initView; the name and accessToken are read there, and serial,
	 * channelNo and verifyCode are read by each startRealPlay.
	 */
	lateinit var device: Device
	/**
	 * Built with this activity as its callback and given to every new player, so player messages
	 * arrive in handleMessage on the thread that created it.
	 */
	private lateinit var mHandler: Handler
	private var deviceInfo: EZDeviceInfo? = null

	override fun surfaceCreated(holder: SurfaceHolder) {
		// Playback starts whenever the surface is created, because the player draws on this
		// holder.
		startRealPlay()
	}
	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

	}
	override fun surfaceDestroyed(holder: SurfaceHolder) {

	}

	override fun handleMessage(msg: Message): Boolean {
		// Messages that arrive while the activity is finishing are dropped, so views that are
		// going away are not changed.
		if (isFinishing) {
			return false
		}
		Logger.d("${msg.what} : ${msg.obj}")
		when (msg.what) {
			// 播放开始
			102 -> {
				mStatus = MSG_PLAY_START
				updateUI()
			}
			// 播放失败
			103 -> {
				mStatus = MSG_PLAY_FAIL
				updateUI()
				val tipTextView = findViewById<TextView>(R.id.realplay_tip_tv)
				// updateUI has just made the tip view visible; the message object is cast to
				// ErrorInfo so its description can be shown there.
				tipTextView.text = (msg.obj as ErrorInfo).description
			}
			// 对讲状态改变
			113 -> {
				// While talkOpen is true, a talk click stops the talk instead of asking for
				// permission.
				talkOpen = true
				findViewById<ImageView>(R.id.realplay_control_talk).setImageResource(R.drawable.play_talk)
				XToast.normal("对讲已打开")
			}
			// Codes 114 and 115 both clear talkOpen and grey the talk icon; only their toasts
			// differ.
			114 -> {
				talkOpen = false
				findViewById<ImageView>(R.id.realplay_control_talk).setImageResource(R.drawable.play_talk_dis)
				XToast.normal("对讲打开失败")
			}
			115 -> {
				talkOpen = false
				findViewById<ImageView>(R.id.realplay_control_talk).setImageResource(R.drawable.play_talk_dis)
				XToast.normal("对讲已关闭")
			}
		}
		// Returning false lets the Handler run its own handleMessage as well.
		return false
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_video_control2)
		statusBarWhite(true)
		// Reads the device saved under the key "device", with an empty Device() as the default;
		// the result is cast to Device.
		device = XSPUtils.get("device", Device()) as Device
		initView()
	}
	protected fun initData() {

	}
	protected fun initView() {
		findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				backTo()
			}
		})
		findViewById<TextView>(R.id.title_text).text = device.name
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		val ezOpen: EZOpenSDK = EZOpenSDK.getInstance()
		// The token is set on the shared SDK instance before startRealPlay creates any player from
		// it.
		ezOpen.setAccessToken(device.accessToken)
		// Assigned before the surface callback is added, so startRealPlay always finds a handler
		// to give the player.
		mHandler = Handler(this)
		val surfaceView: SurfaceView = findViewById<SurfaceView>(R.id.realplay_sv)
		surfaceView.holder.addCallback(this)
		findViewById<ImageView>(R.id.realplay_play_iv).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// The centre icon restarts only from the stopped state; updateUI hides it in the
				// loading and failed states.
				if (mStatus == MSG_PLAY_STOP) {
					startRealPlay()
				}
			}
		})
		findViewById<ImageView>(R.id.realplay_control_sound).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// Sound can be toggled only while playing; soundOpen follows the player's audio
				// and picks the icon.
				if (mStatus != MSG_PLAY_START || player == null) {
					return
				}
				if (soundOpen) {
					soundOpen = false
					player?.closeSound()
					findViewById<ImageView>(R.id.realplay_control_sound).setImageResource(R.drawable.preview_voice_btn)
				} else {
					soundOpen = true
					player?.openSound()
					findViewById<ImageView>(R.id.realplay_control_sound).setImageResource(R.drawable.preview_voice_btn_sel)
				}
			}
		})
		findViewById<ImageView>(R.id.realplay_control_talk).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (mStatus != MSG_PLAY_START || player == null) {
					return
				}
				// Talk is refused for devices whose isVoice() is false.
				if (!device.isVoice()) {
					XToast.normal("本房间不支持对讲")
					return
				}
				if (mStatus == MSG_PLAY_START && player != null) {

					if (!talkOpen) {
						// Talk needs RECORD_AUDIO. When it is granted, playback sound is closed
						// and its icon reset before startVoiceTalk. talkOpen is not set here; it
						// changes only when handleMessage gets code 113, 114 or 115.
						AndPermission.with(mContext)
								.permission(Permission.RECORD_AUDIO)
								.onGranted(object : Action {
									override fun onAction(permissions: MutableList<String>?) {
										soundOpen = false
										player?.closeSound()
										findViewById<ImageView>(R.id.realplay_control_sound).setImageResource(R.drawable.preview_voice_btn)
										player?.startVoiceTalk()
									}
								})
								.onDenied(object : Action {
									override fun onAction(permissions: MutableList<String>?) {
										// On denial, opens this app's system details page so the
										// user can grant the permission there.
										val packageURI: Uri = Uri.parse("package:" + mContext.packageName)
										val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
										startActivity(intent)
										XToast.normal("请打开权限")
									}
								})
								.start()
					} else {
						// talkOpen stays true until handleMessage receives code 115.
						player?.stopVoiceTalk()
					}

				} else {
					XToast.normal("视频未打开")
				}
			}
		})
		findViewById<ImageView>(R.id.realplay_control_play).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// Any state other than START, meaning loading, failed or stopped, starts playback
				// again.
				if (mStatus == MSG_PLAY_START) {
					stopRealPlay()
				} else {
					startRealPlay()
				}
			}
		})
	}

	/**
	 * Replaced on every startRealPlay; a stopped player is kept until the next start or onDestroy
	 * releases it.
	 */
	var player: EZPlayer? = null
	var soundOpen = false
	var talkOpen = false

	/**
	 * These are this activity's own status values (200 to 203), separate from the SDK codes that
	 * handleMessage handles.
	 */
	val MSG_PLAY_START = 200
	private val MSG_PLAY_STOP = 201
	private val MSG_PLAY_LOADING = 202
	private val MSG_PLAY_FAIL = 203

	/**
	 * Starts as LOADING, so onResume before any stream does nothing; surfaceCreated starts the
	 * first play.
	 */
	var mStatus = MSG_PLAY_LOADING

	/**
	 * The old player is stopped and released before a new one is made, so only one player draws on
	 * the surface. Example: after stop, the play button stops the old player again, releases it
	 * and creates a fresh one.
	 */
	private fun startRealPlay() {
		mStatus = MSG_PLAY_LOADING
		updateUI()
		player?.stopRealPlay()
		player?.release()
		player = EZOpenSDK.getInstance().createPlayer(device.serial, device.channelNo)
		player?.setHandler(mHandler)
		player?.setSurfaceHold(findViewById<SurfaceView>(R.id.realplay_sv).holder)
		player?.setPlayVerifyCode(device.verifyCode);
		player?.startRealPlay()

	}

	/**
	 * 停止播放视频
	 */
	private fun stopRealPlay() {
		// The status is set first, so updateUI shows the centre play icon that can restart the
		// stream.
		mStatus = MSG_PLAY_STOP
		updateUI()
		if (player != null && player != null) {
			player?.stopRealPlay()
		}
	}

	/**
	 * 更新界面显示
	 */
	private fun updateUI() {
		// Each state sets the loading panel, tip, loading text and centre icon; START only hides
		// the whole panel.
		if (mStatus == MSG_PLAY_START) {
			val loadingRL = findViewById<RelativeLayout>(R.id.realplay_loading_rl)
			loadingRL.visibility = View.GONE
			findViewById<ImageView>(R.id.realplay_control_play).setImageResource(R.drawable.preview_play_btn_sel)
		} else if (mStatus == MSG_PLAY_FAIL) {
			val loadingRL = findViewById<RelativeLayout>(R.id.realplay_loading_rl)
			loadingRL.visibility = View.VISIBLE
			val tipTextView = findViewById<TextView>(R.id.realplay_tip_tv)
			tipTextView.visibility = View.VISIBLE
			val loadingTextView = findViewById<LoadingTextView>(R.id.realplay_loading)
			loadingTextView.visibility = View.GONE
			val playIcon = findViewById<ImageView>(R.id.realplay_play_iv)
			playIcon.visibility = View.GONE
			findViewById<ImageView>(R.id.realplay_control_play).setImageResource(R.drawable.preview_play_btn_dis)
		} else if (mStatus == MSG_PLAY_LOADING) {
			val loadingRL = findViewById<RelativeLayout>(R.id.realplay_loading_rl)
			loadingRL.visibility = View.VISIBLE
			val tipTextView = findViewById<TextView>(R.id.realplay_tip_tv)
			tipTextView.visibility = View.GONE
			val loadingTextView = findViewById<LoadingTextView>(R.id.realplay_loading)
			loadingTextView.visibility = View.VISIBLE
			val playIcon = findViewById<ImageView>(R.id.realplay_play_iv)
			playIcon.visibility = View.GONE
			findViewById<ImageView>(R.id.realplay_control_play).setImageResource(R.drawable.preview_play_btn_dis)
		} else if (mStatus == MSG_PLAY_STOP) {
			val loadingRL = findViewById<RelativeLayout>(R.id.realplay_loading_rl)
			loadingRL.visibility = View.VISIBLE
			val tipTextView = findViewById<TextView>(R.id.realplay_tip_tv)
			tipTextView.visibility = View.GONE
			val loadingTextView = findViewById<LoadingTextView>(R.id.realplay_loading)
			loadingTextView.visibility = View.GONE
			val playIcon = findViewById<ImageView>(R.id.realplay_play_iv)
			playIcon.visibility = View.VISIBLE
			findViewById<ImageView>(R.id.realplay_control_play).setImageResource(R.drawable.preview_play_btn_dis)
		}
	}

	override fun onPause() {
		super.onPause()
		// Only a running stream is stopped, which sets STOP, so onResume restarts it. Example:
		// playing, then pause gives STOP, then resume calls startRealPlay. A loading or failed
		// stream is left alone.
		if (mStatus == MSG_PLAY_START) {
			stopRealPlay();
		}
	}

	override fun onResume() {
		super.onResume()
		if (mStatus == MSG_PLAY_STOP) {
			startRealPlay()
		}

	}

	override fun onDestroy() {
		super.onDestroy()
		stopRealPlay()
		// After stopping, the player is released to free its resources.
		if (player != null && player != null) {
			player?.release()
		}
	}

}
