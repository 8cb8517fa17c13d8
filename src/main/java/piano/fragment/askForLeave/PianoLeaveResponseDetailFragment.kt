/*
 * Shows the details of one leave request and lets an approver accept or refuse it. The fragment
 * registers with EventBus in onStart and unregisters in onFinish. Because the subscription is
 * sticky, the last posted LeaveBean is delivered as soon as registration happens, and onReceive
 * fills the layout from it. When the bean allows approval and the request is still open, a button
 * opens a dialog that collects a memo. The dialog then calls approve, which posts the decision and
 * goes back after the server's reply is acknowledged.
 */
package piano.fragment.askForLeave

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import piano.R

class PianoLeaveResponseDetailFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_leave_request_detail)
    }

    override fun initView() {
        // The back arrow in the title bar leaves this fragment through backTo.
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        val text = view.findViewById<TextView>(R.id.title_text)
        text.text = "请假详情"
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws an error if the same subscriber registers twice, so the check keeps a
        // repeated onStart from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the subscription is sticky, the most recent LeaveBean is delivered at registration
     * even if it was posted before this fragment existed. Each new registration delivers it again
     * and redraws the fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(data: LeaveBean) {
        val nameView = view.findViewById<TextView>(R.id.leave_member_name)
        nameView.text = data.membername
        val codeView = view.findViewById<TextView>(R.id.leave_member_code)
        codeView.text = data.membercode
        val timeView = view.findViewById<TextView>(R.id.leave_start_time)
        // leaveTime is passed to XDateUtils and shown with a seconds-precision pattern.
        timeView.text = XDateUtils.getDateToString(data.leaveTime, "yyyy-MM-dd HH:mm:ss")
        val dateView = view.findViewById<TextView>(R.id.leave_date_long)
        dateView.text = data.day.toString()
        val memoView = view.findViewById<TextView>(R.id.leave_memo)
        memoView.text = data.leaveMemo

        // The approval memo row is hidden for requests that are not finished. Its text is still
        // set below, so it appears as soon as isFinish is true.
        if (!data.isFinish) {
            val approveMemo = view.findViewById<LinearLayout>(R.id.leave_approve_memo_layout)
            approveMemo.visibility = View.GONE
        }

        val approveMemoView = view.findViewById<TextView>(R.id.leave_approve_memo)
        approveMemoView.text = data.approvedMemo

        // The status code chooses a label and a colour. Codes 0, 1 and 2 match the status values
        // that approve sends, and 1 and 2 are the values the dialog buttons pass. Any other value
        // falls back to an "unrecognised" label.
        when (data.leaveStatus) {
            0 -> {
                val approveStatusView = view.findViewById<TextView>(R.id.leave_approve_status)
                approveStatusView.text = "等待审核"
                view.findViewById<TextView>(R.id.leave_approve_status).setTextColor(Color.parseColor("#999999"))
            }

            1 -> {
                val approveStatusView = view.findViewById<TextView>(R.id.leave_approve_status)
                approveStatusView.text = "审核通过"
                view.findViewById<TextView>(R.id.leave_approve_status).setTextColor(Color.parseColor("#7AE8A6"))
            }

            2 -> {
                val approveStatusView = view.findViewById<TextView>(R.id.leave_approve_status)
                approveStatusView.text = "被拒绝"
                view.findViewById<TextView>(R.id.leave_approve_status).setTextColor(Color.parseColor("#ff0000"))
            }

            else -> {
                val approveStatusView = view.findViewById<TextView>(R.id.leave_approve_status)
                approveStatusView.text = "未识别"
                view.findViewById<TextView>(R.id.leave_approve_status).setTextColor(Color.parseColor("#999999"))
            }
        }

        // The approve button is shown only when the bean marks the user as able to approve and the
        // request is not finished. Otherwise it keeps its layout visibility.
        if (data.isApprove && !data.isFinish) {
            val btn = view.findViewById<Button>(R.id.leave_approve)
            btn.visibility = View.VISIBLE
            view.findViewById<Button>(R.id.leave_approve).setOnClickListener {
                // A new dialog view is built on every click, so the memo input starts empty each
                // time.
                val helper = XViewHelper(mActivity, R.layout.layout_dialog_reviews)
                val input = helper.getView(R.id.desc) as EditText
                helper.setOnClickListener(R.id.cancel) {
                    XDialog.dismiss()
                }
                helper.setOnClickListener(R.id.confirm) {
                    // Confirm and refuse both require a non-empty memo. A memo of only spaces
                    // still passes this check.
                    if (input.text.toString() == "") XToast.normal("请输入审核说明")
                    else {
                        XDialog.dismiss()
                        approve(data.id, 1, input.text.toString())
                    }
                }
                helper.setOnClickListener(R.id.refuse) {
                    if (input.text.toString() == "") XToast.normal("请输入审核说明")
                    else {
                        XDialog.dismiss()
                        approve(data.id, 2, input.text.toString())
                    }
                }
                XDialog.getInstance(mActivity)
                        .setCustomView(helper.getConvertView())
                        .setWidth(0.7f)
                        .show()
            }
        }
    }

    /**
     * Wraps the id, the new status and the memo in one JSON object sent under the "leave"
     * parameter to the approval endpoint.
     */
    fun approve(id: Int, status: Int, memo: String) {
        val leaveStr = Ason()
        leaveStr.put("leaveStatus", status)
        leaveStr.put("approvedMemo", memo)
        leaveStr.put("id", id)
        Https.getInstance(mActivity).setParams("leave", leaveStr).executeData("/zxs/optdata/approvedLeave", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                // The server's reply text is shown in a dialog. Pressing its button returns to the
                // previous screen, so the user sees the result before leaving.
                XDialog.getInstance(mActivity).setWarm(result).setCancelBtn("")
                        .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
                                backTo()
                            }
                        })
                        .show()
            }

            // On failure only a toast appears, and the fragment stays open so the user can try
            // again.
            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }

    override fun initData() {

    }


}
