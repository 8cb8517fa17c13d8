/*
 * Shows a paged list of follow-up events created by the signed-in member and lets the user narrow
 * it by a preset date range and by search text. Paging goes through the refresh layout's loadData
 * callback into initData, which posts the filters, paging and sort to the list endpoint and fills
 * datas, the list the adapter renders. The date bounds and showDialog are fields shared by the
 * dialog, search and delete handlers; initData reads them, and showDialog decides whether the
 * request shows its loading dialog. Rows can be swiped to delete or tapped to open the advice
 * screen, and a successful delete refreshes the list.
 */
package oa.fragment.follow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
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
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import java.util.Calendar

import oa.R
import oa.bean.Follow

import org.greenrobot.eventbus.EventBus

/**
 * The refresh layout, the adapter and datas work as one unit. Clearing or appending to datas only
 * changes what is shown once the layout is told to succeed.
 */
class OaFollowSubmitMainFragment : BaseFragment() {
    /**
     * The backing list for the adapter. initData clears it on page 1 and appends on later pages,
     * so it grows as the user pages down.
     */
    val datas = ArrayList<Follow>()
    val adapter by lazy {
        object :
            BaseQuickAdapter<Follow, BaseViewHolder>(R.layout.layout_oa_follow_search, datas) {
            /**
             * Binds one row. Status codes 0, 1 and 2 map to their labels, and any other code shows
             * an empty label.
             */
            override fun convert(helper: BaseViewHolder, item: Follow) {
                val view = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                view.isSwipeEnable = true
                helper.setText(R.id.follow_name, item.relationPersonName)
                helper.setText(R.id.follow_content, item.title)
                helper.setText(R.id.follow_title, item.clientName)
                helper.setText(
                    R.id.follow_date,
                    XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss")
                )
                helper.setText(
                    R.id.follow_status, when (item.isFinish) {
                        0 -> "未完成"
                        1 -> "已完成"
                        2 -> "已终止"
                        else -> {
                            ""
                        }
                    }
                )
                helper.setText(R.id.follow_person, item.followPerson)
                // Only an exact empty string hides the type tag. Any other value, null included,
                // is set on the tag and shown.
                if (item.specialTypeName == "") {
                    helper.getView<RTextView>(R.id.follow_type).visibility = View.GONE
                } else {
                    helper.setText(R.id.follow_type, item.specialTypeName)
                    helper.getView<RTextView>(R.id.follow_type).visibility = View.VISIBLE
                }
                helper.getView<View>(R.id.del).setOnClickListener {
                    // Closes the swipe menu before the confirm dialog opens, so the row does not
                    // stay open behind it.
                    view.quickClose()
                    XDialog.getInstance(mActivity)
                        .setWarm("确定删除该跟进事件？")
                        .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            override fun onDialogbtnClick(
                                context: Context?,
                                dialog: Dialog?,
                                confirm: Int
                            ) {
                                // Only a button code of 0 triggers the delete. Any other code
                                // closes the dialog and does nothing.
                                if (confirm == 0) {
                                    del(item)
                                }
                            }
                        })
                        .show()
                }
                helper.getView<ViewGroup>(R.id.content)
                    .setOnClickListener {
                        // Only the event's creator may open it. The creator id is turned into a
                        // string so it can be compared with the member id string.
                        if (XUtils.convertToStr(item.addPersonId) == User.get().tenant.memberId) {
                            // The event is posted as sticky so the advice screen can pick it up
                            // after it is created.
                            EventBus.getDefault().postSticky(item)
                            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).reset()
                            // Set before leaving, so the next load started from here shows the
                            // loading dialog.
                            showDialog = true
                            toggleTo(OaFollowAdviceFragment::class.java)
                        }else{
                            XToast.normal("您不是创建人，没有权限")
                        }

                    }
            }
        }
    }
    /**
     * Lower and upper bounds of the date filter, both as yyyy-MM-dd HH:mm:ss strings. An empty
     * string means the bound is left out of the query.
     */
    private var endTimeAfter = ""
    private var endTimeBefore = ""
    /**
     * Passed to setDefaultDialog in initData. The loadData callback clears it, and the user-driven
     * refresh paths set it first.
     */
    var showDialog = true
    /**
     * Labels for the date dialog. They are filled on the first use only, so reopening the dialog
     * does not add duplicates.
     */
    private val selectDate = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_search)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "跟进事件管理"
        requireView().findViewById<ImageView>(R.id.title_func).setOnClickListener {
            // The header action opens the screen for adding a new follow-up event.
            toggleTo(OaFollowSubmitAddFragment::class.java)
        }
        requireView().findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        requireView().findViewById<RTextView>(R.id.select_date).setOnClickListener {
            selectDate()
        }
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
            .init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
                override fun loadData() {
                    // Loads started by the layout itself run with the dialog flag off.
                    showDialog = false
                    initData()
                }
            })
        //搜索
        val manager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener(object :
            View.OnKeyListener {
            // Returns false in every case, so the key event still reaches the edit text.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) { //修改回车键功能
                    // 先隐藏键盘
                    if (event.action == KeyEvent.ACTION_DOWN) {   //屏蔽掉其他按键事件
                        if (manager.isActive) {
                            manager.hideSoftInputFromWindow(
                                requireView().findViewById<REditText>(R.id.search_text)
                                    .applicationWindowToken, 0
                            )
                        }
                        // The search text is not stored here. initData reads it straight from the
                        // edit text when the refresh runs.
                        showDialog = true
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
                return false
            }
        })
    }

    /**
     * 删除跟进事件
     *
     */
    fun del(item: Follow) {
        // Sent as the clientfollowVo parameter. The id picks the record, and doDelete is sent as
        // true.
        val ason = Ason()
        ason.put("id", item.id)
        ason.put("doDelete", true)
        Https.getInstance(mActivity)
            .setParams("clientfollowVo", ason.toString())
            .executeData("/crm/removeClientfollow", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    XToast.normal(result)
                    showDialog = true
                    // Reloads after a delete so the removed row goes away and the total is
                    // recounted.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }

    /**
     * Builds three JSON parameters: queryParam with tenant, creator, optional date bounds and
     * optional fuzzy text; paging from the layout's current index and size; and sort. Optional
     * keys are only added when they are not empty.
     */
    override fun initData(
    ) {
        val ason = Ason()
        // The spread arrays pass each value to Ason's vararg put as a single value.
        ason.put("tenantId", *arrayOf(User.get().tenant.tenantId))
        ason.put("addPersonId", *arrayOf(User.get().tenant.memberId))
        if (endTimeBefore != "") {
            ason.put("endTimeBefore", endTimeBefore)
        }
        if (endTimeAfter != "") {
            ason.put("endTimeAfter", endTimeAfter)
        }
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            ason.put(
                "fuzzy", *arrayOf(
                    requireView().findViewById<REditText>(R.id.search_text).text.toString()
                )
            )
        }
        val ason3 = Ason()
        ason3.put("pageIndex", *arrayOf(requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex))
        ason3.put("pageSize", *arrayOf(requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize))

        // Sort rules are applied in order. Status ascending puts unfinished (0) before finished
        // (1) and stopped (2), and within a status the newest add_time comes first.
        val array = AsonArray<Ason>()
        array.add(
            *arrayOf(
                Ason().put("sortField", "is_finish")
                    .put("sortOrder", "asc")
            )
        )
        array.add(
            *arrayOf(
                Ason().put("sortField", "add_time")
                    .put("sortOrder", "desc")
            )
        )
        Https
            .getInstance(mActivity).setDefaultDialog(showDialog)
            .setParams("queryParam", ason.toString())
            .setParams("paging", ason3.toString())
            .setParams("sort", array.toString())
            .executeData(
                "/crm/listClientfollow",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Page 1 replaces the list, while any later page appends to it. This keeps
                        // a fresh search or refresh from mixing with stale rows.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }
                        datas.addAll(
                            Ason.deserializeList(
                                result.getJsonArray("rows"), Follow::class.java
                            )!!
                        )
                        // Passes the server total so the layout can tell whether more pages are
                        // left.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
                            .success(result.getInt("total"))
                    }

                    override fun onError(error: String) {
                        // Tells the layout the load failed, then shows the server's error text.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                }
            )
    }

    private fun selectDate() {
        // Index 0 is the dialog title entry, and choosing it clears both bounds.
        if (selectDate.size == 0) {
            selectDate.add("时间选择")
            selectDate.add("昨天")
            selectDate.add("今天")
            selectDate.add("一周内")
            selectDate.add("一月内")
        }
        SelectDialogHelper.showStringSelect(mActivity,
            selectDate,
            "时间选择",
            object : SelectDialogHelper.ObjectBack {
                override fun onBack(name: String?, id: Int) {
                    // A null name changes no bounds but still falls through to the refresh below.
                    name?.let {
                        when (it) {
                            "时间选择" -> {
                                endTimeAfter = ""
                                endTimeBefore = ""
                            }
                            "昨天" -> {
                                // Yesterday spans one calendar day. Both bounds come from the same
                                // shifted date, from 00:00:00 to 23:59:59.
                                val instance = Calendar.getInstance()
                                instance.add(Calendar.DAY_OF_MONTH, -1)
                                endTimeAfter = XDateUtils.getFormatDateTime(
                                    instance.time,
                                    "yyyy-MM-dd"
                                ) + " 00:00:00"
                                endTimeBefore = XDateUtils.getFormatDateTime(
                                    instance.time,
                                    "yyyy-MM-dd"
                                ) + " 23:59:59"
                            }
                            "今天" -> {
                                val instance = Calendar.getInstance()
                                endTimeAfter = XDateUtils.getFormatDateTime(
                                    instance.time,
                                    "yyyy-MM-dd"
                                ) + " 00:00:00"
                                endTimeBefore = XDateUtils.getFormatDateTime(
                                    instance.time,
                                    "yyyy-MM-dd"
                                ) + " 23:59:59"
                            }
                            "一周内" -> {
                                val instance = Calendar.getInstance()
                                // The start date is seven days back and the end is today, so the
                                // range covers eight calendar days.
                                instance.add(Calendar.DAY_OF_MONTH, -7)
                                endTimeAfter = XDateUtils.getFormatDateTime(
                                    instance.time,
                                    "yyyy-MM-dd"
                                ) + " 00:00:00"
                                // range ends today, not on the start day
                                endTimeBefore = XDateUtils.getFormatDateTime(
                                    Calendar.getInstance().time,
                                    "yyyy-MM-dd"
                                ) + " 23:59:59"
                            }
                            "一月内" -> {
                                val instance = Calendar.getInstance()
                                // Thirty days back to the end of today covers 31 calendar days,
                                // whatever the length of the current month.
                                instance.add(Calendar.DAY_OF_MONTH, -30)
                                endTimeAfter = XDateUtils.getFormatDateTime(
                                    instance.time,
                                    "yyyy-MM-dd"
                                ) + " 00:00:00"
                                endTimeBefore = XDateUtils.getFormatDateTime(
                                    Calendar.getInstance().time,
                                    "yyyy-MM-dd"
                                ) + " 23:59:59"
                            }
                        }
                    }
                    // Every choice, including clearing, reloads from page 1 with the new bounds.
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
    }
}
