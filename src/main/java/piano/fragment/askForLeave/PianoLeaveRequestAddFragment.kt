/*
 * Collects a leave request from the user: a start time from a date picker, a day count picked from
 * a list loaded from the server, and a free-text memo. submit() checks these, sends them as one
 * JSON string to saveLeave, and shows the server's reply in a dialog whose button closes the
 * fragment. dayLongData caches the fetched options after the first successful load. dayLongPos
 * records which option is picked, and submit() reads dayLongData[dayLongPos].id from it.
 */
package piano.fragment.askForLeave

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import java.util.ArrayList
import java.util.Date

import org.jaaksi.pickerview.picker.TimePicker

import piano.R

class PianoLeaveRequestAddFragment : BaseFragment() {

    /**
     * Options from getDays. Each Param keeps the display text in paramname and the value to send
     * in id. It is filled only when empty; later taps reuse it.
     */
    val dayLongData : ArrayList<Param> = ArrayList()
    /**
     * Index into dayLongData of the picked option. -1 means nothing is picked yet, and submit()
     * rejects that.
     */
    var dayLongPos : Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_leave_request_add)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "请假"
        requireView().findViewById<Button>(R.id.leave_submit).setOnClickListener {
            submit()
        }
        requireView().findViewById<RTextView>(R.id.select_date_long).setOnClickListener {
            getDaysList()
        }
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            // The chosen date is written back into the same text view as "yyyy-MM-dd HH:mm:ss".
            // submit() later reads that text as the leave time.
            SelectTimeHelper.timePicker(mActivity, 31, 5, object : TimePicker.OnTimeSelectListener{
                override fun onTimeSelect(picker: TimePicker?, date: Date?) {
                    requireView().findViewById<RTextView>(R.id.select_date_start).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                }
            })
        }
    }

    private fun submit(){
        // The checks run in order: start time, day count, memo. The first one that is empty shows
        // a toast and stops the submit. Only an exact empty string fails, so a memo of spaces
        // passes.
        if (requireView().findViewById<RTextView>(R.id.select_date_start).text.toString() == "" ) {
            XToast.normal("请选择请假时间")
            return
        } else if (dayLongPos == -1 ){
            XToast.normal("请选择请假天数")
            return
        } else if (requireView().findViewById<REditText>(R.id.leave_desc).text.toString() == ""){
            XToast.normal("请填写请假说明")
            return
        }
        val leave = Ason().apply {
            put("leaveTime", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
            put("leaveMemo", requireView().findViewById<REditText>(R.id.leave_desc).text.toString())
            // Sends the option's id (the server's "value"), not its label. For example, picking
            // the option at index 2 sends dayLongData[2].id.
            put("day", dayLongData[dayLongPos].id)
        }
        Https.getInstance(mActivity)
            .setParams("leave", leave.toString())
            .executeData("/zxs/optdata/saveLeave", object : OnOkGo<String>(){
                override fun onSuccess(result: String) {
                    // The server's result text becomes the dialog message, and the cancel button
                    // gets an empty label. Any button click calls backTo() to leave the form.
                    XDialog.getInstance(mActivity)
                        .setWarm(result)
                        .setCancelBtn("")
                        .setOnBtnClick { _, _, _ -> backTo() }
                        .show()
                }
                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }

    private fun getDaysList(){
        // Fetches only while the cache is empty. If a fetch returns no rows, the list stays empty,
        // so the next tap fetches again.
        if (dayLongData.size == 0){
            Https.getInstance(mActivity)
                .executeData("/zxs/getlist/getDays", object : OnOkGo<Ason>(){
                    override fun onSuccess(result: Ason) {
                        // Clearing first keeps a repeated fetch from stacking duplicate options.
                        dayLongData.clear()
                        result.getJsonArray<Ason>("rows").forEach {
                            dayLongData.add(Param().apply {
                                this.paramname = it.getString("name", "")
                                this.id = it.getString("value", "")
                            })
                        }
                        if (dayLongData.size == 0){
                            XToast.normal("无可用天数")
                        } else {
                            SelectDialogHelper.showCustomSelect(mActivity, dayLongData, "请假天数", object : SelectDialogHelper.ObjectBack{
                                override fun onBack(s: String, i: Int) {
                                    requireView().findViewById<RTextView>(R.id.select_date_long).text = s
                                    // Storing the dialog's index i is what lets submit() find the
                                    // chosen option's id.
                                    dayLongPos = i
                                }
                            })
                        }
                    }
                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
        } else {
            // The cache is already filled, so the dialog opens straight away with the same list
            // and callback as the fetch path.
            SelectDialogHelper.showCustomSelect(mActivity, dayLongData, "请假天数", object : SelectDialogHelper.ObjectBack{
                override fun onBack(s: String, i: Int) {
                    requireView().findViewById<RTextView>(R.id.select_date_long).text = s
                    dayLongPos = i
                }
            })
        }
    }

    override fun initData() {
    }
}
