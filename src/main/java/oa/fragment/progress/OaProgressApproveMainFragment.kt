/*
 * Lists approval task instances for the logged-in tenant user in a paged, pull-to-refresh list
 * that can be filtered by business type, start-date range, finished status and a search term. Each
 * filter picker stores its choice in a field or a header label and then asks the page layout to
 * refresh. The layout's loadData callback runs initData, which builds the query from those fields
 * and labels and posts it to /act/listHiTaskInst. Results go into datas, which the adapter
 * renders. Tapping a row posts that item as a sticky EventBus event and switches to the detail
 * fragment.
 */
package oa.fragment.progress

import android.app.Activity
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

class OaProgressApproveMainFragment : BaseFragment() {

    /**
     * Backing list shared with the adapter; initData clears it only when the page index is 1, so
     * later pages are appended.
     */
    val datas=ArrayList<Approve>()

    val adapter by lazy {
        object : BaseQuickAdapter<Approve, BaseViewHolder>(R.layout.layout_oa_progress_approve_main, datas) {
            override fun convert(helper: BaseViewHolder, item: Approve) {

                // Both branches set visibility explicitly because rows are recycled, so a chip
                // hidden for one item must be shown again for the next item that has a type.
                when(item.businessType) {
                    "" -> {
                        val tag = helper.getView<RTextView>(R.id.approve_type)
                        tag.visibility = View.GONE
                    }
                    else -> {
                        val tag = helper.getView<RTextView>(R.id.approve_type)
                        tag.visibility = View.VISIBLE
                        helper.setText(R.id.approve_type, item.businessType)
                    }
                }

                // For example, procInstName "A" and name "B" show as "A-B".
                helper.setText(R.id.approve_content, item.procInstName + "-" + item.name)

                val tips = helper.getView<LinearLayout>(R.id.approve_name_layout)

                // Finished rows show the end time and the assignee row; unfinished rows show the
                // start time and hide the assignee row.
                when(item.isFinish){
                    true -> {
                        helper.setText(R.id.approve_date, "结束时间：" + XDateUtils.getDateToString(item.endTime, "yyyy-MM-dd HH:mm:ss"))
                        tips.visibility=View.VISIBLE
                        helper.setText(R.id.approve_name, item.assignee)
                    }
                    false -> {
                        helper.setText(R.id.approve_date, "开始时间：" + XDateUtils.getDateToString(item.startTime, "yyyy-MM-dd HH:mm:ss"))
                        tips.visibility=View.GONE
                    }
                }

                val tv = helper.getView<TextView>(R.id.approve_del)
                // Written on every bind so a recycled row never keeps another item's reason.
                tv.text = item.deleteReason
            }
        }
    }

    /**
     * Date-range bounds sent with every query; selectDate sets them, and empty strings mean no
     * date filter.
     */
    internal var startTimeAfter = ""
    internal var startTimeBefore = ""
    /**
     * Whether the next request shows a loading dialog: loadData clears it for layout-driven loads,
     * while each explicit filter change, search or item tap sets it back to true.
     */
    internal var showDialog = true

    /**
     * Business types used by the type picker; curTypeIndex indexes into this list, with -1 meaning
     * no type chosen.
     */
    val selectTypes = ArrayList<Param>()

    internal var curTypeIndex = -1
    /**
     * Date picker labels, filled once on the first selectDate call.
     */
    private val selectDate = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView = R.layout.fragment_oa_progress_approve_main
    }

    override fun initView() {
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener{
            backTo()
        }

        val title = view.findViewById<TextView>(R.id.title_text)
        title.text="审批任务"

        view.findViewById<TextView>(R.id.select_type).setOnClickListener{
            selectType()
        }

        view.findViewById<TextView>(R.id.select_date).setOnClickListener{
            selectDate()
        }

        view.findViewById<TextView>(R.id.select_status).setOnClickListener{
            selectStatus()
        }

        // Every page load goes through loadData, which turns the dialog off and calls initData.
        // initData reads the layout's current pageIndex and pageSize.
        view.findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter , LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt{
            override fun loadData() {

                showDialog = false

                initData()
            }

        })

        // A sticky event stays with EventBus, so the detail fragment can receive the item even if
        // it subscribes after this post. The layout is reset and showDialog is set back to true
        // before the switch.
        adapter.setOnItemClickListener { _, _, position ->

            EventBus.getDefault().postSticky(datas[position])

            view.findViewById<PageRefreshLayout>(R.id.pageLayout).reset()

            showDialog = true

            toggleTo(OaProgressApproveDetailFragment::class.java)
        }

        val manager = mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        // Enter only acts on key-down, so one press triggers one refresh rather than two.
        // Returning false leaves the key event unconsumed.
        view.findViewById<REditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                //先隐藏键盘
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(view.findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                    }

                    showDialog = true

                    view.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }

            return@setOnKeyListener false
        }

    }

    override fun initData() {

        // Identity fields come from the current user; businessType is sent as an empty string
        // while curTypeIndex is -1.
        val queryParam=Ason().put("tenantId", User.get().tenant.tenantId)
                .put("assignee", User.get().tenant.userName)
                .put("userId", XUtils.convertToInt(User.get().tenant.memberId))
                .put("startTimeBefore", startTimeBefore)
                .put("startTimeAfter", startTimeAfter)
                .put("isApprove", true)
                .put("businessType", if (curTypeIndex == -1) "" else selectTypes[curTypeIndex].id)
                .put("deptName", User.get().tenant.deptName)
                .put("principalRole", User.get().tenant.principalRole)

        // procInstName is only added when the search box has text, so an empty search applies no
        // name filter.
        if(view.findViewById<REditText>(R.id.search_text).text.toString()!=""){
            queryParam.put("procInstName", view.findViewById<REditText>(R.id.search_text).text.toString())
        }

        val paging=Ason()
                .put("pageIndex", view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        val sort=AsonArray<Ason>()

        // The status label is the only record of the status filter. "未完成" sorts by start time
        // descending and sends isFinish false. Any other text, including the label's initial text,
        // sorts by end time descending and sends isFinish true.
        when(view.findViewById<TextView>(R.id.select_status).text.toString()){
            "未完成"->{
                sort.add(Ason().put("sortField", "t.START_TIME_")
                        .put("sortOrder", "desc"))
                queryParam.put("isFinish", false)
            }
            else->{
                sort.add(Ason().put("sortField", "t.END_TIME_")
                        .put("sortOrder", "desc"))
                queryParam.put("isFinish", true)
            }
        }

        // showDialog is read here at request time, so callers must set it before triggering a
        // load.
        Https.getInstance(mActivity).setDefaultDialog(showDialog)
                .setParams("queryParam", queryParam.toString())
                .setParams("paging", paging.toString())
                .setParams("sort", sort.toString())
                .executeData("/act/listHiTaskInst", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {

                        // Page 1 replaces the list; higher pages append to it.
                        if (view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }

                        for (ass in result.getJsonArray<Ason>("rows").iterator()) {
                            val approve = Ason.deserialize(ass,Approve::class.java)
                            // isFinish is set from the same status label used to build the query,
                            // and convert uses it to choose the finished or unfinished row layout.
                            approve.isFinish=view.findViewById<TextView>(R.id.select_status).text.toString()!="未完成"
                            datas.add(approve)
                        }

                        // Passes the server's total row count to the layout along with the
                        // success.
                        view.findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                    }

                    // On error the layout is told that the load failed, and the message is shown
                    // as a toast; datas is left unchanged.
                    override fun onError(error: String) {
                        view.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                })
    }

    private fun selectStatus() {
        val items = ArrayList<String>()

        items.add("未完成")
        items.add("已完成")

        // The chosen label becomes the status text that initData reads, so setting the text is
        // what changes the filter.
        SelectDialogHelper.showStringSelect(mActivity,items, "完成情况", object : SelectDialogHelper.ObjectBack {
                    override fun onBack(obj: String?, position: Int) {
                        
                        view.findViewById<TextView>(R.id.select_status).text = obj

                        showDialog = true

                        view.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                })
    }

    private fun selectType() {
        // The fetch result goes to OaProgressApproveMainFragmentSelectTypeClosure2, which holds
        // this fragment. While selectTypes is still empty, every tap sends this request again
        // instead of opening the picker.
        if(selectTypes.size==0){
            Https.getInstance(mActivity)
                    .setParams("deployVo", Ason().put("tenantId", User.get().tenant.tenantId).toString())
                    .executeData("/act/listBusinessType", OaProgressApproveMainFragmentSelectTypeClosure2(this))
        }
        else{
            SelectDialogHelper.showCustomSelect(mActivity, selectTypes, "分类", object : SelectDialogHelper.ObjectBack {
                override fun onBack(obj: String?, position: Int) {

                    view.findViewById<TextView>(R.id.select_type).text = obj
                    // position indexes selectTypes directly, so it relies on the dialog listing
                    // the items in the same order as selectTypes.
                    curTypeIndex = position

                    showDialog = true

                    view.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }
    }

    private fun selectDate() {
        if(selectDate.size==0){
            selectDate.add("时间选择")
            selectDate.add("昨天")
            selectDate.add("今天")
            selectDate.add("一周内")
            selectDate.add("一月内")
        }

        SelectDialogHelper.showStringSelect(mActivity, selectDate, "时间选择", object : SelectDialogHelper.ObjectBack {
            override fun onBack(obj: String?, position: Int) {
                view.findViewById<TextView>(R.id.select_date).text = obj

                // Each case sets both bounds as "yyyy-MM-dd HH:mm:ss" strings. For example, "昨天"
                // gives yesterday's date with 00:00:00 as the lower bound and 23:59:59 as the
                // upper bound.
                when(obj){

                    "昨天"->{
                        val tempStart= Calendar.getInstance()

                        tempStart.add(Calendar.DATE, -1)

                        startTimeAfter = XDateUtils.getFormatDateTime(tempStart.time, "yyyy-MM-dd")+" 00:00:00"
                        startTimeBefore = XDateUtils.getFormatDateTime(tempStart.time, "yyyy-MM-dd")+" 23:59:59"
                    }

                    "一周内"->{
                        val tempStart= Calendar.getInstance()

                        // Goes back 7 calendar days and runs to the end of today, so the range
                        // covers 8 dates including today.
                        tempStart.add(Calendar.DATE, -7)

                        startTimeAfter = XDateUtils.getFormatDateTime(tempStart.time, "yyyy-MM-dd")+" 00:00:00"

                        startTimeBefore = XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd")+" 23:59:59"
                    }

                    "一月内"->{
                        val tempStart= Calendar.getInstance()

                        // Goes back 30 days and runs to the end of today, so the range covers 31
                        // dates.
                        tempStart.add(Calendar.DATE, -30)

                        startTimeAfter = XDateUtils.getFormatDateTime(tempStart.time, "yyyy-MM-dd")+" 00:00:00"

                        startTimeBefore = XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd")+" 23:59:59"
                    }

                    "今天"->{
                        val tempStart= Calendar.getInstance()

                        startTimeAfter = XDateUtils.getFormatDateTime(tempStart.time, "yyyy-MM-dd")+" 00:00:00"
                        startTimeBefore = XDateUtils.getFormatDateTime(tempStart.time, "yyyy-MM-dd")+" 23:59:59"
                    }

                    "时间选择"->{
                        // Choosing "时间选择" clears both bounds, which removes the date filter from
                        // the query.
                        startTimeAfter = ""
                        startTimeBefore = ""
                    }

                    else->{

                    }

                }

                // Every choice ends in a refresh with the dialog shown, including an unchanged
                // choice.
                showDialog = true

                view.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }
}
