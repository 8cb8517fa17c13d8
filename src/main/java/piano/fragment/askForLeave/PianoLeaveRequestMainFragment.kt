/*
 * Shows a paged list of leave requests, split by the tab into unapproved and approved and filtered
 * by a start time picked into a text view, and lets unapproved ones be deleted. The tab, refresh,
 * load-more, picker and delete handlers each set pageIndex and defaultDialog, then call initData.
 * initData sends the filter and paging values to the list endpoint and either replaces or extends
 * datas, the list the adapter draws. Tapping a row posts that LeaveBean as a sticky EventBus event
 * before switching to the detail fragment, so the detail screen can pick it up after it opens.
 */
package piano.fragment.askForLeave

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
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
import com.base.views.XDialog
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

import org.greenrobot.eventbus.EventBus
import org.jaaksi.pickerview.picker.TimePicker

import piano.R

class PianoLeaveRequestMainFragment : BaseFragment() {
    //是否已审批
    var isFinish = false

    /**
     * The adapter keeps this same list instance, so it is only cleared and refilled in place,
     * never reassigned.
     */
    val datas = ArrayList<LeaveBean>()
    /**
     * Built on first access, which is when initView attaches it to the RecyclerView.
     */
    val adapter: BaseQuickAdapter<LeaveBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<LeaveBean, BaseViewHolder>(R.layout.layout_piano_leave_request_main, datas) {
            override fun convert(helper: BaseViewHolder, item: LeaveBean) {
                val swipeMenuLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                helper.getView<View>(R.id.content).setOnClickListener {
                    // The event is sticky, so a subscriber that registers after the fragment
                    // switch still receives the item.
                    EventBus.getDefault().postSticky(item)
                    toggleTo(PianoLeaveRequestDetailFragment::class.java)
                }
                // Rows are recycled, so both branches set swipe explicitly. Approved rows cannot
                // be swiped, so the delete button is only reachable on unapproved rows.
                if (item.isFinish) {
                    swipeMenuLayout.setSwipeEnable(false)
                } else {
                    swipeMenuLayout.setSwipeEnable(true)
                    helper.getView<View>(R.id.del).setOnClickListener {
                        // Closes the open swipe menu before the confirm dialog appears, whatever
                        // the user then chooses.
                        swipeMenuLayout.quickClose()
                        XDialog.getInstance(mActivity)
                            .setWarm("确定删除该请假？")
                            .setOnBtnClick {
                                _, _, index ->
                                if (index == 0) {
                                    del(item)
                                }
                            }
                            .show()
                    }
                }

                helper.setText(R.id.leave_memo, item.leaveMemo)
                helper.setText(R.id.leave_start_time, XDateUtils.getDateToString(item.leaveTime, "yyyy-MM-dd HH:mm:ss"))
                helper.setText(R.id.leave_date_long, item.day.toString())

                val approveStatus = helper.getView<TextView>(R.id.leave_approve_status)
                // leaveStatus 0, 1 and 2 each get their own label and colour; any other value
                // falls to the last branch.
                when (item.leaveStatus) {
                    0 -> {
                        approveStatus.text = "未审核"
                        approveStatus.setTextColor(Color.parseColor("#999999"))
                    }
                    1 -> {
                        approveStatus.text = "审核通过"
                        approveStatus.setTextColor(Color.parseColor("#7AE8A6"))
                    }
                    2 -> {
                        approveStatus.text = "被拒绝"
                        approveStatus.setTextColor(Color.parseColor("#ff0000"))
                    }
                    else -> {
                        approveStatus.text = "未识别"
                        approveStatus.setTextColor(Color.parseColor("#999999"))
                    }
                }
            }
        }
    }
    /**
     * Pages start at 1. Every load that is not load-more resets this value to 1, so the list is
     * rebuilt.
     */
    var pageIndex = 1
    var pageSize = 20
    /**
     * Passed to Https.setDefaultDialog. refresh() sets it to true, while tab, pull, load-more and
     * picker loads set it to false.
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
        view.findViewById<TextView>(R.id.title_text).text = "请假"
        view.findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.title_func).setOnClickListener {
            toggleTo(PianoLeaveRequestAddFragment::class.java)
        }
        val list = ArrayList<CustomTabEntity>()
        list.add(TabEntity("未审批"))
        list.add(TabEntity("已审批"))
        view.findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(list)
        view.findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                isFinish = position != 0
                pageIndex = 1
                defaultDialog = false
                initData()
            }
        })
        // The page is advanced before the request; onError steps it back if the request fails.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            defaultDialog = false
            pageIndex++
            initData()
        }

        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            defaultDialog = false
            pageIndex = 1
            initData()
        }

        view.findViewById<RTextView>(R.id.leave_start_time).setOnClickListener {
            SelectTimeHelper.timePicker(mActivity, 31, 5, TimePicker.OnTimeSelectListener {
                _, date ->
                view.findViewById<RTextView>(R.id.leave_start_time).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                defaultDialog = false
                pageIndex = 1
                initData()
            })
        }

        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Does the same as the content view's click listener in convert, taking the item from
        // datas by its adapter position.
        adapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().postSticky(datas[position])
            toggleTo(PianoLeaveRequestDetailFragment::class.java)
        }
    }

    /**
     * Resets to page 1 with the loading dialog before handing off to BaseFragment's refresh.
     */
    override fun refresh() {
        defaultDialog = true
        pageIndex = 1
        super.refresh()
    }

    /**
     * Sends two JSON strings. For example, the approved tab on page 2 sends queryParam
     * {isFinish:true, leaveTimeStart:<picker text>} and paging {enable:true, pageIndex:2,
     * pageSize:20}.
     */
    override fun initData() {
        Https.getInstance(mActivity)
            .setParams("queryParam", Ason().put("isFinish", isFinish).put("leaveTimeStart", view.findViewById<RTextView>(R.id.leave_start_time).text.toString()).toString())
            .setDefaultDialog(defaultDialog)
            .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", pageSize).toString())
            .executeData("/zxs/getlist/memberLeave", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                    // Page 1 replaces the list; any later page appends its rows to the ones
                    // already shown.
                    if (pageIndex == 1) {
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), LeaveBean::class.java))
                    if (datas.size == 0) {
                        view.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        view.findViewById<TextView>(R.id.empty).visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(error: String) {
                    // Stepping back lets the next load-more ask for the same page again. If
                    // loading page 3 fails, pageIndex returns to 2, and the next pull requests 3
                    // again.
                    if (pageIndex > 1) pageIndex--
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                    view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                    XToast.normal(error)
                }
            })
    }

    /**
     * Deletes by id, shows the server's reply text, then reloads page 1 with the current tab and
     * time filter. defaultDialog is left at whatever value the last load set.
     */
    fun del(item: LeaveBean) {
        Https.getInstance(mActivity)
            .setParams("id", item.id)
            .executeData("/zxs/optdata/deleteLeave", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    XToast.normal(result)
                    pageIndex = 1
                    initData()
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }


}
