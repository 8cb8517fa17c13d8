/*
 * Shows a paged list of the current user's own approval requests (isApprove false) and lets the
 * user filter it by business type, a start-time range, completion status and a search term. Filter
 * state lives in fields (curTypeIndex, startTimeAfter/startTimeBefore) and in the text of the
 * select_status and search_text views. Each filter callback updates that state, sets showDialog
 * and asks the page layout to refresh; the layout's loadData callback runs initData. initData
 * turns the filters into queryParam, paging and sort JSON for /act/listHiTaskInst and fills datas
 * from the response. Clicking a row posts that Approve as a sticky EventBus event before switching
 * to the detail fragment.
 */
package oa.fragment.progress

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

import java.util.ArrayList
import java.util.Calendar

import oa.R
import oa.bean.Approve

import org.greenrobot.eventbus.EventBus

class OaProgressRequestMainFragment  : BaseFragment() {

    /**
     * Backing list shared with the adapter. It is cleared when a response arrives for page 1,
     * appended to for later pages, and indexed by the clicked position in the item click handler.
     */
    val datas = ArrayList<Approve>()

    /**
     * Created lazily so that datas is already built when the adapter is made. It must exist before
     * initView passes it to the page layout.
     */
    val adapter : BaseQuickAdapter<Approve,BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Approve,BaseViewHolder>(R.layout.layout_oa_progress_approve_main,datas){
            override fun convert(helper: BaseViewHolder, item: Approve) {
                // An empty businessType hides the type label, so empty rows don't show a blank
                // badge.
                if (item.businessType == ""){
                    helper.getView<RTextView>(R.id.approve_type).visibility = View.GONE
                }else{
                    helper.getView<RTextView>(R.id.approve_type).visibility = View.VISIBLE
                    helper.setText(R.id.approve_type,item.businessType)
                }
                helper.setText(R.id.approve_content,item.procInstName)
                // isFinish is not read from the server row; onSuccess sets it from the status
                // filter, so finished rows show their end time and unfinished rows their start
                // time.
                if (item.isFinish){
                    helper.setText(R.id.approve_date,"结束时间："+XDateUtils.getDateToString(item.endTime,"yyyy-MM-dd HH:mm:ss"))
                }else{
                    helper.setText(R.id.approve_date,"开始时间："+XDateUtils.getDateToString(item.startTime,"yyyy-MM-dd HH:mm:ss"))
                }
                helper.getView<TextView>(R.id.approve_del).text = item.deleteReason
            }
        }
    }
    //时间 before
    internal var startTimeBefore = ""
    //时间 after
    internal var startTimeAfter = ""
    /**
     * Passed to Https.setDefaultDialog to choose whether a loading dialog shows. loadData clears
     * it, and user-started actions (filters, search, item click) set it back to true.
     */
    internal var showDialog = true
    /**
     * While this list is empty, selectType requests the business types instead of opening the
     * picker.
     */
    internal val selectTypes : ArrayList<Param> = ArrayList()
    /**
     * -1 means no type is chosen, and initData then sends an empty businessType.
     */
    internal var curTypeIndex = -1

    /**
     * Options for the date picker, filled once on the first selectDate call.
     */
    private val selectDate = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_progress_request_main)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        view!!.findViewById<TextView>(R.id.title_text).text = "申请记录"
        view!!.findViewById<TextView>(R.id.select_type).setOnClickListener {
            selectType()
        }
        view!!.findViewById<TextView>(R.id.select_date).setOnClickListener {
            selectDate()
        }
        view!!.findViewById<TextView>(R.id.select_status).setOnClickListener {
            selectStatus()
        }
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter,
            LinearLayoutManager(mActivity),object :PageRefreshLayout.Opt{
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // Resets paging before leaving the list and re-enables the dialog for the next
                // load.
                this@OaProgressRequestMainFragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).reset()
                showDialog = true
                // A sticky post keeps the event after it is delivered, so the detail fragment can
                // still receive the chosen row after it is created.
                EventBus.getDefault().postSticky(datas[i])
                toggleTo(OaProgressRequestDetailFragment::class.java)
            }
        })
        val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        view!!.findViewById<REditText>(R.id.search_text).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the ACTION_DOWN half of an Enter press runs a search, so one press gives
                // one search. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        if (imm.isActive) {
                            imm.hideSoftInputFromWindow(view!!.findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                        }
                        showDialog = true
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
                return false
            }
        })
    }

    override fun initData() {
        var queryParam = Ason()
        queryParam.put("tenantId", User.get().tenant.tenantId)
        queryParam.put("assignee", User.get().tenant.userName)
        queryParam.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
        queryParam.put("startTimeBefore", startTimeBefore)
        queryParam.put("startTimeAfter", startTimeAfter)
        queryParam.put("isApprove", false)
        queryParam.put("deptName", User.get().tenant.deptName)
        queryParam.put("principalRole", User.get().tenant.principalRole)
        // Sends the id of the chosen type at curTypeIndex, or "" when no type is selected.
        queryParam.put("businessType", if (curTypeIndex==-1)"" else selectTypes[curTypeIndex].id)
        // The name filter is sent only when the search box has text; otherwise the key is left
        // out.
        if (view!!.findViewById<REditText>(R.id.search_text).text.toString()!=""){
            queryParam.put("procInstName", view!!.findViewById<REditText>(R.id.search_text).text.toString())
        }
        // The page layout owns the page index and page size, so every request follows its paging
        // state.
        val paging = Ason()
            .put("pageIndex",view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize",view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        val sortAsonArray = AsonArray<Any>()

        // The status label's exact text picks the mode. "未完成" (unfinished) sorts by start time,
        // newest first, with isFinish false. Any other text, including "已完成", sorts by end time
        // with isFinish true.
        if (view!!.findViewById<TextView>(R.id.select_status).text.toString() == "未完成"){
            sortAsonArray.add(*arrayOf(Ason().put("sortField", "t.START_TIME_").put("sortOrder", "desc")))
            queryParam.put("isFinish", false)
        }else{
            sortAsonArray.add(*arrayOf(Ason().put("sortField", "t.END_TIME_").put("sortOrder", "desc")))
            queryParam.put("isFinish", true)
        }
        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam",queryParam.toString())
            .setParams("paging",paging.toString())
            .setParams("sort",sortAsonArray.toString())
            .executeData("/act/listHiTaskInst",object : OnOkGo<Ason>(){
                override fun onSuccess(data: Ason) {
                    // Page 1 means a fresh query, so earlier rows are dropped. Later pages append.
                    if (this@OaProgressRequestMainFragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1)
                        datas.clear()
                    val rows = data.getJsonArray("rows")
                    for (row in rows){
                        // This local data shadows the response object and holds one deserialized
                        // row.
                        var data = Ason.deserialize(row as Ason,Approve::class.java)
                        data.isFinish = !(this@OaProgressRequestMainFragment.view!!.findViewById<TextView>(R.id.select_status).text.toString() == "未完成")
                        datas.add(data)
                    }
                    // The server's total count goes to the layout together with the updated list.
                    this@OaProgressRequestMainFragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).success(data.getInt("total"))
                }

                override fun onError(msg: String) {
                    // Tells the layout the load failed, then shows the server's message as a
                    // toast.
                    this@OaProgressRequestMainFragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(msg)
                }
            })
    }

    private fun selectType(){
        // 没有数据时请求
        if (selectTypes.size==0){
            // Only tenantId is sent in deployVo when asking for the business types.
            var paramas =  Ason()
            paramas.put("tenantId", User.get().tenant.tenantId)
            Https.getInstance(mActivity)
                .setParams("deployVo",paramas.toString())
                .executeData("/act/listBusinessType",OaProgressRequestMainFragmentSelectTypeClosure2(this))
        }else{
            // The picker returns the label and its index in selectTypes; the index becomes
            // curTypeIndex for initData.
            SelectDialogHelper.showCustomSelect(mActivity,selectTypes,"分类",object : SelectDialogHelper.ObjectBack{
                override fun onBack(obj: String?, index: Int) {
                    view!!.findViewById<TextView>(R.id.select_type).text = obj
                    curTypeIndex = index
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }
    }

    private fun selectStatus(){
        // This local list shadows the datas field and holds only the two status labels.
        val datas = ArrayList<String>()
        datas.add("未完成")
        datas.add("已完成")
        SelectDialogHelper.showStringSelect(mActivity,datas,"完成情况",object : SelectDialogHelper.ObjectBack{
            override fun onBack(obj: String?, index: Int) {
                view!!.findViewById<TextView>(R.id.select_status).text =obj
                showDialog = true
                view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }


    private fun selectDate(){
        // The size check keeps the options from being added again on later opens.
        if (selectDate.size==0){
            selectDate.add("时间选择")
            selectDate.add("昨天")
            selectDate.add("今天")
            selectDate.add("一周内")
            selectDate.add("一月内")
        }
        SelectDialogHelper.showStringSelect(mActivity,selectDate,"时间选择",object : SelectDialogHelper.ObjectBack{
            override fun onBack(obj: String?, index: Int) {
                view!!.findViewById<TextView>(R.id.select_date).text = obj
                // startTimeAfter is the lower bound and startTimeBefore the upper, both as
                // "yyyy-MM-dd HH:mm:ss" strings.
                when(obj){
                    "昨天"->{
                        val calendar = Calendar.getInstance()
                        // Yesterday is one calendar day back, covered from 00:00:00 to 23:59:59.
                        calendar.add(Calendar.DATE, -1)
                        startTimeAfter = XDateUtils.getFormatDateTime(calendar.time,"yyyy-MM-dd")+" 00:00:00"
                        startTimeBefore = XDateUtils.getFormatDateTime(calendar.time,"yyyy-MM-dd")  + " 23:59:59"
                    }
                    "今天"->{
                        val calendar = Calendar.getInstance()
                        startTimeAfter = XDateUtils.getFormatDateTime(calendar.time,"yyyy-MM-dd")+" 00:00:00"
                        startTimeBefore = XDateUtils.getFormatDateTime(calendar.time,"yyyy-MM-dd")  + " 23:59:59"
                    }
                    "一周内"->{
                        val calendar = Calendar.getInstance()
                        // The range runs from the start of the day seven days ago to the end of
                        // today. That covers eight calendar days, counting today.
                        calendar.add(Calendar.DATE, -7)
                        startTimeAfter = XDateUtils.getFormatDateTime(calendar.time,"yyyy-MM-dd")+" 00:00:00"
                        startTimeBefore = XDateUtils.getDateToString(System.currentTimeMillis(),"yyyy-MM-dd") + " 23:59:59"
                    }
                    "一月内"->{
                        val calendar = Calendar.getInstance()
                        // Same pattern as the week case: thirty days back through today gives 31
                        // calendar days.
                        calendar.add(Calendar.DATE, -30)
                        startTimeAfter = XDateUtils.getFormatDateTime(calendar.time,"yyyy-MM-dd") +" 00:00:00"
                        startTimeBefore = XDateUtils.getDateToString(System.currentTimeMillis(),"yyyy-MM-dd") + " 23:59:59"
                    }
                    "时间选择"->{
                        // "时间选择" (time selection) clears both bounds, so initData sends empty
                        // strings and no time range applies.
                        startTimeAfter = ""
                        startTimeBefore = ""
                    }
                }
                showDialog = true
                view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }
}
