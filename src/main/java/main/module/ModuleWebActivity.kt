/*
 * Shows a web page in an AgentWeb view inside this screen and connects that page to native code.
 * onCreate reads the page address from stored preferences, builds the web view into the layout,
 * turns on zoom, JavaScript and DOM storage, and registers the JavaScript objects "ysl" and
 * "interface1". It also attaches the download listener and chrome client from loadPhoto. The back
 * arrow and key events let the web history go back before the screen closes. MyInterface turns
 * base64 image text sent by the page into a JPEG saved on external storage.
 */
package main.module

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import base.base.BaseActivity
import base.bean.main.User

import com.base.utils.XSPUtils
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient

import main.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ModuleWebActivity : BaseActivity() {

    /**
     * Assigned in onCreate. The click listeners, onKeyDown and onActivityResult all read it, so
     * they depend on onCreate having run first.
     */
    private lateinit var mAgentWeb: AgentWeb

    /**
     * Lazy, so it is created on its first use during onCreate rather than when the activity object
     * is constructed.
     */
    val loadPhoto by lazy { ModuleLoadPhoto(mContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_web)

        val name = XSPUtils.get("web_name", "")
        val url = XSPUtils.get("web_url", "")
        User.get()

        findViewById<ImageView>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // back() returns false when the page has no history left, and only then does the
                // screen close.
                if (!mAgentWeb.back()) {
                    backTo()
                }
            }

        })

        findViewById<ImageView>(R.id.title_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                backTo()
            }

        })

        statusBarWhite(true)

        mAgentWeb = AgentWeb.with(mContext)
                .setAgentWebParent(findViewById<LinearLayout>(R.id.web_layout), ViewGroup.LayoutParams(-1, -1))
                .closeIndicator()
                .setWebViewClient(object : WebViewClient() {

                    // Runs after each page load, so the header always shows the title of the page
                    // currently loaded.
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        findViewById<TextView>(R.id.title_text).text = view.title
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url)

        val webSettings = mAgentWeb.agentWebSettings.webSettings
        //设置网页可以缩放
        webSettings.setSupportZoom(true)
        //设置告诉WebView启用内置缩放机制
        webSettings.setBuiltInZoomControls(true)
        //隐藏缩放控制条
        webSettings.setDisplayZoomControls(false)
        //设置合适的比例缩放
        webSettings.setUseWideViewPort(true)
        // Together with the wide viewport, this makes a page first appear zoomed out to fit the
        // screen width.
        webSettings.setLoadWithOverviewMode(true)
        //关闭应用缓存

        webSettings.setDomStorageEnabled(true)
        webSettings.setJavaScriptEnabled(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        //注册js对象,参数1给出js对象名,参数2为js对象,js里面调用是以这个名字调用方法
        mAgentWeb.jsInterfaceHolder.addJavaObject("ysl", AndroidInterfaceWeb(mAgentWeb, mContext, "potMessageToHtml"))

        //加载webview添加下载监听
        mAgentWeb.webCreator.webView.setDownloadListener(loadPhoto.downLoadListener)

        //设置WebChromeClient
        mAgentWeb.webCreator.webView.webChromeClient = loadPhoto.getChromeWebClient()

        // Lets a long press on the web view open a context menu.
        registerForContextMenu(mAgentWeb.webCreator.webView)
        val myJavascriptInterface = MyInterface(this)
        //  第一个参数就是与js交互的提供方法的类，第二个参数就是映射的简写
        mAgentWeb.webCreator.webView.addJavascriptInterface(myJavascriptInterface, "interface1")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb consumes the key when it can handle it, for example back with history left. Any
        // other key goes to the default handling.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loadPhoto.onActivityResult(requestCode, resultCode, data)

        // Request 1001 carries a scanned string in the codedContent extra, which is passed to the
        // page's onScanResult function. If data is present but the extra is missing, the !!
        // throws.
        if (requestCode == 1001) {
            if (data != null) {
                val codedContent = data.getStringExtra("codedContent")!!
                mAgentWeb.jsAccessEntrace.quickCallJs("onScanResult", codedContent)
            }
        }
    }

    //定义类
    class MyInterface(private val context: Context) {
        @JavascriptInterface
        fun testFunction1(param: String) {
            // Malformed base64 throws IllegalArgumentException and ends up as null. Bytes that are
            // not an image make decodeByteArray return null. In both cases nothing is saved.
            val bitmap = (try { convertBase64ToPic(param) } catch (e: IllegalArgumentException) { null }) ?: return
            savePicPhone(context, bitmap)
        }

        fun convertBase64ToPic(base64: String): Bitmap? {
            //含逗号时取逗号后的部分（去掉data URI前缀）
            val imgData = if (base64.contains(",")) base64.split(",")[1] else base64
            val imgessBytes: ByteArray//使用Android工具类base64解码
            imgessBytes = Base64.decode(imgData, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(imgessBytes, 0, imgessBytes.size)
        }

        @JavascriptInterface
        fun testFunction2(param: String): String {
            // Returns the input with a suffix added, so "hi" gives "hi, helloworld".
            return "$param, helloworld"
        }

        /**
         * Adds up the byte sizes of entries in external storage's picture folder whose names
         * contain "picture", then shows the total in a toast. It shows 0 when the folder is
         * missing.
         */
        fun getLength() {
            val extranalPath = Environment.getExternalStorageDirectory().path
            val path = "$extranalPath/picture"
            val file = File(path)
            var temp: Long = 0
            val isExist = file.exists()
            if (isExist && file.isDirectory) {
                for (files in file.listFiles()) {
                    val name = files.name
                    if (name.contains("picture")) {
                        temp += files.length()
                    }
                }
            }
            Toast.makeText(context, temp.toString(), Toast.LENGTH_SHORT).show()
        }

        //保存图片
        @Synchronized//加入同步锁
        fun savePicPhone(context: Context, bmp: Bitmap) {
            // The lock is this MyInterface instance, so saves from concurrent JavaScript calls run
            // one at a time.
            var fos: FileOutputStream? = null
            val extranalPath = Environment.getExternalStorageDirectory().path
            try {
                val date = Date()
                // Names are precise to the second, so two saves in the same second use the same
                // file name, and the later one overwrites the earlier.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val time = dateFormat.format(date)
                val file = File(extranalPath, "/ESheng/Compass")
                if (!file.exists()) file.mkdirs()
                val appDir = File(file, "$time" + "_picture.jpg")
                fos = FileOutputStream(appDir)
                // Quality 100 is the highest JPEG quality, giving the least compression loss.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                // 最后通知图库更新
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                // The media scan broadcast makes the new file appear in the gallery.
                val uri = Uri.fromFile(appDir)
                intent.data = uri
                context.sendBroadcast(intent)
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // Any failure is only printed, so the success toast is skipped.
                e.printStackTrace()
            } finally {
                try {
                    // Runs on both success and failure, so the stream is closed whenever it was
                    // opened.
                    if (fos != null) fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
