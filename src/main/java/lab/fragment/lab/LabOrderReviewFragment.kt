/*
 * Shows a paged list of lab reservations under two tabs: tab 0 lists pending approvals and tab 1
 * lists past approval records. The date-range filter and the current page both go into each
 * request. Tab changes, the query button and the PageRefreshLayout load callback all lead to
 * initData, which reads the selected tab to pick the endpoint. Server rows go into the shared
 * datas list, which the adapter renders; the adapter re-reads the selected tab on every bind to
 * choose the row layout. Tapping a row stores it on the activity and opens the detail fragment.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.piano.PianoRecord
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.PageRefreshLayout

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
import com.ruffian.library.widget.RTextView

import java.util.Date

import lab.R

import org.jaaksi.pickerview.picker.TimePicker

/**
 * 实验室 预约审批
 * */
class LabOrderReviewFragment: BaseFragment() {

    /**
     * Whether the next request shows the blocking loading dialog. The tab handlers and the query
     * button set it to true before calling refresh; loadData sets it to false right before
     * initData. Each getData_* reads it when it builds its request.
     */
    private var showDialog = true

    /**
     * The adapter is built on this same list instance, so clearing or appending here changes what
     * the list shows.
     */
    private val datas = arrayListOf<PianoRecord>()

    /**
     * Built lazily, so it is first created when initView passes it to PageRefreshLayout.init and
     * registers the item click listener.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<PianoRecord, BaseViewHolder>(R.layout.layout_item_lab_record, datas) {
            override fun convert(helper: BaseViewHolder, item: PianoRecord) {
                // Read on every bind rather than cached, so rows bound after a tab switch follow
                // the new tab; tab 1 gets the record layout and tab 0 gets the pending layout.
                val isReview = requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab == 1

                if (isReview) {

                    val isfinish = item.isfinish

                    // Maps the record's finish code to a status label; any code outside -1..4
                    // leaves the status blank.
                    val cont = when (isfinish) {
                        -1 -> "审批不通过"
                        0 -> "失信预约" // 失信预约
                        1 -> "正常完成实验" // 正常完成实验
                        2 -> "非正常中断"// 非正常中断
                        3 -> "取消预约"// 取消预约
                        4 -> "审批通过未实验"  // 审批通过未实验
                        else -> ""
                    }

                    helper.setText(R.id.piano_record_name, item.pnRoomname)
                    helper.setText(R.id.piano_record_status, cont)
                    helper.setText(R.id.piano_record_key_0, "实验室编号：")
                    helper.setText(R.id.piano_record_value_0, item.pnRoomId)

                    // A device name that is null, empty or the literal "0" hides the whole device
                    // row; the else branch must set GONE again because recycled views may still be
                    // VISIBLE from an earlier item.
                    if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1, "设备名称：")
                        helper.setText(R.id.piano_record_value_1, item.devicename)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
                    }

                    helper.setText(R.id.piano_record_key_2, "预约时间：")
                    // reservetimespot goes to the Date constructor, so it is taken as epoch
                    // milliseconds.
                    helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.reservetimespot),
                            "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3, "预约时长：")
                    helper.setText(R.id.piano_record_value_3, "${item.reservetimelong}分钟")

                    helper.setText(R.id.piano_record_key_4, "人员名称：")
                    helper.setText(R.id.piano_record_value_4, "${item.membername}")

                    helper.getView<View>(R.id.piano_record_layout_5).visibility = View.VISIBLE
                    helper.setText(R.id.piano_record_key_5, "审批说明：")
                    helper.setText(R.id.piano_record_value_5, "${item.checkMemo}")

                } else {
                    // 预约流程
                    val status = "剩余" + XDateUtils.getRemainDate(item.reservetimespot)

                    helper.setText(R.id.piano_record_name, item.pnRoomname)
                    helper.setText(R.id.piano_record_status, status)
                    helper.setText(R.id.piano_record_key_0, "实验室编号：")
                    helper.setText(R.id.piano_record_value_0, item.pnRoomId)

                    if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1, "设备名称：")
                        helper.setText(R.id.piano_record_value_1, item.devicename)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
                    }

                    helper.setText(R.id.piano_record_key_2, "预约时间：")
                    helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.reservetimespot),
                            "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3, "预约状态：")
                    // Only reservestatus 0 counts as pending; every other value, including unknown
                    // ones, shows the success label.
                    helper.setText(R.id.piano_record_value_3, if (item.reservestatus == 0) "审批中" else "预约成功")
                    helper.setText(R.id.piano_record_key_4, "预约时长：")
                    helper.setText(R.id.piano_record_value_4, "${item.reservetimelong}分钟")

                    helper.getView<View>(R.id.piano_record_layout_5).visibility = View.VISIBLE
                    helper.setText(R.id.piano_record_key_5, "人员名称：")
                    helper.setText(R.id.piano_record_value_5, "${item.membername}")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout is set in onCreate so that initView can later find the tab layout, the
        // PageRefreshLayout and the filter views through requireView.
        setContentView(R.layout.fragment_lab_order_reviews)
    }

    /**
     * Wires up the title bar, the two tabs, paging, row clicks, both date pickers and the query
     * button; every data reload passes through initData.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).text = "预约审批"
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }

        val mTabEntities = ArrayList<CustomTabEntity>()
        mTabEntities.add(TabEntity("预约审批"))
        mTabEntities.add(TabEntity("审批记录"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(mTabEntities)

        // Selecting or reselecting a tab reloads from the start with the dialog shown; the rows
        // are then rebound under the new tab's layout.
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }

            override fun onTabReselect(position: Int) {
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })

        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
            .init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
                // Runs the load through initData with the dialog turned off, so the refresh
                // layout's own indicator is the only progress shown.
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })

        // 列表点击事件
        adapter.setOnItemClickListener { _, _, position ->
            val item = datas[position]
            // Records which tab the row came from on the shared item so the detail screen can tell
            // a past record from a pending approval.
            item.isHasReview = requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab == 1
            // The item must be stored before toggleTo so that the detail fragment can read it
            // under the "item" key.
            mActivity.put("item", item)
            toggleTo(LabOrderReviewsDetailFragment::class.java)
        }

        // 选择预约时间
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            // Both pickers use the same settings and write the chosen time as yyyy-MM-dd HH:mm:ss,
            // the text that getData_* later sends unchanged as the filter bounds.
            SelectTimeHelper.timePicker(
                context,
                31,
                5,
                TimePicker.OnTimeSelectListener { _, date ->
                    requireView().findViewById<RTextView>(R.id.select_date_start)
                        .text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                })
        }

        // 选择预约时间
        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener {
            SelectTimeHelper.timePicker(
                context,
                31,
                5,
                TimePicker.OnTimeSelectListener { _, date ->
                    requireView().findViewById<RTextView>(R.id.select_date_end)
                        .text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                })
        }

        // Runs the query with the currently shown date bounds and the dialog enabled.
        requireView().findViewById<Button>(R.id.room_btn_order).setOnClickListener {
            showDialog = true
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
        }
    }

    /**
     * Picks the endpoint from the selected tab: tab 1 loads approval records and any other tab
     * loads pending approvals.
     */
    override fun initData() {

        if (requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab == 1) {
            getData_2()
        } else {
            getData_1()
        }
    }

    // 预约审批
    fun getData_1() {
        // Page number and size come from PageRefreshLayout, which tracks the page; page 1 means a
        // fresh load.
        val paging = Ason()
            .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        // Both bounds are read from the picker text views exactly as shown; nothing here checks
        // that start comes before end.
        val queryParam = XAsonUtils.getAson()
            .put("reserveStart", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
            .put("reserveEnd", requireView().findViewById<RTextView>(R.id.select_date_end).text.toString())
            .toString()

        // Sends the filter and paging as two JSON-string parameters; the dialog flag is the value
        // of showDialog at the moment the request starts.
        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", queryParam)
            .setParams("paging", paging.toString())
            .executeData("/zxs/getlist/P1009_6", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The response can arrive after the view is destroyed, and requireView would
                    // then throw IllegalStateException, so the callback returns early.
                    if (view == null) return
                    // Page 1 replaces the list while later pages append; for example, a second
                    // page of 10 rows adds to the 10 already shown, leaving 20.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                        datas.clear()
                    }

                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), PianoRecord::class.java))
                    // Passes the server's total count so the refresh layout can judge whether more
                    // pages remain.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                // Marks the load as failed in the refresh layout and shows the error text; the
                // rows already in datas are kept.
                override fun onError(error: String) {
                    if (view == null) return
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }

    // 审批记录
    fun getData_2() {
        // Same paging and filter building as getData_1; only the endpoint differs, and the adapter
        // picks the record layout because tab 1 is selected.
        val paging = Ason()
            .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        val queryParam = XAsonUtils.getAson()
            .put("reserveStart", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
            .put("reserveEnd", requireView().findViewById<RTextView>(R.id.select_date_end).text.toString())
            .toString()

        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", queryParam)
            .setParams("paging", paging.toString())
            .executeData("/zxs/getlist/approvalRecord", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Same guard against a callback that arrives after the view is gone.
                    if (view == null) return
                    // Page 1 clears the rows left from the other tab or an earlier query before
                    // the new ones are added.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                        datas.clear()
                    }

                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), PianoRecord::class.java))
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                // Failure handling matches getData_1: the refresh layout is told the load failed
                // and the message is toasted.
                override fun onError(error: String) {
                    if (view == null) return
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }
}
