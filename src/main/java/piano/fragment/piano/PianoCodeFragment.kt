/*
 * Shows a QR code for going onto the piano, generated on the device after the cloud call
 * "index/10006" succeeds, and lets the user regenerate it. initData runs once from onCreate and
 * again on each tap of the refresh control. Each success replaces the image with a new bitmap.
 */
package piano.fragment.piano

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.yzq.zxinglibrary.encode.CodeCreator

import piano.R

class PianoCodeFragment:BaseFragment() {
    private var titleText:String="二维码上琴"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragemt_piano_e_code)
        initData()
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).text=titleText
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        // Tapping refresh repeats the cloud call, so the code only changes when that call
        // succeeds.
        requireView().findViewById<LinearLayout>(R.id.e_code_refresh).setOnClickListener {
            initData()
        }
    }

    override fun initData() {
        Https.getInstance(mActivity)
            .executeCloud(
                "index/10006",
                object : OnOkGo<Ason>() {
                    // The response payload is not read. The QR text is a fixed prefix plus the
                    // current epoch milliseconds, so each successful call encodes a different
                    // string.
                    override fun onSuccess(ason: Ason) {

                        val temp = "scancontent.781.1879548614." + System.currentTimeMillis()
                        // Width and height are the same, giving a square code of 300 dp converted
                        // by XUtils.
                        val value2dp = XUtils.value2dp(300)
                        val bitmap= CodeCreator.createQRCode(temp,value2dp ,value2dp ,null)
                        Glide.with(mActivity)
                            .load(bitmap)
                            .into(requireView().findViewById<ImageView>(R.id.e_code_content))
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })

    }
}
