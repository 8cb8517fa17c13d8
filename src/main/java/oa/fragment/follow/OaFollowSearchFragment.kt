package oa.fragment.follow

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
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
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import java.util.Calendar

import oa.R
import oa.bean.Follow

import org.greenrobot.eventbus.EventBus

/**
 * Search screen for follow-up records: it filters by free text and a preset date range, loads
 * pages from the server and opens a record's detail screen when a row is tapped.
 */
class OaFollowSearchFragment : BaseFragment() {

    /**
     * Backing list shared with the adapter. initData clears it when page 1 arrives and appends to
     * it for later pages, so the adapter always shows every page loaded so far.
     */
    val datas = ArrayList<Follow>()
    val adapter: BaseQuickAdapter<Follow, BaseViewHolder> by lazy {
        // Lazy, so the adapter is built on first use. Both the row click handler and initView
        // reach it only after the view exists.
        object : BaseQuickAdapter<Follow, BaseViewHolder>(R.layout.layout_oa_follow_search, datas) {
            override fun convert(helper: BaseViewHolder, item: Follow) {

                val swipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                // Swiping is turned off here, so the row behaves as a plain item.
                swipeLayout.isSwipeEnable = false
                helper.setText(R.id.follow_name, item.relationPersonName)
                helper.setText(R.id.follow_content, item.title)
                helper.setText(R.id.follow_title, item.clientName)
                helper.setText(
                    R.id.follow_date,
                    XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss")
                )
                // Maps the numeric status to a label: 0 is unfinished, 1 is finished and 2 is
                // terminated. Any other value shows an empty label rather than failing.
                val finish = when (item.isFinish) {
                    0 -> "未完成"
                    1 -> "已完成"
                    2 -> "已终止"
                    else -> ""
                }
                helper.setText(R.id.follow_status, finish)
                helper.setText(R.id.follow_person, item.followPerson)
                // Only an exact empty string hides the type tag. Any other value is written to the
                // tag and made visible, which also resets rows that RecyclerView reuses.
                if (item.specialTypeName == "") {
                    helper.getView<RTextView>(R.id.follow_type).visibility = View.GONE
                } else {
                    helper.setText(R.id.follow_type, item.specialTypeName)
                    helper.getView<RTextView>(R.id.follow_type).visibility = View.VISIBLE
                }
                // Posting the record as a sticky event lets the detail fragment read it even
                // though it subscribes after this post. The list is reset and showDialog is set,
                // so the next load on return shows the loading dialog.
                helper.getView<ViewGroup>(R.id.content).setOnClickListener {
                    EventBus.getDefault().postSticky(item)
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).reset()
                    showDialog = true
                    toggleTo(OaFollowAdviceFragment::class.java)
                }
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set here, before initView and initData, because both look up views through
        // requireView().
        setContentView(R.layout.fragment_oa_follow_search)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "跟进事件查询"
        requireView().findViewById<RTextView>(R.id.select_date).setOnClickListener {
            selectDate()
        }

        // Loads started by the refresh layout itself clear showDialog, so the request is made
        // without the default dialog.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                showDialog = false
                initData()
            }
        })
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Searching reacts only to the Enter key-down event, so one key press triggers one
        // refresh, not two. Returning false leaves the event to the default handling as well.
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Hides the soft keyboard before reloading, using the search field's window
                    // token.
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(
                            requireView().findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)   //强制隐藏键盘
                    }
                    // A search started from the keyboard asks for the loading dialog.
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()

                }
            }
            false
        }
    }

    private var showDialog = true
    /**
     * Builds three JSON-string parameters for the list request: filters, paging and sort. The page
     * index and size are read from the refresh layout at call time, so they must already be
     * advanced or reset before this runs.
     */
    override fun initData() {
        val queryParam = Ason().put("tenantId", User.get().tenant.tenantId)
        // An empty bound means no limit on that side, so the key is left out rather than sent
        // empty.
        if (endTimeBefore != "")
            queryParam.put("endTimeBefore", endTimeBefore)
        if (endTimeAfter != "")
            queryParam.put("endTimeAfter", endTimeAfter)
        // The search text is sent as the fuzzy filter only when the field is not empty.
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            queryParam.put("fuzzy", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        }
        val paging = Ason()
            .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        // Sorting by is_finish ascending lists unfinished (0) rows before finished (1) and
        // terminated (2) ones. Within each status, the newest add_time comes first.
        val sort = AsonArray<Ason>()
        sort.add(Ason().put("sortField", "is_finish").put("sortOrder", "asc"))
        sort.add(Ason().put("sortField", "add_time").put("sortOrder", "desc"))
        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", queryParam.toString())
            .setParams("paging", paging.toString())
            .setParams("sort", sort.toString())
            .executeData("/crm/listClientfollow", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Page 1 replaces the list, for example after a new search or date choice. Any
                    // higher page index is appended.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Follow::class.java))

                    // The total count is passed on so the layout can work out whether more pages
                    // remain.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    // On error the layout is told the load failed, and the message is shown as a
                    // toast.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })

    }

    /**
     * Date bounds stored as "yyyy-MM-dd HH:mm:ss" text. endTimeAfter is the lower bound and
     * endTimeBefore the upper one.
     */
    private var endTimeBefore = ""
    private var endTimeAfter = ""
    /**
     * The option list is filled on the first call only. The size check keeps repeated taps from
     * adding the labels again.
     */
    private val selectDate = ArrayList<String>()
    private fun selectDate() {
        if (selectDate.size == 0) {
            selectDate.add("时间选择")
            selectDate.add("昨天")
            selectDate.add("今天")
            selectDate.add("一周内")
            selectDate.add("一月内")
        }
        SelectDialogHelper.showStringSelect(
            mActivity,
            selectDate,
            "时间选择",
            object : SelectDialogHelper.ObjectBack {
                override fun onBack(data: String?, position: Int) {
                    // Each preset sets a whole-day range. For "yesterday" on day D, both bounds
                    // fall on D−1, from 00:00:00 to 23:59:59.
                    when (data) {
                        "昨天" -> {
                            val calendar = Calendar.getInstance()
                            calendar.add(Calendar.DAY_OF_MONTH, -1)
                            endTimeAfter = XDateUtils.getFormatDateTime(calendar.time, "yyyy-MM-dd") + " 00:00:00"
                            endTimeBefore = XDateUtils.getFormatDateTime(calendar.time, "yyyy-MM-dd") + " 23:59:59"
                        }
                        "今天" -> {
                            // "Today" uses the current day for both the start and end bounds.
                            val calendar = Calendar.getInstance()

                            endTimeAfter = XDateUtils.getFormatDateTime(calendar.time, "yyyy-MM-dd") + " 00:00:00"
                            endTimeBefore = XDateUtils.getFormatDateTime(calendar.time, "yyyy-MM-dd") + " 23:59:59"
                        }
                        "一周内" -> {
                            val calendar = Calendar.getInstance()
                            // Going back 7 days gives the range D−7 00:00:00 to D 23:59:59, which
                            // covers eight calendar days including today.
                            calendar.add(Calendar.DAY_OF_MONTH, -7)
                            endTimeAfter = XDateUtils.getFormatDateTime(calendar.time, "yyyy-MM-dd") + " 00:00:00"
                            // the range runs up to the end of today
                            endTimeBefore = XDateUtils.getFormatDateTime(Calendar.getInstance().time, "yyyy-MM-dd") + " 23:59:59"
                        }
                        "一月内" -> {
                            val calendar = Calendar.getInstance()
                            // This is a fixed 30-day step, not a calendar month. The range runs
                            // from D−30 00:00:00 to D 23:59:59.
                            calendar.add(Calendar.DAY_OF_MONTH, -30)
                            endTimeAfter = XDateUtils.getFormatDateTime(calendar.time, "yyyy-MM-dd") + " 00:00:00"
                            // the range runs up to the end of today
                            endTimeBefore = XDateUtils.getFormatDateTime(Calendar.getInstance().time, "yyyy-MM-dd") + " 23:59:59"
                        }
                        "时间选择" -> {
                            // Choosing the title entry clears both bounds, so the date filter is
                            // removed.
                            endTimeAfter = ""
                            endTimeBefore = ""
                        }
                    }
                    // Every choice, including one that matches no branch, reloads the list with
                    // the dialog and keeps the current bounds unless they were changed above.
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
        )

    }
}
