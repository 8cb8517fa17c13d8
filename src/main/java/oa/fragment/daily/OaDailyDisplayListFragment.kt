/*
 * Shows a paged list of work log entries for the current member, optionally limited to one chosen
 * day, and lets the user open, edit or delete each entry. initData posts paging and filter
 * parameters to "/work/selectWork", collects the returned rows in temp, and dealData copies temp
 * into datas, the list the adapter was built on. Refresh, load-more, a date pick and a confirmed
 * delete each set pageIndex and call initData again. A separate request fills bossExperience,
 * whose first entry appears as a header line and in a dialog when the header is tapped.
 */
package oa.fragment.daily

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
import base.picker.SelectTimeHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhl.cbdialog.CBDialogBuilder

import java.util.Date

import oa.R
import oa.bean.OADailyDisplayList
import oa.bean.OADailyDisplayListBossExperience

class OaDailyDisplayListFragment : BaseFragment() {
    /**
     * The adapter holds this exact list object, so dealData refills it in place rather than
     * reassigning it. It is assigned in initView before the adapter is first touched.
     */
    private lateinit var datas: MutableList<OADailyDisplayList>
    /**
     * One-based page number: load-more increments it, while refresh, a date pick and a delete
     * reset it to 1. A failed load rolls it back.
     */
    private var pageIndex = 1

    /**
     * Accumulates rows across pages and is cleared only when a page-1 response arrives, so it
     * always holds every page loaded since the last reset.
     */
    private val temp = ArrayList<OADailyDisplayList>()
    /**
     * Both bounds stay empty until showTime sets them, and they are sent as they are in
     * queryParam.
     */
    private var fillDateStartTime = ""
    private var fillDateEndTime = ""

    /**
     * Lazy creation delays building the adapter until its first use in initView, after datas has
     * been assigned. Touching it earlier would throw because datas is still uninitialized.
     */
    val adapter: BaseQuickAdapter<OADailyDisplayList, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<OADailyDisplayList, BaseViewHolder>(R.layout.layout_item_oa_daily_display_list_personal, datas) {
            override fun convert(helper: BaseViewHolder, item: OADailyDisplayList) {
                val swipeMenuLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout_log_personal)
                // Hands the tapped item to the next fragment by storing it on mActivity under this
                // key before switching.
                helper.getView<View>(R.id.content_log_personal).setOnClickListener {
                    mActivity.put("OaDailyDisplayListCheck", item)
                    toggleTo(OaDailyLogDetailCheckFragment::class.java)
                }
                swipeMenuLayout.isSwipeEnable = true
                // Only button index 0 of the confirmation dialog calls del, and any other button
                // does nothing.
                helper.getView<View>(R.id.del_log_personal).setOnClickListener {
                    // Closes the swipe menu first so the row is not left open behind the dialog.
                    swipeMenuLayout.quickClose()
                    XDialog.getInstance(mActivity)
                            .setWarm("确定删除？")
                            .setOnBtnClick (CBDialogBuilder.onDialogbtnClickListener {context, dialog, which ->
                                if (which==0){
                                    del(item)
                                }
                            })
                            .show()
                }
                helper.getView<View>(R.id.edit_log_personal).setOnClickListener {
                    swipeMenuLayout.quickClose()
                    mActivity.put("OaDailyDisplayListEdit", item)
                    toggleTo(OaDailyLogDetailsEditFragment::class.java)
                }
                // fillDate is passed to Date as milliseconds since the epoch and shown as a day
                // only.
                helper.setText(R.id.oa_daily_display_list_fillDate_log_personal, XDateUtils.getFormatDateTime(Date(item.fillDate), "yyyy-MM-dd"))
              // Both branches set visibility because view holders are reused. Without the VISIBLE
              // branch, a row that once had zero comments would keep the label hidden when rebound
              // to an entry with comments.
              if (item.workNum == 0){
                    helper.getView<View>(R.id.oa_daily_display_list_comment_log_personal).visibility = View.GONE

                }else{
                    helper.getView<View>(R.id.oa_daily_display_list_comment_log_personal).visibility = View.VISIBLE
                  helper.setText(R.id.oa_daily_display_list_comment_log_personal, "有${item.workNum}条评论")

                }
                helper.setText(R.id.oa_daily_display_list_deptName_log_personal, item.deptName)
                        .setText(R.id.oa_daily_display_list_name_log_personal, item.userName)
                        .setText(R.id.oa_daily_display_list_workItems_log_personal, item.workItems.toString())
                        .setText(R.id.oa_daily_display_list_itemsDone_log_personal, item.itemsDone.toString())
                        .setText(R.id.oa_daily_display_list_itemsUnfinished_log_personal, item.itemsUnfinished.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_daily_display_list_log_personal)
    }

    override fun initView() {
        (requireView().findViewById(R.id.title_text) as TextView).text = "工作日志"
        (requireView().findViewById(R.id.title_func) as ImageView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        datas = ArrayList<OADailyDisplayList>()
        requireView().findViewById<ImageView>(R.id.title_func).setOnClickListener { toggleTo(OaDailyAddMainFragment::class.java) }
        // This header text is later filled by showText with the first experience entry.
        requireView().findViewById<TextView>(R.id.boss_experience_log_personal).isSelected = true

        requireView().findViewById<RecyclerView>(R.id.oa_daily_display_list_listView_log_personal).also {
            it.layoutManager = LinearLayoutManager(mActivity)
            it.adapter = adapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_log_personal)
                .setOnRefreshListener { refreshLayout ->
                    pageIndex = 1
                    // The request is asynchronous, so the notify and finishRefresh below run
                    // before rows arrive. dealData redraws the list again once the response lands.
                    initData()
                 adapter.notifyDataSetChanged()
                    refreshLayout.finishRefresh(true)
                }
        // Load-more increments the page before requesting it. If that request fails, onError
        // decrements it, so the next pull asks for the same page again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout_log_personal)
                .setOnLoadMoreListener { refreshLayout ->
                    pageIndex++
                    initData()
                    adapter.notifyDataSetChanged()
                    refreshLayout.finishLoadMore(true)
                }



        requireView().findViewById<RTextView>(R.id.oa_daily_display_list_select_time).setOnClickListener {
            showTime()
        }

        // The header text is fetched once per view creation. A tap before the response arrives
        // finds bossExperience empty and shows nothing.
        showText()
        requireView().findViewById<LinearLayout>(R.id.boss_experience_ll_log_personal).setOnClickListener { showTextDialog() }
    }

    /**
     * Sends the page number with a fixed page size of 10, plus the date range and the member id of
     * the logged-in user. After two successful loads, temp holds up to 20 rows.
     */
    override fun initData() {
        Https.getInstance(mActivity)
                .setParams("paging", XAsonUtils.getAson()
                        .put("pageIndex", pageIndex)
                        .put("pageSize", 10)
                        .toString())
                .setParams("queryParam", XAsonUtils.getAson()
                    .put("fillDateStartTime", fillDateStartTime)
                    .put("fillDateEndTime", fillDateEndTime)
                    .put("userId", User.get().tenant.memberId)
                    .toString())
                .executeData("/work/selectWork", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Page 1 replaces earlier results while later pages append. For example,
                        // refreshing after three loaded pages drops all 30 rows and keeps only the
                        // new first 10.
                        if (pageIndex == 1) {
                            temp.clear()
                        }
                        // If the response has no "rows", the default empty AsonArray adds nothing,
                        // and the list still redraws.
                        temp.addAll(Ason.deserializeList(result.get("rows", AsonArray()), OADailyDisplayList::class.java))
                        dealData()
                    }

                    override fun onError(s: String) {
                        // The guard keeps pageIndex from going below 1 when a first-page load
                        // fails.
                        if (pageIndex > 1) pageIndex--
                        XToast.normal(s)
                    }
                })
    }

    /**
     * Copies temp into datas and notifies the adapter. This is the only place where loaded rows
     * reach the visible list.
     */
    private fun dealData() {
        datas.clear()
        temp.forEach {
            datas.add(it)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Sends only the entry's workId, wrapped under the "work" parameter.
     */
    fun del(item: OADailyDisplayList) {
        val ason = Ason()
        ason.put("workId", item.workId)
        Https.getInstance(mActivity)
                .setParams("work", ason.toString())
                .executeData("/work/deleteWork", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XDialog.getInstance(mActivity)
                                .setWarm("删除成功")
                                .setCancelBtn("")
                                .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener {context, dialog, which ->
                                    pageIndex = 1
                                    // Reloading from page 1 clears temp on success, so the deleted
                                    // entry disappears from the list.
                                    initData()
                                    adapter.notifyDataSetChanged()
                                })
                                .show()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    private fun showTime() {
        // The callback turns the picked date into a whole-day range, from "<day> 00:00:00" to
        // "<day> 23:59:59", and shows the day on the picker button.
        SelectTimeHelper.timePicker(mActivity, 7) { timePicker, date ->
            val fillDate = XDateUtils.getFormatDateTime(Date(date.time), "yyyy-MM-dd")
            requireView().findViewById<RTextView>(R.id.oa_daily_display_list_select_time).text = fillDate
            fillDateStartTime = "$fillDate 00:00:00"
            fillDateEndTime = "$fillDate 23:59:59"
            // a new date filter starts again from the first page
            pageIndex = 1
            initData()
        }
    }

    /**
     * Filled by showText and never cleared, while only its first element is ever displayed.
     */
    private val bossExperience = ArrayList<OADailyDisplayListBossExperience>()

    private fun showText() {
        Https.getInstance(mActivity)
                .executeData("/work/Experience", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Each row's experience, userId and userName fields are copied into a new
                        // bean.
                        result.getJsonArray("rows").forEach {
                            bossExperience.add(OADailyDisplayListBossExperience().also {
                                bean ->
                                bean.experience = it.getString("experience")
                                bean.userId = it.getInt("userId")
                                bean.userName = it.getString("userName")
                            })
                        }
                        // With no rows, the header keeps whatever text its layout gave it.
                        if (bossExperience.isEmpty()) {
                            return
                        }
                        requireView().findViewById<TextView>(R.id.boss_experience_log_personal).text = " ${bossExperience.get(0).userName}: ${bossExperience.get(0).experience}"
                    }

                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })
    }

    /**
     * Nothing opens until showText has loaded at least one entry.
     */
    private fun showTextDialog() {
        if (bossExperience.isEmpty()) {
            return
        }
        val builder = XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews_boss_experience)
        builder.getView<TextView>(R.id.boss_experience_text).text = " ${bossExperience.get(0).userName}: \n\t ${bossExperience.get(0).experience}"
        // The confirm button closes the dialog through XDialog's static dismiss, not through the
        // dialog instance.
        builder.setOnClickListener(R.id.confirm, View.OnClickListener {
            XDialog.dismiss()
        })
        XDialog.getInstance(mActivity)
                .setCustomView(builder.convertView)
                .setWidth(0.9F)
                .show()
    }


}
