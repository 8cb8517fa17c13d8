/*
 * Shows one repair request taken from the host activity and lets the user send a maintenance
 * result for it. initData reads the "repairItem" entry into the repair field and fills the title,
 * content, image, room and reporter views. initView wires the back button, a character counter and
 * a submit button that opens a dialog. The dialog's two result buttons need a non-empty
 * description, close the dialog and call confirm or refuse. Both send the repair id, the
 * description and a status code to the same endpoint and go back 500 ms after success.
 */
package piano.fragment.repair

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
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
import com.base.views.XDialog
import com.base.views.XToast
import com.base.utils.XViewHelper
import com.bumptech.glide.Glide
import piano.R

class RepairDealResultFragment : BaseFragment() {
    /**
     * Set only in initData; stays null when the activity holds no "repairItem", and confirm and
     * refuse then fail on their !! dereference.
     */
    private var repair: Repair? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_repair_reviews_detail)
    }

    override fun initView() {
        requireView().findViewById<View>(R.id.title_back).setOnClickListener(
            object : View.OnClickListener {
                    override fun onClick(view: View) {
                        backTo()
                    }
                })
        (requireView().findViewById<View>(R.id.title_text) as TextView).text = "维护反馈"
        (requireView().findViewById<View>(R.id.repair_request_content) as TextView).addTextChangedListener(object :
            TextWatcher {
            // Also runs when initData puts the memo into this field, so a 37-character memo shows
            // "37/200". The 200 is only displayed; nothing in this fragment limits input length.
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                (requireView().findViewById<View>(R.id.repair_request_limit) as TextView
                        ).text =
                    s.length.toString() + "/" + 200
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
        (requireView().findViewById<View>(R.id.repair_request_submit) as Button).text =
            "维护反馈"
        (requireView().findViewById<View>(R.id.repair_request_submit) as Button).setOnClickListener {
            // The same EditText is read by both result buttons when clicked, so each gets the text
            // typed at that moment.
            val helper =
                XViewHelper(mActivity, R.layout.layout_dialog_reviews)
            helper.setText(R.id.title, "维护反馈")
            helper.setText(R.id.confirm, "维护成功")
            helper.setText(R.id.refuse, "维护失败")
            val view = helper.getView(R.id.desc) as EditText
            view.hint = "维护说明"
            // Cancel only closes the dialog and sends nothing.
            helper.setOnClickListener(
                R.id.cancel
            ) { XDialog.dismiss() }
            helper.setOnClickListener(
                R.id.confirm
            ) {
                // Only an exactly empty string is rejected; whitespace-only text passes and is
                // sent.
                if (view.text.toString() == "") {
                    XToast.normal("请输入维护说明")
                } else {
                    // The dialog closes before the request starts, so a failed request leaves no
                    // dialog to retry from.
                    XDialog.dismiss()
                    confirm(view.text.toString())
                }
            }
            helper.setOnClickListener(
                R.id.refuse
            ) {
                if (view.text.toString() == "") {
                    XToast.normal("请输入维护说明")
                } else {
                    XDialog.dismiss()
                    refuse(view.text.toString())
                }
            }
            XDialog.getInstance(mActivity)
                .setCustomView(helper.convertView).setWidth(0.7f).show()
        }
    }

    // Reports the repair as successful (status 4)
    fun confirm(desc: String) {
        // The request carries one "pnRepair" parameter holding the serialized object with the id,
        // the description as "solutions" and the status.
        HttpHelper.getInstance(mActivity).setParams(
            "pnRepair", XAsonUtils.getAson()
                .put("pnRepairId", repair!!.pnRepairId)
                .put("solutions", desc)
                .put("status", 4).toString()
        )
            .executeOpt("optdata/P3021_4", object : OnOkGo<String>() {
                // The server's result string is shown as-is, then backTo runs after a 500 ms delay
                // through XHandler.
                override fun onSuccess(result: String) {
                    XToast.normal(result)
                    XHandler.get().putTask(
                        500
                    ) { backTo() }
                }

                // Errors are ignored here: no message, and the fragment stays open.
                override fun onError(error: String) {}
            })
    }

    // Reports the repair as failed (status 5)
    fun refuse(desc: String) {
        // Same request as confirm, to the same endpoint, differing only in the status value.
        HttpHelper.getInstance(mActivity).setParams(
            "pnRepair", XAsonUtils.getAson()
                .put("pnRepairId", repair!!.pnRepairId)
                .put("solutions", desc)
                .put("status", 5).toString()
        )
            .executeOpt("optdata/P3021_4", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    XToast.normal(result)
                    XHandler.get().putTask(
                        500
                    ) { backTo() }
                }

                override fun onError(error: String) {}
            })
    }

    override fun initData() {
        // Null is the default when the key is absent.
        repair = mActivity.get("repairItem", null)
        // In this case only a toast appears; the views keep their layout defaults and the submit
        // button still works.
        if (repair == null) {
            XToast.normal("系统出错")
        } else {
            (requireView().findViewById<View>(R.id.repair_request_title
                    ) as TextView).text = repair!!.reason
            (requireView().findViewById<View>(R.id.repair_request_content
                    ) as TextView).text = repair!!.memo
            // The URL is the tenant's sysUri joined directly to imgurl with no separator added;
            // the placeholder shows while loading.
            Glide.with(this)
                .load(
                    User.get().tenant.sysUri + repair!!.imgurl
                )
                .placeholder(R.drawable.icon_pic_no_data)
                .into((requireView().findViewById<View>(R.id.repair_request_image
                        ) as ImageView?)!!
                )
            (requireView().findViewById<View>(R.id.repair_request_room
                    ) as TextView).text = repair!!.roomname
            (requireView().findViewById<View>(R.id.repair_request_reporter
                    ) as TextView).text = repair!!.linkman
        }
    }
}
