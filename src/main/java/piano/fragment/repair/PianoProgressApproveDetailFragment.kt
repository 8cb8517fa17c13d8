/*
 * Shows one approval item received over EventBus and submits a pass or refuse decision for it to a
 * server path built from the item's category. onStart registers for a sticky Approve event, and
 * onReceive stores it, builds the title from its parameter list and fills map. opt sends the fixed
 * approval fields plus every map entry as the approvalVo parameter. If the reply names another
 * category, opt2 posts the adjusted parameters there before the final dialog. approve and map only
 * hold data after onReceive has run.
 */
package piano.fragment.repair

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import oa.bean.Approve
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import piano.R

class PianoProgressApproveDetailFragment : BaseFragment() {

    var approve: Approve? = null
    /**
     * Filled by onReceive with paramName to paramValue pairs and merged into every request that
     * opt sends.
     */
    val map = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_progress_approve_detail)
    }

    override fun initView() {
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        view.findViewById<TextView>(R.id.title_text).text = "审批操作"

        // Both buttons go through opt, which differs only in the isApproval flag and the check for
        // a refusal reason.
        view.findViewById<Button>(R.id.approve_btn_pass).setOnClickListener { opt(true) }
        view.findViewById<Button>(R.id.approve_btn_refuse).setOnClickListener { opt(false) }
    }

    private fun opt(pass: Boolean) {
        // Only a refusal needs a reason; a pass sends whatever the text box holds, which may be
        // empty.
        if (!pass) {
            val reason = view.findViewById<EditText>(R.id.approve_content).text.toString()
            if (android.text.TextUtils.isEmpty(reason)) {
                XToast.normal("请填写拒绝理由")
                return
            }
        }
        val param = Ason()
        param.put("processId", approve?.procInstId)
        param.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
        param.put("assignee", User.get().tenant.memberCode)
        param.put("isApproval", pass)
        param.put("reason", view.findViewById<EditText>(R.id.approve_content).text.toString())
        param.put("executionId", approve?.executionId)
        param.put("tenantId", User.get().tenant.tenantId)
        // Map entries are written after the fixed fields, so a paramName such as "reason" replaces
        // the value taken from the text box.
        for (key in map.keys) {
            param.put(key, map[key])
        }
        Https.getInstance(mActivity).setParams("approvalVo", param.toString())
            .executeData("/zxs/" + approve?.category, object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // An empty reply leads straight to the success dialog with no second request.
                    if (result.size() != 0) {
                        val isAgree = result.getInt("isAgree")
                        val category = result.get("category", "") as String
                        if (category != "") {
                            // A returned category means a follow-up approval step has to be submitted
                            param.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
                            // The same param object is reused for the follow-up request, with
                            // assignee switched from memberCode to userName.
                            param.put("assignee", User.get().tenant.userName)
                            // isApproval becomes true only when isAgree is 1; any other value,
                            // including 2, sends false.
                            param.put("isApproval", isAgree == 1)
                            param.put("reason", result.get("reason", ""))
                            // The dialog text after opt2 is the server's reason only when isAgree
                            // is 2. For example, isAgree 2 with reason "x" shows "x", while
                            // isAgree 1 shows the success text.
                            opt2(param, result.get("category", "") as String, if (isAgree == 2) result.get("reason", "") as String else "")
                        } else {
                            Https.disShow()
                            XDialog.getInstance(mActivity).setWarm("提交成功").setCancelBtn("").setOnBtnClick { context, dialog, clickWhichButton ->
                                backTo()
                            }.show()
                        }
                    } else {
                        XDialog.getInstance(mActivity).setWarm("提交成功").setCancelBtn("").setOnBtnClick { context, dialog, clickWhichButton ->
                            backTo()
                        }.show()
                    }
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }

    fun opt2(params: Ason, url: String, reason: String) {
        Https.getInstance(mActivity).setParams("approvalVo", params.toString()).executeData("/zxs/" + "/" + url, object : OnOkGo<String>() {
            // The response body is ignored, and the reason captured by opt alone decides which
            // dialog text appears.
            override fun onSuccess(result: String) {
                if (reason == "") {
                    XDialog.getInstance(mActivity).setWarm("提交成功").setCancelBtn("").setOnBtnClick { context, dialog, clickWhichButton ->
                        backTo()
                    }.show()
                } else {
                    XDialog.getInstance(mActivity).setWarm(reason).setCancelBtn("").setOnBtnClick { context, dialog, clickWhichButton ->
                        backTo()
                    }.show()
                }
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }

    override fun initData() {
    }

    override fun onFinish() {
        super.onFinish()
        // This pairs with the registration in onStart, so the fragment stops receiving Approve
        // events once it is finished.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check stops a second register call when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * Because the event is sticky, an Approve posted before registration is still delivered once
     * register is called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(value: Approve) {
        this.approve = value
        var title = "审批事项：" + value.name
        map.clear()
        for (ason in value.paramList) {
            // Each parameter adds a line of the form "desc:value" under the item name.
            title += "\n" + ason.get("paramDesc", "") as String + ":" + ason.get("paramValue", "") as String
            map.put(ason.get("paramName", "") as String, ason.get("paramValue", "") as String)
        }
        view.findViewById<TextView>(R.id.approve_title).text = title
        // For finished items the action layout is hidden, so no further decision can be submitted
        // from this screen.
        view.findViewById<LinearLayout>(R.id.approve_layout).visibility = if (value.isFinish) View.GONE else View.VISIBLE

        if (value.deleteReason != "") {
            view.findViewById<TextView>(R.id.approve_del).text = value.deleteReason
        }
        // The detail button is shown only when the detail object has a non-empty "api" string.
        if (value.detail.getString("api", "") == "") {
            view.findViewById<Button>(R.id.approve_btn_detail).visibility = View.GONE
        } else {
            view.findViewById<Button>(R.id.approve_btn_detail).visibility = View.VISIBLE
        }
        initData()
    }
}
