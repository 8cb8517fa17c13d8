/*
 * Hosts a web page in an AgentWeb browser and links it to native features. onCreate builds the
 * home URL from the tenant's home page plus an optional stored menu value, then loads it. It also
 * registers a JavaScript object named "ysl", and sets download and chrome clients taken from a
 * lazily built photo module. Long-pressing an image offers to save it through DownloadManager. The
 * fields customView, fullscreenContainer and customViewCallback hold the fullscreen state:
 * showCustomView sets them and hideCustomView clears them. The back key leaves fullscreen first,
 * then steps back through web history, then finishes the activity.
 */
package platform

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import base.BaseConfig
import base.base.BaseActivity
import base.bean.main.User
import base.utils.AndroidWorkaround

import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.just.agentweb.AgentWeb
import main.module.ModuleLoadPhoto as PlatformLoadPhoto

class PlatformMainActivity : BaseActivity() {

    /**
     * Holder attached to the window's decor view while a custom view is fullscreen, and null
     * otherwise.
     */
    private var fullscreenContainer: FrameLayout? = null
    /**
     * Fills the parent both ways; it is used both for the custom view inside the holder and for
     * the holder inside the decor view.
     */
    protected val COVER_SCREEN_PARAMS: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    /**
     * Non-null only between showCustomView and hideCustomView; onKeyDown checks it to decide
     * whether back leaves fullscreen.
     */
    private var customView: View? = null
    /**
     * Set by showCustomView and called by hideCustomView, which force-unwraps it.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Assigned in onCreate; the context menu, back key and activity result handlers all assume
     * onCreate has already run.
     */
    private lateinit var mAgentWeb: AgentWeb
    private lateinit var platformInterfaceWeb: PlatformInterfaceWeb


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_platform_main)
        //有导航栏时适配布局
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content))
        }
        //首页地址
        val homeUrl: String = if ((XSPUtils.get("specify_menu", "") as String).isNotEmpty()) {
            "${User.get().tenant.sysHomePage}&specifyMenu=${XSPUtils.get("specify_menu", "") as String}"
        } else {
            User.get().tenant.sysHomePage
        }
        // All three specify_ keys are cleared once the URL is built, so a later launch opens the
        // plain home page unless they are stored again.
        XSPUtils.delete("specify_typeId")
        XSPUtils.delete("specify_sysId")
        XSPUtils.delete("specify_menu")
        //状态栏高度适配
        findViewById<View>(R.id.statusBarView).layoutParams.height = XUtils.getStatusBarHeight()
        //适配导航栏
        findViewById<View>(R.id.navigationBar).layoutParams.height = if (BaseConfig.isNavigationBarExist) XUtils.getNavigationBarHeight(mContext) else 0
        // The -1 values mean MATCH_PARENT. Loading of homeUrl starts here, before the settings
        // below are applied.
        mAgentWeb = AgentWeb.with(mContext)//传入Activity or Fragment
                .setAgentWebParent(findViewById<LinearLayout>(R.id.agentLayout), ViewGroup.LayoutParams(-1, -1))//传入AgentWeb 的父控件
                .closeIndicator()//关闭进度条
                .createAgentWeb()
                .ready()
                .go(homeUrl)
        platformInterfaceWeb = PlatformInterfaceWeb(mAgentWeb, mContext, "potMessageToHtml")
        mAgentWeb.agentWebSettings.apply {
            webSettings.setSupportZoom(true)//支持可以缩放
            webSettings.setBuiltInZoomControls(true)//支持内置控制器
            webSettings.setDisplayZoomControls(false)//不显示webView缩放按钮
            //列表自适应屏幕
            webSettings.setUseWideViewPort(true)
            webSettings.setLoadWithOverviewMode(true)
            webSettings.domStorageEnabled = true
            webSettings.javaScriptEnabled = true//开启javascript
            webSettings.javaScriptCanOpenWindowsAutomatically = true//支持通过JS打开新窗口
        }

        // Exposes the bridge to page scripts as "ysl"; this depends on JavaScript being enabled
        // above.
        mAgentWeb.jsInterfaceHolder.addJavaObject("ysl", platformInterfaceWeb)
        mAgentWeb.webCreator.webView.setDownloadListener(loadPhoto.downLoadListener)
        // Replaces any chrome client previously set on this WebView with the photo module's
        // client.
        mAgentWeb.webCreator.webView.setWebChromeClient(loadPhoto.chromeWebClient)
    }

    /**
     * Built on first use in onCreate; onActivityResult reuses the same instance.
     */
    val loadPhoto by lazy { PlatformLoadPhoto(mContext) }

    override fun onCreateContextMenu(contextMenu: ContextMenu, view: View?, contextMenuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo)
        // Only the image and image-inside-link hit types get a menu entry.
        val result = mAgentWeb.webCreator.webView.hitTestResult
        if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            contextMenu.setHeaderTitle("网页中下载图片")
            contextMenu.add(0, 1, 0, "点击保存").setOnMenuItemClickListener {
                // extra holds the image URL; when it is not a valid URL, only the failure toast is
                // shown.
                val downPath = result.extra
                if (URLUtil.isValidUrl(downPath)) {
                    val request = DownloadManager.Request(Uri.parse(downPath))
                    request.allowScanningByMediaScanner()
                    // The whole URL string is passed as the subpath under "/img" in the app's
                    // external files directory.
                    request.setDestinationInExternalFilesDir(this@PlatformMainActivity, "/img", downPath)
                    val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    dm.enqueue(request)
                    // Shown as soon as the request is queued, not when the download finishes.
                    Toast.makeText(this@PlatformMainActivity, "下载成功", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this@PlatformMainActivity, "下载失败", Toast.LENGTH_LONG).show()
                }
                // Returning false leaves the click unconsumed, so the menu's normal item handling
                // still runs.
                false
            }
        }

    }

    /**
     * 退出全屏
     */
    private fun hideCustomView() {
        // Does nothing when not fullscreen, so a second exit call has no effect.
        if (customView == null) {
            return
        }
        setStatusBarVisibility(true)
        val decor = window.decorView as FrameLayout
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        // Tells the page that fullscreen has ended; this throws if no callback was stored.
        customViewCallback!!.onCustomViewHidden()
        mAgentWeb.webCreator.webView.visibility = View.VISIBLE
    }

    /**
     * 进入全屏
     */
    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        //if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second fullscreen request while one is showing is dismissed at once, and the
            // current one is kept.
            callback.onCustomViewHidden()
            return
        }
        mContext.window.decorView


        val decorView = window.decorView as FrameLayout
        // The holder covers the whole decor view above the web content, with a black background
        // that swallows touches.
        fullscreenContainer = FullscreenHolder(this)
        fullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decorView.addView(fullscreenContainer, COVER_SCREEN_PARAMS)
        customView = view
        setStatusBarVisibility(false)
        customViewCallback = callback
    }

    /**
     * 设置状态栏显示
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        // The mask limits the change to FLAG_FULLSCREEN: a value of 0 clears it (bar shown), and
        // the flag value sets it (bar hidden).
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    class FullscreenHolder(ctx: PlatformMainActivity) : FrameLayout(ctx) {
        /**
         * Consumes every touch so nothing reaches the views beneath the fullscreen content.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }

        init {
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }
    }

    /**
     * 返回键：退出全屏或网页后退
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) { // 点击返回退出全屏播放
                hideCustomView()
            } else {
                if (mAgentWeb.webCreator.webView.canGoBack()) { // 点击返回按钮的时候判断有没有上一页
                    mAgentWeb.webCreator.webView.goBack() // 后退
                } else {
                    finish() // 关闭页面
                }
            }
            // Back is consumed in every branch, so the superclass never sees it.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the photo module first, whatever the request code.
        loadPhoto.onActivityResult(requestCode, resultCode, data)
        // 扫描二维码返回
        if (requestCode == 1001 && data != null) {
            // This throws if the result has no "codedContent" extra.
            val resultString = data.getStringExtra("codedContent")!!
            // Calls the page's JavaScript function onScanResult with the scanned string as its
            // argument.
            mAgentWeb.jsAccessEntrace.quickCallJs("onScanResult", resultString)
        }
    }
}
