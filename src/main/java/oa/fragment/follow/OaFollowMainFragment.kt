/*
 * Shows the current member's daily follow-up records in a paged, pull-to-refresh list, with
 * filters for completion status, a date range and free-text search. initView wires up the title
 * bar, both selection dialogs, the search box and the PageRefreshLayout, whose loadData callback
 * runs initData. initData builds query, paging and sort JSON from the current filter state and
 * page position, posts it, and fills the datas list that backs the adapter. Each filter change
 * sets showDialog and calls refresh, which reloads through initData. Tapping a row posts that
 * Follow as a sticky event, then switches to OaFollowLogFragment.
 */
package oa.fragment.follow

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import java.util.Calendar

import oa.R
import oa.bean.Follow

import org.greenrobot.eventbus.EventBus

class OaFollowMainFragment : BaseFragment() {
    /**
     * Backing list shared with the adapter. onSuccess clears or appends to it, and the item click
     * indexes into it by adapter position.
     */
    val datas = ArrayList<Follow>()
    val adapter: BaseQuickAdapter<Follow, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Follow, BaseViewHolder>(R.layout.layout_oa_follow_main,
            datas) {
            override fun convert(helper: BaseViewHolder, item: Follow) {
                helper.setText(R.id.follow_name, item.relationPersonName)
                helper.setText(R.id.follow_content, item.title)
                helper.setText(R.id.follow_title, item.clientName)
                helper.setText(R.id.follow_date,
                    XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss"))
                helper.setText(R.id.follow_person, item.addPersonName)

                // Maps the numeric isFinish code to the same labels offered by selectType. Any
                // other code shows a fallback label.
                val type = when {
                    item.isFinish == 0 -> "未完成"
                    item.isFinish == 1 -> "已完成"
                    item.isFinish == 2 -> "已终止"
                    else -> "未知状态"
                }
                helper.setText(R.id.follow_status, type)

                // Both branches set visibility explicitly because view holders are recycled. A row
                // without a special type would otherwise keep the tag shown by an earlier item.
                if (item.specialTypeName == "") {
                    val typeTv = helper.getView<RTextView>(R.id.follow_type)
                    typeTv.visibility = View.GONE
                } else {
                    helper.setText(R.id.follow_type, item.specialTypeName)
                    val typeTv = helper.getView<RTextView>(R.id.follow_type)
                    typeTv.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "我的每日跟进"
        requireView().findViewById<TextView>(R.id.select_type).setOnClickListener { selectType() }
        requireView().findViewById<TextView>(R.id.select_date).setOnClickListener { selectDate() }
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
            .init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
                override fun loadData() {
                    // Loads triggered by the layout itself (pull or paging) run without the
                    // blocking dialog. User-driven reloads set showDialog back to true before
                    // calling refresh.
                    showDialog = false
                    initData()
                }
            })

        // postSticky keeps the tapped Follow in EventBus so a subscriber registering later, such
        // as the fragment opened next, can still receive it.
        adapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault().postSticky(datas[position])
            // Resets the list's paging state before leaving, and re-enables the dialog for the
            // next load.
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).reset()
            showDialog = true
            toggleTo(OaFollowLogFragment::class.java)
        }

        val inputManager =
            mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as
                    InputMethodManager
        // Enter in the search box hides the keyboard and reloads the list
        requireView().findViewById<REditText>(R.id.search_text)
            .setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only ACTION_DOWN triggers the reload, so one Enter press, which sends both a
                    // down and an up event, refreshes once.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        if (inputManager.isActive) {
                            inputManager.hideSoftInputFromWindow(
                                requireView().findViewById<REditText>(R.id.search_text).applicationWindowToken,
                                0
                            )
                        }
                        showDialog = true
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                        // Every path returns false, so the key event is never consumed and the
                        // EditText still handles Enter itself.
                        return@setOnKeyListener false
                    } else {
                        return@setOnKeyListener false
                    }
                } else {
                    return@setOnKeyListener false
                }
            }

    }

    /**
     * Lower and upper bounds for the start time, in "yyyy-MM-dd HH:mm:ss" form, set by selectDate.
     * An empty value means that bound is left out of the query.
     */
    private var startTimeAfter = ""
    private var startTimeBefore = ""
    /**
     * Controls whether Https shows its default loading dialog for the next request.
     */
    private var showDialog = true
    /**
     * Always filters by the current tenant and member. Date bounds, fuzzy search text and isFinish
     * are added only when they are set.
     */
    override fun initData() {
        val queryParam = Ason()
            .put("tenantId", User.get().tenant.tenantId)
            .put("relationPersonId", User.get().tenant.memberId)

        if (startTimeBefore != "") {
            queryParam.put("startTimeBefore", startTimeBefore)
        }
        if (startTimeAfter != "") {
            queryParam.put("startTimeAfter", startTimeAfter)
        }
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            queryParam.put("fuzzy", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        }

        // Status comes from the label shown on select_type, compared as text. The first dialog
        // entry matches none of these branches, so no isFinish filter is sent.
        if (requireView().findViewById<TextView>(R.id.select_type).text == "已完成") {
            queryParam.put("isFinish", 1)
        } else if (requireView().findViewById<TextView>(R.id.select_type).text == "未完成") {
            queryParam.put("isFinish", 0)
        } else if (requireView().findViewById<TextView>(R.id.select_type).text == "已终止") {
            queryParam.put("isFinish", 2)
        }

        // pageIndex and pageSize are read from the PageRefreshLayout, which tracks the page
        // position between loads.
        val params = Ason()
            .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        val sort = AsonArray<Ason>()
        // Sorts by is_finish ascending and then add_time descending. Unfinished rows (0) come
        // before finished (1) and stopped (2) ones, and the newest come first within each group.
        sort.add(Ason().put("sortField", "is_finish").put("sortOrder", "asc"))
        sort.add(Ason().put("sortField", "add_time").put("sortOrder", "desc"))

        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", queryParam.toString())
            .setParams("paging", params.toString())
            .setParams("sort", sort.toString())
            .executeData("/crm/getFollowByRPId",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Page 1 replaces the list, and later pages append. After a refresh back
                        // to page 1, old rows are dropped before the new ones are added.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }
                        datas.addAll(
                            Ason.deserializeList(result.getJsonArray("rows"),
                            Follow::class.java))
                        // Passes the server's total row count to the layout together with the rows
                        // just loaded.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
                            .success(result.getInt("total"))
                    }

                    override fun onError(error: String) {
                        // Reports the failure to the layout and shows the server's error text as a
                        // toast.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                })
    }

    private val selectTypes = ArrayList<String>()
    private fun selectType() {
        // The options are filled on the first open only. The size check stops duplicates from
        // being added on later opens.
        if (selectTypes.size == 0) {
            selectTypes.add("所有跟进")
            selectTypes.add("未完成")
            selectTypes.add("已完成")
            selectTypes.add("已终止")
        }
        // The chosen label is written into select_type, and initData reads it back from there to
        // pick the isFinish value.
        SelectDialogHelper.showStringSelect(mActivity,
            selectTypes, "分类") { `object`, pos ->
                requireView().findViewById<TextView>(R.id.select_type).text = `object` as String?
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
        }
    }

    private val selectDate = ArrayList<String>()

    private fun selectDate() {
        if (selectDate.size == 0) {
            selectDate.add("时间选择")
            selectDate.add("昨天")
            selectDate.add("今天")
            selectDate.add("一周内")
            selectDate.add("一月内")
        }
        SelectDialogHelper.showStringSelect(mActivity,
            selectDate, "时间选择") { `object`, pos ->
            requireView().findViewById<TextView>(R.id.select_date).text = `object` as String?
            when (`object`) {
                "昨天" -> {
                    // Yesterday runs from 00:00:00 to 23:59:59 of the day before now, both built
                    // from the same shifted calendar.
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -1)
                    startTimeAfter = XDateUtils.getFormatDateTime(cal.time,
                        "yyyy-MM-dd") + " 00:00:00"
                    startTimeBefore = XDateUtils.getFormatDateTime(cal.time,
                        "yyyy-MM-dd") + " 23:59:59"
                }
                "今天" -> {
                    val cal = Calendar.getInstance()
                    startTimeAfter = XDateUtils.getFormatDateTime(cal.time,
                        "yyyy-MM-dd") + " 00:00:00"
                    startTimeBefore = XDateUtils.getFormatDateTime(cal.time,
                        "yyyy-MM-dd") + " 23:59:59"
                }
                "一周内" -> {
                    // Start is midnight seven days back and end is the end of today, so the range
                    // covers eight calendar days including today.
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -7)
                    startTimeAfter = XDateUtils.getFormatDateTime(cal.time,
                        "yyyy-MM-dd") + " 00:00:00"
                    startTimeBefore = XDateUtils.getDateToString(System.currentTimeMillis(),
                        "yyyy-MM-dd") + " 23:59:59"
                }
                "一月内" -> {
                    // Uses a fixed 30-day offset, not a calendar month, from midnight 30 days back
                    // to the end of today.
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -30)
                    startTimeAfter = XDateUtils.getFormatDateTime(cal.time,
                        "yyyy-MM-dd") + " 00:00:00"
                    startTimeBefore = XDateUtils.getDateToString(System.currentTimeMillis(),
                        "yyyy-MM-dd") + " 23:59:59"
                }
                "时间选择" -> {
                    // Clearing both bounds makes initData omit the time filters entirely.
                    startTimeAfter = ""
                    startTimeBefore = ""
                }
            }
            // Every choice, including the reset option, reloads from page 1 with the dialog shown.
            showDialog = true
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
        }
    }
}
