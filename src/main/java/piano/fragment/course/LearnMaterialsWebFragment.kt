/*
 * Shows a study item in a WebView, taking it from one of two keys stored on the host activity. An
 * item under "LearnMaterialsWebFragment" is opened as a web page from its own URLs. An item under
 * "LearnTasksDetailsFragmentWeb" is opened as a document through an online preview service, whose
 * URL is built from the tenant's sysUri plus the item's fileUrl. initData reads and clears both
 * keys, then runs one branch for each key that held an item. Each branch looks up the same
 * WebView, sets the title, attaches a client that keeps navigation inside the view and applies the
 * same settings.
 */
package piano.fragment.course

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.ListStudyData

import piano.R

class LearnMaterialsWebFragment : BaseFragment() {

    /**
     * Item for the web-page branch, read from the activity key "LearnMaterialsWebFragment"; null
     * when that key held nothing.
     */
    private var repair: ListStudyData? = null

    /**
     * Item for the document branch, read from the activity key "LearnTasksDetailsFragmentWeb";
     * null when that key held nothing.
     */
    private var repairTasks: ListStudyData? = null

    /**
     * Looked up from the layout only inside a branch of initData, so it stays null when neither
     * key held an item.
     */
    private var webView: WebView? = null


    /**
     * The back button leaves this screen through the base class's backTo.
     */
    override fun initView() {
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {

            backTo()

        }

    }

    override fun initData() {
        // Both keys are read before either is cleared, so if the activity had set both, both
        // branches below run on the same WebView.
        repair = mActivity!!["LearnMaterialsWebFragment",null]
        repairTasks = mActivity!!["LearnTasksDetailsFragmentWeb",null]
        mActivity.put("LearnMaterialsWebFragment", null); mActivity.put("LearnTasksDetailsFragmentWeb", null) // else an earlier item's branch runs too

        // Web-page branch: it loads fileUrl first, then loads dataNet once the client and settings
        // below are in place.
        if (repair != null) {

            var titleText = view.findViewById<TextView>(R.id.title_text)

            titleText.text = "网页"

            webView = findViewById(R.id.webView1)

            webView?.loadUrl(repair!!.fileUrl)

            // Returning false lets the WebView load each clicked link itself instead of passing it
            // to another app.
            var webViewClient = object : WebViewClient(){
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
               override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                    return false

                }
            }

            webView?.webViewClient = webViewClient

            val webSettings: WebSettings = webView!!.settings

            // 是否支持js
            webSettings.setJavaScriptEnabled(true);
            //使用缓存机制
            //是否开启缓存
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 是否支持缩放
            webSettings.setSupportZoom(true);
            //支持缩放
            webSettings.setBuiltInZoomControls(true);
            //是否显示缩放工具
            webSettings.setDisplayZoomControls(false);
            //是否阻止加载网络图片
            webSettings.setBlockNetworkImage(false);
            //是否加载图片
            webSettings.setLoadsImagesAutomatically(true);
            //开启安全浏览
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // setSafeBrowsingEnabled exists only from API 26, which is why the version check
                // wraps it.
                webSettings.setSafeBrowsingEnabled(true);

            }
            //是否允许JS自动打开窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //是否开启本地DOM存储
            webSettings.setDomStorageEnabled(true);
            //是否支持多窗口
            webSettings.setSupportMultipleWindows(true);
            //是否加载宽视图端口
            webSettings.setUseWideViewPort(true);
            //是否缩放至屏幕大小
            webSettings.setLoadWithOverviewMode(true);
            //是否允许访问文件
            webSettings.setAllowFileAccess(true);
            //是否可获取当前位置
            webSettings.setGeolocationEnabled(true);
            //是否适应系统窗口
            webView?.setFitsSystemWindows(true);
            //是否支持硬件加速
            webView?.setLayerType(View.LAYER_TYPE_HARDWARE,null);
            //是否加载网页
            webView?.loadUrl(repair!!.dataNet);

        }

        // Document branch: it shows a preview of the task's file instead of loading the file URL
        // directly.
        if (repairTasks != null){

            var titleText = view.findViewById<TextView>(R.id.title_text)

            titleText.text = "文档"

            webView = findViewById(R.id.webView1)


            // sysUri and fileUrl are joined as plain text after "url=", e.g. sysUri "S" and
            // fileUrl "/f/a.pdf" give a query of "url=S/f/a.pdf".
            webView?.loadUrl("http://203.0.113.10:9017/onlinePreview?url="+User.get().tenant.sysUri+repairTasks!!.fileUrl);

            var webViewClient = object : WebViewClient(){
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                    return false

                }
            }

            webView?.webViewClient = webViewClient

            // These are the same settings as the web-page branch, but no loadUrl follows them
            // here, so the preview load above is the only one.
            val webSettings: WebSettings = webView!!.settings

            // 是否支持js
            webSettings.setJavaScriptEnabled(true);
            //使用缓存机制
            //是否开启缓存
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 是否支持缩放
            webSettings.setSupportZoom(true);
            //支持缩放
            webSettings.setBuiltInZoomControls(true);
            //是否显示缩放工具
            webSettings.setDisplayZoomControls(false);
            //是否阻止加载网络图片
            webSettings.setBlockNetworkImage(false);
            //是否加载图片
            webSettings.setLoadsImagesAutomatically(true);
            //开启安全浏览
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                webSettings.setSafeBrowsingEnabled(true);

            }
            //是否允许JS自动打开窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //是否开启本地DOM存储
            webSettings.setDomStorageEnabled(true);
            //是否支持多窗口
            webSettings.setSupportMultipleWindows(true);
            //是否加载宽视图端口
            webSettings.setUseWideViewPort(true);
            //是否缩放至屏幕大小
            webSettings.setLoadWithOverviewMode(true);
            //是否允许访问文件
            webSettings.setAllowFileAccess(true);
            //是否可获取当前位置
            webSettings.setGeolocationEnabled(true);
            //是否适应系统窗口
            webView?.setFitsSystemWindows(true);
            //是否支持硬件加速
            webView?.setLayerType(View.LAYER_TYPE_HARDWARE,null);


        }


    }

    /**
     * initView and initData look up title_back, title_text and webView1 in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_learn_materiaals_web_fragment)

    }


}
