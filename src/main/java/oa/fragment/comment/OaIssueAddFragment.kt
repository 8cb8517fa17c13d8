/*
 * A fragment screen for publishing an issue. initView wires the back button, the title and the
 * submit button, and submit checks the input before posting it. The request body is a JSON object
 * built from the current user's tenant member id, member name and tenant id plus the entered text.
 * It is sent as the "issueVo" parameter to "/project/addIssue". On success a dialog shows the
 * server's reply and returns on button click. On error a toast shows the message.
 */
package oa.fragment.comment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.REditText
import oa.R

class OaIssueAddFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_issue_add)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                backTo()
            }
        })
        val title: TextView = requireView().findViewById(R.id.title_text)
        title.text = "发布焦点"
        requireView().findViewById<Button>(R.id.issue_btn_submit).setOnClickListener { submit() }
    }

    /**
     * Nothing is loaded up front; all network work happens in submit.
     */
    override fun initData() {}
    private fun submit() {
        val issueContent: REditText = requireView().findViewById(R.id.issue_content)
        // Only an exactly empty string is rejected; input made only of spaces still passes and is
        // posted.
        if (issueContent.text.toString() == "") {
            XToast.normal("请输入焦点内容")
            return
        }
        val ason = Ason()
        ason.put("addPersonId", User.get().tenant.memberId)
        ason.put("addPersonName", User.get().tenant.memberName)
        // The view is looked up again rather than reusing issueContent, but it reads the same text
        // that was just checked.
        ason.put("issueContent", (requireView().findViewById<View>(R.id.issue_content) as REditText).text.toString())
        ason.put("tenantId", User.get().tenant.tenantId)
        Https.getInstance(mActivity).setParams("issueVo", ason.toString()).executeData("/project/addIssue", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                // Any button click in the dialog, whatever its index, leaves the screen through
                // backTo.
                XDialog.getInstance(mActivity).setWarm(result).setCancelBtn("").setOnBtnClick { context, dialog, index -> backTo() }.show()
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }
}
