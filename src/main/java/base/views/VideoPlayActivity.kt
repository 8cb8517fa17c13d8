/*
 * Plays a single video whose address is read from XSPUtils under "videoPlayUrl", starting playback
 * as soon as the screen is created. The player's own back button is hidden, leaving the title
 * bar's back control as the way out. The player is released in onDestroy.
 */
package base.views

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import base.R
import base.base.BaseActivity

import com.base.utils.XSPUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoPlayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        val videoPlayUrl: String =
            XSPUtils.get("videoPlayUrl", "") as String
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).setUp(
            videoPlayUrl,
            false,
            ""
        )
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).startPlayLogic()
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).backButton.visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer).release()
    }
}
