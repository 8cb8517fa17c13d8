/*
 * Shows the web page of a menu entry in an embedded AgentWeb browser under a title bar. onCreate
 * only sets the layout. initView reads a Menu from the host activity under the key "menuItem",
 * puts its name in the title and loads its url. initView calls requireView(), which throws unless
 * the fragment's view already exists.
 */
package oa

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.piano.Menu

import com.just.agentweb.AgentWeb

class MenuCloudFragment : BaseFragment() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {

    }


    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_menu_cloud)
    }

    override fun initView() {
        // Only this menu's name and url are used, for the title and for the page to load.
        val menu = mActivity.get("menuItem", Menu())
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        val title = requireView().findViewById<TextView>(R.id.title_text)
        title.text = menu.name
        // The browser is built inside menus_cloud_layout and fills it, shows the default progress
        // bar, then opens menu.url.
        val webView = AgentWeb.with(this)
            .setAgentWebParent(
                requireView().findViewById(R.id.menus_cloud_layout),
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ) as ViewGroup.LayoutParams?
            ) //传入AgentWeb的父控件。
            .useDefaultIndicator() // 使用默认进度条
            .createAgentWeb()
            .ready()
            .go(menu.url)
        val webSettings = webView.agentWebSettings.webSettings
        webSettings.setSupportZoom(true) //设置是否支持变焦
        webSettings.setBuiltInZoomControls(true) //显示放大缩小按钮
        // Pinch zoom works through the built-in controls, while their on-screen buttons stay
        // hidden.
        webSettings.setDisplayZoomControls(false) //对于焦距的控制按钮是否显示在屏幕上
        // With the wide viewport and overview mode together, a page lays out at its own viewport
        // width and is zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setDomStorageEnabled(true)
        webSettings.javaScriptEnabled = true
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
    }
}
