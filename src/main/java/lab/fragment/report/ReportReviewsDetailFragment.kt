/*
 * Shows one report handed over by the list screen and lets a reviewer approve or reject it.
 * initData reads the Repair stored on the host activity under "reportItem" and fills the title,
 * content, image, room and phone views. initView wires the back button, a length counter and a
 * submit button that opens a dialog asking for a review note. Both dialog actions need a non-empty
 * note, close the dialog and call confirm or refuse. Those two send the same request to
 * "optdata/P3022_2", differing only in status, and leave the screen 500 ms after success.
 */
package lab.fragment.report

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Repair
import base.http.HttpHelper
import base.http.OnOkGo
import com.base.utils.XAsonUtils
import com.base.utils.XHandler
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import lab.R

class ReportReviewsDetailFragment : BaseFragment() {

    /**
     * Filled by initData from the host activity; stays null if nothing was stored there, and
     * confirm and refuse then throw on repair!!.
     */
    private var repair: Repair? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_report_reviews_detail)
    }

    override fun initView() {
        requireView().findViewById<View>(R.id.title_back).setOnClickListener { backTo() }
        (requireView().findViewById<View>(R.id.title_text) as TextView).text = "举报审核"
        (requireView().findViewById<View>(R.id.repair_request_content) as TextView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Shows the current length over a fixed 200, e.g. 57 characters gives "57/200"; it
            // does not cap input, and it also fires when initData sets the memo.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                (requireView().findViewById<View>(R.id.repair_request_limit) as TextView).text = "" + s.length + "/" + 200
            }
        })
        requireView().findViewById<View>(R.id.repair_request_submit).setOnClickListener {
            // The dialog view is inflated anew on each tap, so the note field starts empty every
            // time.
            val helper = XViewHelper(mActivity!!, R.layout.layout_dialog_reviews)
            val editText = helper.getView(R.id.desc) as EditText
            helper.setOnClickListener(R.id.cancel) { XDialog.dismiss() }
            helper.setOnClickListener(R.id.confirm) {
                // Only an exactly empty note is rejected; a note of spaces passes.
                if ("" == editText.text.toString()) {
                    XToast.normal("请输入审核说明")
                } else {
                    // The dialog closes before the request is sent, so the request runs with no
                    // dialog open.
                    XDialog.dismiss()
                    confirm(editText.text.toString())
                }
            }
            helper.setOnClickListener(R.id.refuse) {
                if ("" == editText.text.toString()) {
                    XToast.normal("请输入审核说明")
                } else {
                    XDialog.dismiss()
                    refuse(editText.text.toString())
                }
            }
            XDialog.getInstance(mActivity!!).setCustomView(helper.convertView).setWidth(0.7f).show()
        }
    }

    // Approves the report (status 1)
    fun confirm(desc: String) {
        // The body is one JSON object in param "pnRuleLess" holding the report id, the note and
        // status 1.
        HttpHelper.getInstance(mActivity!!).setParams("pnRuleLess", XAsonUtils.getAson()
                .put("pnRulelessId", repair!!.pnRulelessId)
                .put("checkmemo", desc)
                .put("status", 1).toString()).executeOpt("optdata/P3022_2", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                XToast.normal(result)
                // Waits 500 ms after the server's message is toasted before leaving the screen.
                XHandler.get().putTask(500, object : XHandler.CallBack {
                    override fun onBack() {
                        backTo()
                    }
                })
            }

            // The failure callback is empty, so the screen stays as it is.
            override fun onError(error: String) {}
        })
    }

    // Rejects the report (status 2)
    fun refuse(desc: String) {
        // Same request as confirm except for status 2.
        HttpHelper.getInstance(mActivity!!).setParams("pnRuleLess", XAsonUtils.getAson()
                .put("pnRulelessId", repair!!.pnRulelessId)
                .put("checkmemo", desc)
                .put("status", 2).toString()).executeOpt("optdata/P3022_2", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                XToast.normal(result)
                XHandler.get().putTask(500, object : XHandler.CallBack {
                    override fun onBack() {
                        backTo()
                    }
                })
            }

            override fun onError(error: String) {
            }
        })
    }

    override fun initData() {
        // The list fragment's row click stores this object under the same key; null is the default
        // when the key is absent.
        repair = mActivity!!["reportItem", null]
        if (repair == null) {
            // With no item, the views keep their layout contents.
            XToast.normal("系统出错")
        } else {
            (requireView().findViewById<View>(R.id.repair_request_title) as TextView).text = repair!!.reason
            (requireView().findViewById<View>(R.id.repair_request_content) as TextView).text = repair!!.memo
            // The URL is the tenant's sysUri with imgurl appended; the placeholder shows while
            // loading.
            Glide.with(this).load(User.get().tenant.sysUri + repair!!.imgurl).placeholder(R.drawable.icon_pic_no_data).into(requireView().findViewById<ImageView>(R.id.repair_request_image))
            (requireView().findViewById<View>(R.id.repair_request_room) as TextView).text = repair!!.roomname
            (requireView().findViewById<View>(R.id.repair_request_reporter) as TextView).text = repair!!.phone
        }
    }
}
