/*
 * Lets the user approve or refuse the reservation whose reserveId was stored on the host activity.
 * Both buttons go through opt, which builds one JSON payload with status 1 for approval or -1 for
 * refusal, the current tenant member and the memo text. It then posts that payload. Success shows
 * a confirmation dialog whose button click returns to the previous screen, and failure shows the
 * error text as a toast so the user can retry.
 */
package piano.fragment.repair

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import piano.R

class PianoCommonApproveDetailFragment : BaseFragment() {

    /**
     * Assigned in initView before the buttons get their listeners, so opt always sees it
     * initialised.
     */
    private lateinit var reserveId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_progress_approve_detail)
    }

    override fun initView() { //初始化view
        // Falls back to an empty id when the activity holds no "reserveId".
        this.reserveId = mActivity.get("reserveId", "")
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "审批操作"
        requireView().findViewById<Button>(R.id.approve_btn_pass).setOnClickListener {
            opt(true)
        }
        requireView().findViewById<Button>(R.id.approve_btn_refuse).setOnClickListener {
            opt(false)
        }
    }

    private fun opt(pass: Boolean) {
        // Only refusal requires a reason, and approval sends the memo even when it is blank.
        if (!pass) {
            val content = requireView().findViewById<EditText>(R.id.approve_content)
            // isEmpty does not trim, so a memo of spaces alone passes this check.
            if (TextUtils.isEmpty(content.text.toString())) {
                XToast.normal("请填写拒绝理由")
                return
            }
        }
        val ason = Ason()
            .put("reserveId", this.reserveId)
            .put("reservestatus", if (pass) 1 else -1)
            .put("AddMemberId", User.get().tenant.memberId)
            .put("AddMemberName", User.get().tenant.memberName)
            .put("memo", requireView().findViewById<EditText>(R.id.approve_content).text.toString())
        Https.getInstance(mActivity)
            .setParams("pnRoomReserving", ason.toString())
            .executeData("/zxs/optdata/P4033", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    XDialog.getInstance(mActivity).setWarm("提交成功").setCancelBtn("")
                        .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            // Any button index closes the flow by going back.
                            override fun onDialogbtnClick(context: Context?, dialog: Dialog?, btnIndex: Int) {
                                backTo()
                            }
                        })
                        .show()
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }

    override fun initData() { //请求服务器 初始化数据
    }


}
