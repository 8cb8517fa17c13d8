/*
 * Shows a single web page whose address is read from the web_url preference, which the opening
 * screen writes beforehand, and puts each page title the page reports into the header. The close
 * button, and the back button once the page has no history left, both end in into. into either
 * returns to the previous screen or, when the one-shot web_back_to_main flag is set, routes to
 * login or main based on the stored token.
 */
package main.main

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity
import base.bean.main.User

import com.base.utils.XSPUtils
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient

import main.MainActivity
import main.R

class WebActivity : BaseActivity() {
    /**
     * Assigned in onCreate; the back listener and onKeyDown only run after onCreate has finished.
     */
    private lateinit var mAgentWeb: AgentWeb
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_web)
        val webName = XSPUtils.get("web_name", "")
        val webUrl = XSPUtils.get("web_url", "")
        (findViewById<View>(R.id.title_close) as ImageView).setOnClickListener(object :
            View.OnClickListener {
            public override fun onClick(v: View) {
                into()
            }
        })
        (findViewById<View>(R.id.title_back) as ImageView).setOnClickListener(object :
            View.OnClickListener {
            public override fun onClick(v: View) {
                // back() steps through page history and returns false when there is none left,
                // which is the only case that leaves the screen.
                if (!mAgentWeb.back()) {
                    into()
                }
            }
        })
        statusBarWhite(true)
        mAgentWeb = AgentWeb.with(mContext)
            .setAgentWebParent(
                findViewById<View>(R.id.web_layout) as LinearLayout,
                ViewGroup.LayoutParams(-1, -1)
            )
            .useDefaultIndicator()
            .setWebChromeClient(object : WebChromeClient() {
                public override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    (findViewById<View>(R.id.title_text) as TextView).setText(title) //接收web页面的title
                }
            })
            .createAgentWeb()
            .ready()
            .go(webUrl)
        // Enables pinch zoom with the on-screen zoom controls hidden, a wide viewport, DOM
        // storage, JavaScript, and script-opened windows.
        val settings =
            mAgentWeb.getAgentWebSettings().getWebSettings()
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        settings.setDisplayZoomControls(false)
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(false)
        settings.setDomStorageEnabled(true)
        settings.setJavaScriptEnabled(true)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
    }

    private fun into() {
        // The flag is cleared before routing, so it applies to only one exit from this screen.
        if (XSPUtils.get("web_back_to_main", false)) {
            XSPUtils.put("web_back_to_main", false)
            val user: User = User.get()
            if (TextUtils.isEmpty(user.getToken())) {
                turnTo(LoginActivity::class.java)
            } else {
                turnTo(MainActivity::class.java)
            }
        } else {
            backTo()
        }
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb handles the key first, for back this walks page history; unhandled keys fall to
        // the default handling, which does not go through into.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
