/*
 * Shows one leave record that arrives as a sticky EventBus LeaveBean event. The fragment registers
 * in onStart and unregisters in onFinish. Because the event is sticky, a LeaveBean posted before
 * registration is still delivered once registration happens. onReceive then fills the views on the
 * main thread.
 */
package piano.fragment.askForLeave

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment

import com.base.utils.XDateUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import piano.R

class PianoLeaveRequestDetailFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_leave_request_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "请假详情"
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check stops a second register() call when onStart runs again, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(data: LeaveBean){
        requireView().findViewById<TextView>(R.id.leave_member_name).text = data.membername
        requireView().findViewById<TextView>(R.id.leave_member_code).text = data.membercode
        // leaveTime holds a Long timestamp, which is formatted here for display.
        requireView().findViewById<TextView>(R.id.leave_start_time).text = XDateUtils.getDateToString(data.leaveTime, "yyyy-MM-dd HH:mm:ss")
        // day is a Double, so whole days show with a decimal, for example 1.0 shows as "1.0".
        requireView().findViewById<TextView>(R.id.leave_date_long).text = data.day.toString()
        requireView().findViewById<TextView>(R.id.leave_memo).text = data.leaveMemo
        // When isFinish is false, the approval memo row is hidden. The memo text below is still
        // set either way.
        if (!data.isFinish) requireView().findViewById<LinearLayout>(R.id.leave_approve_memo_layout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.leave_approve_memo).text = data.approvedMemo
        requireView().findViewById<TextView>(R.id.leave_approve_status).apply {
            // The status maps as follows: 0 shows pending in grey, 1 shows approved in green, 2
            // shows rejected in red, and any other value shows the unrecognised label in grey.
            when(data.leaveStatus){
                0 -> {
                    this.text = "等待审核"
                    this.setTextColor(Color.parseColor("#999999"))
                }
                1 -> {
                    this.text = "审核通过"
                    this.setTextColor(Color.parseColor("#7AE8A6"))
                }
                2 -> {
                    this.text = "被拒绝"
                    this.setTextColor(Color.parseColor("#ff0000"))
                }
                else -> {
                    this.text = "未识别"
                    this.setTextColor(Color.parseColor("#999999"))
                }
            }
        }
    }

    override fun initData() {
    }
}
