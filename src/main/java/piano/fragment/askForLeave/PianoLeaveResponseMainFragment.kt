/*
 * Shows a paged list of leave requests for approval, filtered by an approval-state tab and a
 * start-time picker. Every trigger (tab switch, pull-to-refresh, load-more, time pick) sets
 * pageIndex and defaultDialog first, then calls initData. initData sends the filter and paging to
 * the endpoint. On success, page 1 replaces the shared datas list and later pages append to it,
 * and the adapter redraws. Tapping a row posts the item as a sticky EventBus event and switches to
 * a detail fragment.
 */
package piano.fragment.askForLeave

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper

import com.afollestad.ason.Ason
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import piano.R

class PianoLeaveResponseMainFragment: BaseFragment() {
    /**
     * False means the first tab; it is sent as the isFinish query field.
     */
    var isFinish = false
    /**
     * Backs the adapter directly, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    val datas = arrayListOf<LeaveBean>()
    val adapter by lazy {
        object : BaseQuickAdapter<LeaveBean, BaseViewHolder>(R.layout.layout_piano_leave_request_main, datas) {
            override fun convert(helper: BaseViewHolder, item: LeaveBean) {
                val swipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                helper.getView<View>(R.id.content).setOnClickListener {
                    // The flag is set before posting so a subscriber that registers after toggleTo
                    // still receives the sticky event with isApprove true.
                    item.isApprove = true
                    EventBus.getDefault().postSticky(item)
                    toggleTo(PianoLeaveResponseDetailFragment::class.java)
                }
                // Rows reuse a swipeable layout, but swiping is turned off here.
                swipeLayout.isSwipeEnable = false
                helper.setText(R.id.leave_memo, item.leaveMemo)
                helper.setText(R.id.leave_start_time, XDateUtils.getDateToString(item.leaveTime, "yyyy-MM-dd HH:mm:ss"))
                helper.setText(R.id.leave_date_long, "${item.day}")
                val status = helper.getView<TextView>(R.id.leave_approve_status)
                // Any code other than 0, 1 or 2 falls to the else branch and shows grey text.
                when (item.leaveStatus) {     //0 未审核 1 审核通过 2 被拒绝
                    0 -> {
                        status.text = "等待审核"
                        status.setTextColor(Color.parseColor("#999999"))
                    }
                    1 -> {
                        status.text = "审核通过"
                        status.setTextColor(Color.parseColor("#7AE8A6"))
                    }
                    2 -> {
                        status.text = "被拒绝"
                        status.setTextColor(Color.parseColor("#ff0000"))
                    }
                    else -> {
                        status.text = "未识别"
                        status.setTextColor(Color.parseColor("#999999"))
                    }
                }
            }

        }
    }
    /**
     * One-based. It is reset to 1 whenever the filter or tab changes, so the next response
     * replaces the list instead of appending.
     */
    var pageIndex = 1
    var pageSize = 20
    /**
     * Passed to setDefaultDialog. Only refresh sets it true; every user-driven reload sets it
     * false first.
     */
    var defaultDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_leave_request_main)
    }


    override fun initView() {
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        view.findViewById<TextView>(R.id.title_text).text = "请假审批"

        val mTabEntities = ArrayList<CustomTabEntity>()
        mTabEntities.add(TabEntity("未审批"))
        mTabEntities.add(TabEntity("已审批"))
        view.findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(mTabEntities)
        view.findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Position 0 gives isFinish false, and position 1 gives true.
                isFinish = position != 0
                pageIndex = 1
                defaultDialog = false
                initData()
            }

            override fun onTabReselect(position: Int) {
            }

        })
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            defaultDialog = false
            // Advanced before the request. If the request fails, onError steps it back, so a
            // failed load of page 3 leaves pageIndex at 2.
            pageIndex++
            initData()
        }
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            defaultDialog = false
            pageIndex = 1
            initData()
        }

        view.findViewById<RTextView>(R.id.leave_start_time).setOnClickListener {     //开始时间
            SelectTimeHelper.timePicker(mActivity, 31, 5)
            { _, date ->
                view.findViewById<RTextView>(R.id.leave_start_time).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                // A new start time changes the filter, so loading restarts at page 1.
                defaultDialog = false
                pageIndex = 1
                initData()
            }
        }

        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)

        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Fires for taps on the row outside the content view's own listener. It posts the item
        // unchanged and opens the request detail rather than the response detail.
        adapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault().postSticky(datas[position])
            toggleTo(PianoLeaveRequestDetailFragment::class.java)
        }
    }

    /**
     * Resets to page 1 and enables the dialog before delegating to the base refresh.
     */
    override fun refresh() {
        defaultDialog = true
        pageIndex = 1
        super.refresh()
    }

    override fun initData() {
        Https.getInstance(mActivity)
                .setParams("queryParam", Ason().apply {
                    put("isFinish", isFinish)
                    // The displayed start time is sent as a one-element array, using whatever text
                    // the view currently holds.
                    put("leaveTimeStart", arrayOf(view.findViewById<RTextView>(R.id.leave_start_time).text.toString()))

                }.toString())
                .setDefaultDialog(defaultDialog)
                .setParams("paging", XAsonUtils.getAson()
                        .put("enable", true)
                        .put("pageIndex", pageIndex)
                        .put("pageSize", pageSize)
                        .toString())
                .executeData("/zxs/getlist/allLeave", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Both indicators are closed because the response cannot tell whether a
                        // refresh or a load-more started it.
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        // With pageSize 20, page 1 yields at most 20 items, and a successful page
                        // 2 grows the list to at most 40.
                        if (pageIndex == 1) {
                            datas.clear()
                        }
                        datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), LeaveBean::class.java))
                        // The empty view reflects the whole accumulated list, not just the last
                        // page.
                        if (datas.size == 0) {
                            view.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            view.findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(msg: String) {
                        // The decrement never goes below 1, so a failed first-page load keeps
                        // pageIndex at 1.
                        if (pageIndex > 1) pageIndex--
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        XToast.normal(msg)
                    }
                })
    }
}
