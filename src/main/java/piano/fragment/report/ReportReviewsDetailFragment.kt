/*
 * Shows a single reported item and lets the reviewer approve or reject it, with a required note.
 * The item arrives from ReportReviewsMainFragment through the host activity under the key
 * "reportItem", and initData copies its fields into the views. initView wires a back button, a
 * character counter on the content field, and a submit button that opens a dialog with confirm and
 * refuse buttons. Both buttons call the same endpoint with the same payload except the status
 * value (1 or 2). A successful call shows the server's message and leaves the screen after a short
 * delay.
 */
package piano.fragment.report

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import piano.R

class ReportReviewsDetailFragment : BaseFragment() {

    /**
     * Set only by initData. If the activity holds no "reportItem" it stays null, and confirm and
     * refuse dereference it with !!.
     */
    private var repair: Repair? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_report_reviews_detail)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener(View.OnClickListener { backTo() })
        view!!.findViewById<TextView>(R.id.title_text).text = "举报审核"
        // The counter label is rewritten on every change with the current length, for example 57
        // characters gives "57/200". Setting the memo in initData also triggers it, so the label
        // matches the loaded text.
        view!!.findViewById<TextView>(R.id.repair_request_content).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                view!!.findViewById<TextView>(R.id.repair_request_limit).text = s.length.toString() + "/200"
            }

            override fun afterTextChanged(s: Editable) {}
        })
        view!!.findViewById<Button>(R.id.repair_request_submit).setOnClickListener(
                View.OnClickListener {
                    // A new dialog layout is inflated on each tap, so the note field starts empty
                    // every time the dialog opens.
                    val helper = XViewHelper(mActivity, R.layout.layout_dialog_reviews)
                    val editText = helper.getView<EditText>(R.id.desc)
                    helper.setOnClickListener(R.id.cancel, View.OnClickListener { XDialog.dismiss() })
                    helper.setOnClickListener(
                            R.id.confirm,
                            View.OnClickListener {
                                // The note is compared exactly with "", so only a truly empty
                                // field is rejected; a note of spaces passes.
                                if (editText.text.toString() == "") {
                                    XToast.normal("请输入审核说明")
                                    return@OnClickListener
                                }
                                // The dialog is closed before the request starts, and the note is
                                // read from the field before that request is sent.
                                XDialog.dismiss()
                                confirm(editText.text.toString())
                            })
                    helper.setOnClickListener(
                            R.id.refuse,
                            View.OnClickListener {
                                if (editText.text.toString() == "") {
                                    XToast.normal("请输入审核说明")
                                    return@OnClickListener
                                }
                                XDialog.dismiss()
                                refuse(editText.text.toString())
                            })
                    XDialog.getInstance(mActivity).setCustomView(helper.convertView).setWidth(0.7f).show()
                })
    }

    /**
     * Approves the item by sending its pnRulelessId, the reviewer's note and status 1 as the
     * "pnRuleLess" JSON parameter to optdata/P3022_2.
     */
    internal fun confirm(desc: String) {
        HttpHelper.getInstance(mActivity).setParams(
                "pnRuleLess",
                XAsonUtils.getAson().put("pnRulelessId", repair!!.pnRulelessId).put("checkmemo", desc).put("status", 1).toString()
        ).executeOpt("optdata/P3022_2", object : OnOkGo<String>() {
            override fun onError(error: String) {
                XToast.normal(error)
            }

            override fun onSuccess(result: String) {
                XToast.normal(result)
                // Goes back through XHandler after 500 ms, not at once, so the result toast is
                // raised while this screen is still shown.
                XHandler.get().putTask(500, object : XHandler.CallBack {
                    override fun onBack() {
                        backTo()
                    }
                })
            }
        })
    }

    /**
     * Rejects the item: identical to confirm except that it sends status 2.
     */
    internal fun refuse(desc: String) {
        HttpHelper.getInstance(mActivity).setParams(
                "pnRuleLess",
                XAsonUtils.getAson().put("pnRulelessId", repair!!.pnRulelessId).put("checkmemo", desc).put("status", 2).toString()
        ).executeOpt("optdata/P3022_2", object : OnOkGo<String>() {
            override fun onError(error: String) {
                XToast.normal(error)
            }

            override fun onSuccess(result: String) {
                XToast.normal(result)
                XHandler.get().putTask(500, object : XHandler.CallBack {
                    override fun onBack() {
                        backTo()
                    }
                })
            }
        })
    }

    /**
     * Reads the object that the list screen stored under "reportItem". When it is missing, a toast
     * is shown and every view keeps its layout defaults.
     */
    override fun initData() {
        repair = mActivity.get<Repair>("reportItem", null)
        if (repair == null) {
            XToast.normal("系统出错")
            return
        }
        view!!.findViewById<TextView>(R.id.repair_request_title).text = repair!!.reason
        view!!.findViewById<TextView>(R.id.repair_request_content).text = repair!!.memo
        // The image URL is the tenant's sysUri with imgurl appended. The placeholder drawable is
        // shown until Glide loads it.
        Glide.with(this).load(User.get().tenant.sysUri + repair!!.imgurl)
                .placeholder(R.drawable.icon_pic_no_data).into(view!!.findViewById<ImageView>(R.id.repair_request_image))
        view!!.findViewById<TextView>(R.id.repair_request_room).text = repair!!.roomname
        // The reporter field shows the item's phone value.
        view!!.findViewById<TextView>(R.id.repair_request_reporter).text = repair!!.phone
    }

}
