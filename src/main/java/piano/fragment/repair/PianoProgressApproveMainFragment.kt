/*
 * Shows a paged list of approval task records from the approval service, filtered by category,
 * start-date range, completion status and search text. initView wires the filter controls and the
 * search box so that each change stores its filter in a field and calls refresh on the
 * PageRefreshLayout, whose loadData callback runs initData. initData builds the query, sort and
 * paging JSON from those fields, the signed-in User's tenant and the layout's page index, then
 * posts it; on success it fills datas, which the adapter renders. Tapping a row posts that Approve
 * as a sticky EventBus event before switching to the detail fragment.
 */
package piano.fragment.repair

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
import base.bean.user.Param
import base.http.HttpHelper
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import java.util.Calendar

import oa.bean.Approve

import org.greenrobot.eventbus.EventBus

import piano.R

class PianoProgressApproveMainFragment : BaseFragment() {

    /**
     * Backing list for the adapter. It is cleared only when a response for page 1 arrives; rows
     * from later pages are appended.
     */
    val datas = ArrayList<Approve>()

    val adapter: BaseQuickAdapter<Approve, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Approve, BaseViewHolder>(R.layout.layout_oa_progress_approve_main, datas) {
            /**
             * Binds one Approve per row. The category badge is hidden when businessType is empty.
             * Finished items show their end time and assignee, while unfinished ones show their
             * start time with the assignee row hidden.
             */
            override fun convert(helper: BaseViewHolder, item: Approve) {
                if (item.businessType == "") {
                    helper.getView<RTextView>(R.id.approve_type).visibility = View.GONE
                } else {
                    helper.getView<RTextView>(R.id.approve_type).visibility = View.VISIBLE
                    helper.setText(R.id.approve_type, item.businessType)
                }
                helper.setText(R.id.approve_content, item.procInstName + "-" + item.name)
                val approveNameLayout = helper.getView<LinearLayout>(R.id.approve_name_layout)
                // Both branches set visibility explicitly because RecyclerView reuses row views,
                // so a row hidden for an unfinished item could otherwise stay hidden when the view
                // is reused for a finished one.
                if (item.isFinish) {
                    helper.setText(R.id.approve_date, "结束时间：${XDateUtils.getDateToString(item.endTime, "yyyy-MM-dd HH:mm:ss")}")
                    approveNameLayout.visibility = View.VISIBLE
                    helper.setText(R.id.approve_name, item.assignee)
                } else {
                    helper.setText(R.id.approve_date, "开始时间：${XDateUtils.getDateToString(item.startTime, "yyyy-MM-dd HH:mm:ss")}")
                    approveNameLayout.visibility = View.GONE
                }
                val approveDel = helper.getView<TextView>(R.id.approve_del)
                approveDel.text = item.deleteReason
            }
        }
    }

    /**
     * Base address read from the host activity in initView. initData appends act/listHiTaskInst to
     * it, so initData must not run before initView, or the uninitialized lateinit throws.
     */
    private lateinit var getApprovalUrl: String
    private var approvalUrl = ""

    /**
     * Lower and upper bounds of the start-time filter, as "yyyy-MM-dd HH:mm:ss" strings set by
     * selectDate; both are empty when no date range is chosen.
     */
    internal var startTimeAfter = ""

    internal var startTimeBefore = ""

    internal var showDialog = true

    /**
     * Categories for the type filter. While this list is empty, selectType requests the categories
     * instead of opening the picker.
     */
    val selectTypes = ArrayList<Param>()

    /**
     * Index into selectTypes of the chosen category. A value of -1 means none is chosen, and
     * initData then sends an empty businessType.
     */
    internal var curTypeIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_progress_approve_main)
    }

    override fun initView() {
        getApprovalUrl= mActivity.get("approvalUrl","")
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        (requireView().findViewById<TextView>(R.id.title_text)).text = "预约审批"

        requireView().findViewById<TextView>(R.id.select_type).setOnClickListener {
            selectType()
        }

        requireView().findViewById<TextView>(R.id.select_date).setOnClickListener {
            selectDate()
        }

        requireView().findViewById<TextView>(R.id.select_status).setOnClickListener {
            selectStatus()
        }

        // The layout calls loadData when it needs a page, and initData reads the page index and
        // page size back from the layout.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                showDialog = false
                initData()
            }
        })

        // EventBus keeps a sticky post and delivers it to subscribers that register later. The
        // list is reset before leaving this screen.
        adapter.setOnItemClickListener { quickAdapter, view, position ->
            EventBus.getDefault().postSticky(datas[position])
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).reset()
            showDialog = true
            toggleTo(PianoProgressApproveDetailFragment::class.java)
        }

        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Enter starts a search only on ACTION_DOWN, so one key press refreshes once instead of on
        // both down and up. Returning false leaves the key event unconsumed.
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(requireView().findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                    }
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            false
        }
    }

    override fun initData() {
        val searchValue = Ason()
        searchValue.put("tenantId", User.get().tenant.tenantId)
        searchValue.put("assignee", User.get().tenant.userName)
        searchValue.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
        searchValue.put("startTimeBefore", startTimeBefore)
        searchValue.put("startTimeAfter", startTimeAfter)
        searchValue.put("isApprove", true)
        // Sends an empty string when curTypeIndex is -1; otherwise it sends the chosen Param's id.
        // For example, index 2 sends selectTypes[2].id.
        searchValue.put("businessType", if (curTypeIndex == -1) "" else selectTypes[curTypeIndex].id)
        searchValue.put("deptName", User.get().tenant.deptName)
        searchValue.put("principalRole", User.get().tenant.principalRole)
        // procInstName is added only for non-empty search text, so an empty box sends no name
        // filter at all.
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            searchValue.put("procInstName", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        }
        val pageValue = Ason()
        pageValue.put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        val sort = AsonArray<Ason>()
        // The completion filter comes from the status label text. selectIsFinish is true when the
        // label reads "未完成", which queries unfinished tasks sorted by START_TIME_ descending. Any
        // other label text queries finished tasks sorted by END_TIME_ descending.
        val selectIsFinish = requireView().findViewById<TextView>(R.id.select_status).text.toString() == "未完成"
        if (selectIsFinish) {
            sort.add(Ason().put("sortField", "t.START_TIME_").put("sortOrder", "desc"))
            searchValue.put("isFinish", false)
        } else {
            sort.add(Ason().put("sortField", "t.END_TIME_").put("sortOrder", "desc"))
            searchValue.put("isFinish", true)
        }
        // Three parameters are sent, queryParam, sort and paging, each as a JSON string.
        HttpHelper.getInstance(mActivity).setParams("queryParam", searchValue.toString()).setParams("sort", sort.toString()).setParams("paging", pageValue.toString()).executeData(getApprovalUrl + "act/listHiTaskInst", object : OnOkGo<Ason>() {
            public override fun onSuccess(result: Ason) {
                // Page 1 marks a fresh query, so old rows are dropped before the new ones are
                // added.
                if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                    datas.clear()
                }
                val jrows = result.getJsonArray("rows")
                for (jrow in jrows) {
                    val data = Ason.deserialize(jrow, Approve::class.java)
                    // isFinish is taken from the status label as it reads when the response
                    // arrives, and the adapter uses it to choose between the end and start time.
                    data.isFinish = !(requireView().findViewById<TextView>(R.id.select_status).text.toString() == "未完成")
                    datas.add(data)
                }
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
            }

            // On failure the layout is told the load failed, and datas is left unchanged.
            override fun onError(error: String) {
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                XToast.normal(error)
            }
        })
    }

    /**
     * Picking a status writes it to select_status, which initData reads to set isFinish and the
     * sort field.
     */
    private fun selectStatus() {
        val statusSelect = ArrayList<String>()
        statusSelect.add("未完成")
        statusSelect.add("已完成")
        SelectDialogHelper.showStringSelect(mActivity, statusSelect, "完成情况", object : SelectDialogHelper.ObjectBack {
            override fun onBack(selected: String, index: Int) {
                requireView().findViewById<TextView>(R.id.select_status).text = selected
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }


    /**
     * When categories are cached, the picker opens directly, and a choice stores its index and
     * refreshes the list. Otherwise only the category list is requested, and the response goes to
     * PianoProgressApproveMainFragmentSelectTypeClosure2 along with this fragment.
     */
    private fun selectType() {
        if(selectTypes.size != 0){
            SelectDialogHelper.showCustomSelect(mActivity, selectTypes, "分类",object : SelectDialogHelper.ObjectBack{
                override fun onBack(selected: String, index: Int) {
                    requireView().findViewById<TextView>(R.id.select_type).text = selected
                    curTypeIndex = index
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }else{
            val params = Ason()
            params.put("tenantId", User.get().tenant.tenantId)
            // This request goes through Https with a bare path and does not use getApprovalUrl.
            Https.getInstance(mActivity).setParams("deployVo", params.toString()).executeData("/act/listBusinessType", PianoProgressApproveMainFragmentSelectTypeClosure2(this))
        }

    }

    /**
     * 选择时间
     */
    private val selectDate = ArrayList<String>()

    /**
     * Options are added only on first use, so repeated calls don't duplicate entries. The when
     * below matches the selected label text, so the option strings and branches must stay
     * identical.
     */
    private fun selectDate() {
        if (selectDate.size == 0) {
            selectDate.add("时间选择")
            selectDate.add("昨天")
            selectDate.add("今天")
            selectDate.add("一周内")
            selectDate.add("一月内")
        }

        SelectDialogHelper.showStringSelect(mActivity, selectDate, "时间选择", object : SelectDialogHelper.ObjectBack {
            override fun onBack(s: String?, index: Int) {
                requireView().findViewById<TextView>(R.id.select_date).text = s
                // Each option maps to a start-time window; "时间选择" clears both bounds. If today is
                // day D, "昨天" gives D-1 00:00:00 to D-1 23:59:59.
                when (s) {
                    "时间选择" -> {
                        startTimeAfter = ""
                        startTimeBefore = ""
                    }
                    "昨天" -> {
                        val cale = Calendar.getInstance()
                        cale.add(Calendar.DATE, -1)
                        startTimeAfter = XDateUtils.getFormatDateTime(cale.time, "yyyy-MM-dd") + " 00:00:00"
                        startTimeBefore = XDateUtils.getFormatDateTime(cale.time, "yyyy-MM-dd") + " 23:59:59"
                    }
                    "今天" -> {
                        val cale = Calendar.getInstance()
                        startTimeAfter = XDateUtils.getFormatDateTime(cale.time, "yyyy-MM-dd") + " 00:00:00"
                        startTimeBefore = XDateUtils.getFormatDateTime(cale.time, "yyyy-MM-dd") + " 23:59:59"
                    }
                    "一周内" -> {
                        val cale = Calendar.getInstance()
                        // The week and month options step back 7 and 30 calendar days and end at
                        // today's 23:59:59, so they span 8 and 31 days inclusive.
                        cale.add(Calendar.DATE, -7)
                        startTimeAfter = XDateUtils.getFormatDateTime(cale.time, "yyyy-MM-dd") + " 00:00:00"
                        startTimeBefore = XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd") + " 23:59:59"
                    }
                    "一月内" -> {
                        val cale = Calendar.getInstance()
                        cale.add(Calendar.DATE, -30)
                        startTimeAfter = XDateUtils.getFormatDateTime(cale.time, "yyyy-MM-dd") + " 00:00:00"
                        startTimeBefore = XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd") + " 23:59:59"
                    }
                }
                // Every option, including clearing the range, triggers a refresh from page 1.
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }
}
