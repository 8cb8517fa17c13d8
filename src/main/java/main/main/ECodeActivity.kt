/*
 * Shows a QR code for the signed-in user. The cloud call index/10006 runs on creation and on every
 * refresh tap, and each success draws a new code. The code's content comes from the user ID and
 * the current time, not from the response, so every refresh produces a different image. Errors
 * only show a toast.
 */
package main.main

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.yzq.zxinglibrary.encode.CodeCreator

import main.R

/**
 * 电子码（首页 main_top_ecode，先取得相机和存储权限）
 */
class ECodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecode)
        statusBarWhite(true)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        findViewById<TextView>(R.id.title_text).text = "电子码"
        findViewById<LinearLayout>(R.id.e_code_refresh).setOnClickListener {
            initData()
        }
        // The first load runs right after the views are wired, so the refresh button works from
        // the start.
        initData()
    }

    private fun initData() {
        Https.getInstance(this)
            .executeCloud(
                "index/10006",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(ason: Ason) {

                        // For example, user 42 at 1700000000000 ms gives
                        // "scancontent.42.1700000000000".
                        val temp = "scancontent." + User.get().userId + "." + System.currentTimeMillis()
                        // The same converted size is used for both width and height, so the code
                        // is square.
                        val value2dp = XUtils.value2dp(300)
                        val bitmap = CodeCreator.createQRCode(temp, value2dp, value2dp, null)
                        Glide.with(this@ECodeActivity)
                            .load(bitmap)
                            .into(findViewById<ImageView>(R.id.e_code_content))
                    }

                    override fun onError(error: String) {
                        // On error the previously drawn code, if any, stays visible.
                        XToast.normal(error)
                    }
                })
    }
}
