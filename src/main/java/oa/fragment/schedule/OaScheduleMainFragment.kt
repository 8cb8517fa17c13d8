/*
 * Shows the current user's schedule entries for the day picked in a calendar, and lets the user
 * delete an entry after confirming. Picking a day cancels the request still in flight and runs
 * initData again. initData sends the day's bounds, a descending warn-time sort and a paging block
 * to the plan-list endpoint, then rebuilds datas and shows or hides the empty-state text. The
 * adapter and the delete path share datas and change it in place. initView and initData look up
 * views through requireView, so they need the fragment's view to exist.
 */
package oa.fragment.schedule

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.lzy.okgo.OkGo

import oa.R
import oa.bean.Schedule

class OaScheduleMainFragment : BaseFragment() {
    /**
     * The adapter is built over this same list instance, so the loader and del change it in place
     * and then notify the adapter.
     */
    internal val datas = ArrayList<Schedule>()
    private val adapter by lazy {
        ScheduleAdapter(R.layout.layout_oa_schedule_main, datas)
    }
    /**
     * Nothing shown changes this, so every request asks for page 1 with a page size of 1000.
     */
    private var pageIndex: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_schedule_main)
    }

    override fun initView() {
        (requireView().findViewById<View>(R.id.title_back) as LinearLayout).setOnClickListener { backTo() }
        (requireView().findViewById<View>(R.id.title_func) as ImageView).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.title_func) as ImageView).setOnClickListener { toggleTo(OaScheduleSubmitFragment::class.java) }
        (requireView().findViewById<View>(R.id.title_text) as TextView).text = "我的日程"
        (requireView().findViewById<View>(R.id.recyclerView) as RecyclerView).adapter = adapter
        (requireView().findViewById<View>(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(mActivity)
        (requireView().findViewById<View>(R.id.calendarView) as CalendarView).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                // Drop the request still running for the previously selected day
                OkGo.getInstance().cancelTag(mActivity::class.java.simpleName)
                // initData takes no argument because it reads the selected day straight from the
                // calendar view.
                initData()
            }

            override fun onCalendarOutOfRange(calendar: Calendar) {

            }
        })
    }

    override fun initData() {
        // The same formatted day with 00:00:00 and 23:59:59 appended gives a window that covers
        // the whole selected day, from its first second to its last.
        val queryParam = Ason()
                .put("addPersonId", User.get().getTenant().getMemberId())
                .put("tenantId", User.get().getTenant().getTenantId())
                .put("warnTimeAfter", XDateUtils.getDateToString((requireView().findViewById<View>(R.id.calendarView) as CalendarView).selectedCalendar.timeInMillis, "yyyy-MM-dd") + " 00:00:00")
                .put("warnTimeBefore", XDateUtils.getDateToString((requireView().findViewById<View>(R.id.calendarView) as CalendarView).selectedCalendar.timeInMillis, "yyyy-MM-dd") + " 23:59:59")
        val sort = AsonArray<Ason>()
        sort.add(Ason()
                        .put("sortField", "warn_time")
                        .put("sortOrder", "desc"))
        val paging = Ason()
                .put("pageIndex", pageIndex)
                .put("pageSize", 1000)
        Https.getInstance(mActivity).setParams("queryParam", queryParam.toString()).setParams("sort", sort.toString()).setParams("paging", paging.toString()).executeData("/project/listPersonPlan", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                // The list is cleared only on success, so switching days replaces the rows instead
                // of appending to them. After a failed request, the previous day's rows stay in
                // the list under the error text.
                datas.clear()
                for (value in result.getJsonArray("rows")) {
                    val schedule = Schedule()
                    // The !! throws if a row has no planInfo value.
                    schedule.content = value.getString("planInfo")!!
                    schedule.date = value.getLong("warnTime")
                    schedule.id = value.getInt("id")
                    datas.add(schedule)
                }
                // The empty view is reused for two cases: the no-entries text here, and the error
                // text in onError.
                if (datas.size == 0) {
                    (requireView().findViewById<View>(R.id.empty) as TextView).text = "无日程安排"
                    (requireView().findViewById<View>(R.id.empty) as TextView).visibility = View.VISIBLE
                } else {
                    (requireView().findViewById<View>(R.id.empty) as TextView).visibility = View.GONE
                }
                adapter.notifyDataSetChanged()
            }

            override fun onError(error: String) {
                (requireView().findViewById<View>(R.id.empty) as TextView).text = error
                (requireView().findViewById<View>(R.id.empty) as TextView).visibility = View.VISIBLE
            }
        })
    }

    fun del(item: Schedule) {
        val personPlanVo = Ason()
                .put("id", item.id)
        Https.getInstance(mActivity).setParams("personPlanVo", personPlanVo.toString()).executeData("/project/removePersonPlan", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                XToast.normal(result)
                // The index is taken before removal. With 5 rows and the third deleted, position
                // is 2 and the refreshed range starts there and covers the 4 remaining rows. If
                // the item is already gone, indexOf returns -1.
                val position = datas.indexOf(item)
                datas.remove(item)
                adapter.notifyDataSetChanged()
                adapter.notifyItemRangeChanged(position, datas.size)
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }

    /**
     * The adapter is an inner class so its rows can reach mActivity and call del on this fragment.
     */
    private inner class ScheduleAdapter(layout: Int, list: List<Schedule>) : BaseQuickAdapter<Schedule, BaseViewHolder>(layout, list) {
        override fun convert(helper: BaseViewHolder, item: Schedule) {
            helper.setText(R.id.content, item.content)
            // Only the time is shown, because every loaded row falls on the selected day.
            helper.setText(R.id.date, XDateUtils.getDateToString(item.date, "HH:mm"))
            helper.getView<ImageView>(R.id.del).setOnClickListener {
                XDialog.getInstance(mActivity).setWarm("确定删除该日程？").setOnBtnClick { context, dialog, position ->
                    if (position == 0) {
                        del(item)
                    }
                }.show()
            }
        }
    }
}
