/*
 * Shows a device's page in an embedded XWebView. The Device is read from XSPUtils under the
 * "device" key, its name becomes the title, and its url is loaded with pinch zoom enabled. Both
 * the title back button and the hardware back key call backTo and then distroy the web view.
 */
package lab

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
        // Falls back to an empty Device when nothing is stored.
        device = XSPUtils.get("device", Device()) as Device
        initView()
    }

    fun initData() {

    }

    fun initView() {
        (findViewById<View>(R.id.title_back) as LinearLayout).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                backTo()
                if (findViewById<XWebView>(R.id.xWebView) != null) {
                    (findViewById<View>(R.id.xWebView) as XWebView).distroy()
                }
            }
        })
        (findViewById<View>(R.id.title_text) as TextView).text = device.name
        // Settings are applied before loadUrl; the setInitialScale(100) call after it fixes the
        // starting zoom at 100 percent.
        val webSet = (findViewById<View>(R.id.xWebView) as com.base.views.XWebView).webView.settings
        // Pinch zoom stays on while the on-screen zoom buttons are hidden, and overview mode fits
        // the page to the view width.
        webSet.displayZoomControls = false
        webSet.builtInZoomControls = true
        webSet.setSupportZoom(true)
        webSet.loadWithOverviewMode = true
        (findViewById<View>(R.id.xWebView) as com.base.views.XWebView).loadUrl(device.url)
        (findViewById<View>(R.id.xWebView) as com.base.views.XWebView).webView.setInitialScale(100)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes back by returning true, so default back handling is skipped; backTo decides
        // where to go and the web view is torn down afterwards.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            backTo()
            if (findViewById<XWebView>(R.id.xWebView) != null) {
                (findViewById<View>(R.id.xWebView) as XWebView).distroy()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
