/*
 * Screen for adding a personal schedule entry: the user types content, picks a date-time and
 * toggles whether a device calendar reminder should also be created. The picker writes the chosen
 * time as text into the date view, and submit reads it back from there. On submit with the toggle
 * on, calendar read/write permissions are requested first. Content and date are then validated and
 * posted as JSON to the server. On success, a dialog leads back to the previous screen, and a
 * local calendar event is added if the toggle is still on.
 */
package oa.fragment.schedule

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import com.afollestad.ason.Ason
import com.base.utils.CalendarReminderUtils
import com.base.utils.XDateUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.yanzhenjie.permission.AndPermission
import oa.R
import org.jaaksi.pickerview.picker.TimePicker
import java.util.Date

class OaScheduleSubmitFragment : BaseFragment() {
    /**
     * Defaults to true, so a reminder is added unless the user unchecks it; the success callback
     * reads it again, so its value at response time decides.
     */
    var isCheck = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_schedule_submit)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        val title = requireView().findViewById<TextView>(R.id.title_text)
        title.text = "添加日程"

        val user = User.get()
        CalendarReminderUtils.setCalendarsName(user.name, "fjysl")

        // Each tap flips isCheck and swaps the checkbox icon to match the new state.
        requireView().findViewById<LinearLayout>(R.id.check).setOnClickListener {
            isCheck = !isCheck
            if (isCheck) {
                requireView().findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_generic_check)
            } else {
                requireView().findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_generic_uncheck)
            }
        }
        requireView().findViewById<RTextView>(R.id.oa_schedule_date).setOnClickListener {
            // The selected date is formatted with the same pattern that submit later parses back
            // with stringToDate, so the two patterns must stay identical.
            SelectTimeHelper.timePicker(context, 31, object : TimePicker.OnTimeSelectListener {
                override fun onTimeSelect(picker: TimePicker, date: Date) {
                    requireView().findViewById<RTextView>(R.id.oa_schedule_date).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                    initData()
                }
            })
        }

        // Permissions are requested only when a reminder is wanted; on denial only a toast appears
        // and nothing is sent.
        submitView.setOnClickListener {
            //判断日历权限
            if (isCheck) {
                AndPermission.with(mActivity)
                    .permission(Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR)
                    .onGranted { submit() }
                    .onDenied { XToast.normal("请授予读写日程权限") }
                    .start()
            } else {
                submit()
            }
        }

    }

    /**
     * Lazy, so the lookup runs on first use in initView, after the view exists.
     */
    private val submitView: Button by lazy { requireView().findViewById(R.id.oa_schedule_submit) }
    fun submit() {
        val title = requireView().findViewById<REditText>(R.id.oa_schedule_content).text.toString()
        val date = requireView().findViewById<RTextView>(R.id.oa_schedule_date).text.toString()
        if (TextUtils.isEmpty(title)) {
            XToast.normal("请输入日程内容")
            return
        }
        // The date text stays empty until a time has been picked, which blocks submitting without
        // one.
        if (date == "") {
            XToast.normal("请选择日程时间")
            return
        }
        val ason = Ason()
        ason.put("addPersonId", User.get().tenant.memberId)
        // The field is read again here, giving the same text as title because nothing runs in
        // between.
        ason.put("planInfo", requireView().findViewById<REditText>(R.id.oa_schedule_content).text.toString())
        ason.put("tenantId", User.get().tenant.tenantId)
        ason.put("warnTime", date)
        // The whole entry travels as one JSON string under the personPlanVo parameter.
        Https.getInstance(mActivity).setParams("personPlanVo", ason.toString())
            .executeData("/project/addPersonPlan", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    XDialog.getInstance(mActivity).setWarm("日程添加成功").setCancelBtn("").setOnBtnClick { _, _, _ -> backTo() }.show()
                    if (isCheck) {
                        // The reminder start is the parsed date in milliseconds, with the typed
                        // content as its title.
                        CalendarReminderUtils.addCalendarEvent(mActivity, title, "", XDateUtils.stringToDate(date, "yyyy-MM-dd HH:mm:ss").time, 5)
                    }
                }

                override fun onError(msg: String) {
                    XToast.normal(msg)
                }
            })

    }

    /**
     * Empty, so the call made after each time selection has no effect.
     */
    override fun initData() {

    }
}
