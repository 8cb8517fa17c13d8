/*
 * Shows a web page for a menu item that the hosting activity passes in. The title bar shows the
 * item's name, and its back area calls backTo. An AgentWeb view fills the layout and loads the
 * item's url. All setup happens in initView.
 */
package piano

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.piano.Menu
import com.just.agentweb.AgentWeb

class MenuCloudFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_menu_cloud)
    }

    /**
     * Falls back to an empty Menu when no "menuItem" is passed. The -1, -1 layout params are
     * MATCH_PARENT in both directions. The web settings are changed only after go(menu.url) has
     * started the load. requireView throws unless the fragment's view already exists.
     */
    override fun initView() {
        // 获取传递过来的参数
        val menu = mActivity.get("menuItem", Menu())

        // 标题
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        val title = requireView().findViewById<TextView>(R.id.title_text)
        // With the default Menu, the title shows whatever name that object starts with.
        title.text = menu.name

        // 加载网页
        val mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(requireView().findViewById<LinearLayout>(R.id.menus_cloud_layout), LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件
                // 使用默认进度条
                .useDefaultIndicator()
                // 创建AgentWeb
                .createAgentWeb()
                // 导入并执行
                .ready().go(menu.url)

        // webView 配置
        val webSettings = mAgentWeb.agentWebSettings.webSettings
        // 支持缩放
        webSettings.setSupportZoom(true)
        // 启用内置缩放装置
        webSettings.setBuiltInZoomControls(true)
        // 隐藏原生的缩放控件
        webSettings.displayZoomControls = false
        // 设置webView点击区域
        webSettings.setUseWideViewPort(true)
        // 支持ViewPort属性,html标签支持
        webSettings.loadWithOverviewMode = true
        // 设置缓存
        // 开启DomStorage缓存
        webSettings.domStorageEnabled = true
        // 设置支持js执行
        webSettings.javaScriptEnabled = true
        // 设置支持通过JS打开新窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
    }

    /**
     * Left empty, because the page loads from initView.
     */
    override fun initData() {

    }
}
