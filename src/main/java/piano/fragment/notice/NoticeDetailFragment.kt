/*
 * Shows the details of one notice in one of two layouts, chosen by a type value read from the
 * hosting activity. Type 1 hides the text layout and loads HTML fetched from the server into a web
 * view. Every other type shows the text and publish time in text views, and type 2 also sends a
 * request carrying the message id. initData calls requireView, so it can only run once the
 * fragment's view exists.
 */
package piano.fragment.notice

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.Notice
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.base.views.XWebView

import java.util.Date

import piano.R

class NoticeDetailFragment : BaseFragment() {

    private var item: Notice? = null//消息
    private var type = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_notice_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "详细信息"
    }

    override fun initData() {
        // Falls back to type 0 and an empty Notice when the activity holds no value for these
        // keys.
        type = mActivity!!.get("noticeType", 0)
        item = mActivity!!.get("notice", Notice())
        if (type == 1) {
            requireView().findViewById<LinearLayout>(R.id.xLayout).visibility = View.GONE
            requireView().findViewById<XWebView>(R.id.xWebView).apply {
                visibility = View.VISIBLE
                // An id of 0 skips the request and leaves the web view blank; return@apply exits
                // only this apply block.
                if (item?.id == 0) return@apply
                HttpHelper.getInstance(mActivity!!)
                        .setParams("newsId", XUtils.convertToStr(item!!.id))
                        .executeData("getdata/10021", object : OnOkGo<Ason>() {
                            override fun onSuccess(result: Ason) {
                                // Renders the response's contenttext field as HTML, or an empty
                                // page if the field is absent.
                                loadData(result.get("contenttext", ""), "text/html", "utf-8")
                            }

                            override fun onError(error: String) {
                                XToast.normal(error)
                            }

                        })
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.xLayout).visibility = View.VISIBLE
            requireView().findViewById<XWebView>(R.id.xWebView).visibility = View.GONE
            // Type 0 shows content, and any other type, such as 2, shows msgcontent.
            requireView().findViewById<TextView>(R.id.text).text = if (type == 0) item?.content else item?.msgcontent
            // Type 0 shows date as stored, while other types format addtime as yyyy-MM-dd HH:mm,
            // and a null addtime throws here.
            requireView().findViewById<TextView>(R.id.desc).text = "发布时间：" + if (type == 0) item?.date else XDateUtils.getFormatDateTime(Date(item?.addtime!!), "yyyy-MM-dd HH:mm")

            // Only type 2 sends this request, without a dialog, and both callbacks are empty, so
            // neither a result nor an error reaches the user.
            if (type == 2) HttpHelper.getInstance(mActivity!!).setParams("msgId", item!!.msgId)
                    .executeWithNoDialog("optdata/70022_1", object : OnOkGo<String>() {
                        override fun onSuccess(result: String) {

                        }

                        override fun onError(error: String) {
                        }

                    })
        }
    }
}
