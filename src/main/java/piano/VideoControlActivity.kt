/*
 * Shows a device's video page in an embedded XWebView instead of a native player. onCreate loads
 * the saved device and calls initView, which sets the title and zoom settings and then loads
 * device.url. The title back button and the hardware back key both call backTo and then destroy
 * the web view.
 */
package piano

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity

import com.base.listener.OnMultiClickListener
import com.base.utils.XSPUtils
import com.base.views.XWebView

import ezVideo.Device

class VideoControlActivity : BaseActivity() {

	private lateinit var device: Device
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_video_control)
		statusBarWhite(true)
		device = XSPUtils.get("device", Device()) as Device
		initView()
	}

	fun initData() {

	}

	fun initView() {
		findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : OnMultiClickListener() {
			override fun onMultiClick(view: View) {
				backTo()
				// The web view is destroyed after backTo, and only if the layout has one.
				if (findViewById<XWebView>(R.id.xWebView) != null) {
					findViewById<XWebView>(R.id.xWebView).distroy()
				}
			}
		})
		findViewById<TextView>(R.id.title_text).text = device.name
		val xWebView = findViewById<XWebView>(R.id.xWebView)
		val webSettings = xWebView.webView.settings
		// Pinch zoom stays on while the native zoom buttons are hidden; overview mode zooms the
		// page out to fit the screen width.
		webSettings.displayZoomControls = false  //隐藏原生的缩放控件
		webSettings.builtInZoomControls = true //设置支持缩放
		webSettings.setSupportZoom(true)  //设置此属性，可任意比例缩放
		webSettings.loadWithOverviewMode = true
		findViewById<XWebView>(R.id.xWebView).loadUrl(device.url)
		(findViewById<XWebView>(R.id.xWebView)).webView.setInitialScale(100)
	}

	override fun onStop() {
		super.onStop()
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		// Back is consumed by returning true after backTo and destroying the web view; all other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backTo()
			if (findViewById<XWebView>(R.id.xWebView) != null) {
				findViewById<XWebView>(R.id.xWebView).distroy()
			}
			return true
		}
		return super.onKeyDown(keyCode, event)
	}
}
