/*
 * Drives a screen that lists work-log entries page by page, filtered by fill date, department name
 * and a user-name search box, with side panels for a leader's experience note and for who has or
 * has not filled in. The controls set up in initView change pageIndex and then call initData,
 * whose /work/head response goes to a separate closure that receives the fragment. initGetData and
 * initWorkUpload build their queries from the shared fields: the date range, areaId and areaName.
 * Pages accumulate in temp, and dealData copies the matching rows into datas, the list the adapter
 * reads, then notifies it. The department picker walks a lazily loaded tree and keeps the chosen
 * path in selectAreas.
 */
package oa.fragment.daily

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Area
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.bigkoo.pickerview.listener.OnBtnClickListener
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.Date
import oa.R
import oa.bean.OADailyDisplayList
import oa.bean.OADailyDisplayListBossExperience
import oa.bean.OADailyDisplayListFilledIn
import oa.bean.OADailyDisplayListWorkHead
import org.jaaksi.pickerview.picker.TimePicker
import org.json.JSONArray

class OaDailyDisplayListQueryFragment : BaseFragment() {

    /**
     * Built in initView over datas; it must exist before dealData runs, since dealData calls
     * notifyDataSetChanged on it.
     */
    private lateinit var adapter: CommonAdapter<OADailyDisplayList>
    /**
     * Holds every row received so far across pages. Page 1 replaces it and later pages append. It
     * stays unfiltered, so dealData can apply new search text without refetching.
     */
    private val temp = ArrayList<OADailyDisplayList>()
    /**
     * Filled only by showText and never cleared; only element 0 is displayed, both inline and in
     * showTextDialog.
     */
    private val bossExperience = ArrayList<OADailyDisplayListBossExperience>()
    /**
     * Holds the latest /work/upload result, replaced on each success and read again by
     * showFilledIn to build the name lists.
     */
    private val filledIns = ArrayList<OADailyDisplayListFilledIn>()
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list after initView would leave the adapter on the old one.
     */
    internal lateinit var datas: MutableList<OADailyDisplayList>
    /**
     * Both bounds are "yyyy-MM-dd HH:mm:ss" strings, and showTime sets them together. Empty means
     * no date was chosen, which initWorkUpload treats as today.
     */
    internal var fillDateStartTime: String = ""
    internal var fillDateEndTime: String = ""
    internal val tempWorkHead = ArrayList<OADailyDisplayListWorkHead>()
    /**
     * Running tallies shared by initWorkUpload and showFilledIn. Each method counts up from the
     * current value, so both must be zero when either starts, and both methods reset them after
     * use.
     */
    private var filledInCount: Int = 0
    private var filledInNoCount: Int = 0
    internal var areaId: Int = 0
    /**
     * 1-based page number sent in the paging parameter. Refresh, search, date and department
     * changes reset it to 1; load-more increments it.
     */
    private var pageIndex = 1
    /**
     * Path of department nodes the user has drilled into, root-most first; its last element
     * decides which children the picker shows.
     */
    internal var selectAreas = ArrayList<Area>()
    /**
     * Root holder whose chlidren is the top level of the department tree; an empty list means the
     * tree has not been loaded yet.
     */
    internal var topArea = Area()
    internal var areaName: String = ""
    private var filledInDatas: List<OADailyDisplayListFilledIn>? = null
    private var filledInNODatas: List<OADailyDisplayListFilledIn>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_daily_display_list)
    }

    override fun initView() {
        (requireView().findViewById(R.id.title_text) as TextView).text = "工作日志查询"
        (requireView().findViewById(R.id.title_back) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                backTo()
            }
        })

        // Must be assigned before the adapter below is constructed with it.
        datas = ArrayList()

        (requireView().findViewById(R.id.boss_experience) as TextView).setSelected(true)
        (this.requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshListener(object :
                OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 makes initGetData's success handler clear temp instead of appending.
                pageIndex = 1
                initData()
                refreshLayout.finishRefresh(true)
            }
        })
        (this.requireView().findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnLoadMoreListener(object :
                OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageIndex++
                initData()
                refreshLayout.finishLoadMore(true)
            }
        })
        val inputManager: InputMethodManager =
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        (this.requireView().findViewById(R.id.oa_daily_display_list_search) as EditText).setOnKeyListener(object: View.OnKeyListener {
            override
            fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {// 点击键盘上的 搜索按钮
                // Acts only on the key-down of Enter, so one press triggers one search; returning
                // false still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        //强制隐藏键盘
                        if (inputManager.isActive()) {
                            inputManager.hideSoftInputFromWindow(
                                    (requireView().findViewById(R.id.oa_daily_display_list_search) as EditText).getApplicationWindowToken(),
                                    0
                            )
                        }
                        pageIndex = 1; initData()
                    }
                }
                return false
            }
        })

        //获取list展示数据
        adapter = object :
                CommonAdapter<OADailyDisplayList>(mActivity, datas, R.layout.layout_item_oa_daily_display_list) {
            override fun convert(helper: ViewHolder, item: OADailyDisplayList) {
                helper.setText(
                        R.id.oa_daily_display_list_fillDate,
                        XDateUtils.getFormatDateTime(
                                Date(item.fillDate),
                                "yyyy-MM-dd"
                        )
                )
                // Zero comments hides the label; otherwise workNum 3 reads "有3条评论".
                if (item.workNum == 0) {
                    helper.getView<View>(R.id.oa_daily_display_list_comment).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.oa_daily_display_list_comment).visibility = View.VISIBLE
                    helper.setText(R.id.oa_daily_display_list_comment, "有" + item.workNum + "条评论")
                }
                helper.setText(R.id.oa_daily_display_list_deptName, item.deptName)
                helper.setText(R.id.oa_daily_display_list_name, item.userName)
                helper.setText(R.id.oa_daily_display_list_workItems, item.workItems.toString())
                helper.setText(R.id.oa_daily_display_list_itemsDone, item.itemsDone.toString())
                helper.setText(R.id.oa_daily_display_list_itemsUnfinished, item.itemsUnfinished.toString())
            }
        }

        (requireView().findViewById(R.id.oa_daily_display_list_listView) as ListView).adapter = adapter
        (requireView().findViewById(R.id.oa_daily_display_list_listView) as ListView).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                            parent: AdapterView<*>,
                            view: View,
                            position: Int,
                            id: Long
                    ) {
                        // Passes the clicked entry through the activity under the
                        // "OaDailyDisplayList" key before switching to the detail fragment.
                        // Position indexes datas, the filtered list the adapter shows, not temp.
                        mActivity.put("OaDailyDisplayList", datas[position])
                        toggleTo(OaDailyLogDetailsFragment::class.java)
                    }
                }

        (requireView().findViewById(R.id.oa_daily_display_list_select_time) as RTextView).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View) {
                showTime()
            }
        })
        (requireView().findViewById(R.id.oa_daily_display_list_select_department) as RTextView).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showArea()
                    }
                })
        //查询领导经验展示list
        showText()
        //弹出展示信息
        (requireView().findViewById(R.id.boss_experience_ll) as LinearLayout).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View) {
                showTextDialog()
            }
        })
        (requireView().findViewById(R.id.oa_daily_display_list_filled_in_ll) as LinearLayout).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showFilledIn()
                    }
                })
    }

    /**
     * Sends the current member's id to /work/head and hands the response, together with this
     * fragment, to OaDailyDisplayListQueryFragmentInitDataClosure.
     */
    override fun initData() {
        //查询list展示数据
        Https.getInstance(mActivity)
                .setParams("queryParam", XAsonUtils.getAson().put("userId", User.get().tenant.memberId).toString())
                .executeData("/work/head", OaDailyDisplayListQueryFragmentInitDataClosure(this))
    }

    /**
     * Requests one page of 10 rows matching the date range, department name and current search
     * text; empty strings are sent as they are when nothing is chosen.
     */
    internal fun initGetData() {
        //查询list展示数据
        Https.getInstance(mActivity)
                .setParams(
                        "paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", 10)
                        .toString()
                )
                .setParams(
                        "queryParam",
                        XAsonUtils.getAson().put("fillDateStartTime", fillDateStartTime).put("fillDateEndTime", fillDateEndTime)
                                .put("deptName", areaName)
                                .put(
                                        "userName",
                                        (requireView().findViewById(R.id.oa_daily_display_list_search) as EditText).text.toString()
                                ).toString()
                )
                .executeData("/work/selectWork", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // A first page discards earlier pages, so refreshes and new filters do not
                        // stack results; later pages append. Pages 1 and 2 give temp up to 20
                        // rows.
                        if (pageIndex == 1) {
                            temp.clear()
                        }
                        temp.addAll(Ason.deserializeList(result.get("rows", AsonArray<Ason>()), OADailyDisplayList::class.java))
                        dealData()
                    }

                    override fun onError(s: String) {
                        // Undoes the increment made by load-more so the next attempt asks for the
                        // same page. A failure on page 3 leaves pageIndex at 2, and the next
                        // load-more requests 3 again. Page 1 is never lowered.
                        if (pageIndex > 1) pageIndex--
                        XToast.normal(s)
                    }
                })

    }

    internal fun initWorkUpload() {
        var fillDateStartTimeTemp: String? = null
        var fillDateEndTimeTemp: String? = null
        // If either bound is missing, both fall back to today, from "yyyy-MM-dd 00:00:00" to
        // "yyyy-MM-dd 23:59:59", so a half-set range is never sent.
        if (fillDateStartTime == "" || fillDateEndTime == "") {
            //如果填报起止时间未传值，自动默认为当天日期（截止目前的一天时间段）
            val date = System.currentTimeMillis()
            val strDate = XDateUtils.getDateToString(date, "yyyy-MM-dd")
            fillDateStartTimeTemp = "$strDate 00:00:00"
            fillDateEndTimeTemp = "$strDate 23:59:59"
        } else {
            fillDateStartTimeTemp = fillDateStartTime
            fillDateEndTimeTemp = fillDateEndTime
        }
        Https.getInstance(mActivity)
                .setParams(
                        "queryParam",
                        XAsonUtils.getAson().put("deptId", areaId).put("fillDateStartTime", fillDateStartTimeTemp)
                                .put("fillDateEndTime", fillDateEndTimeTemp).toString()
                )
                .setDefaultDialog(false).setDisDialog(false)
                .executeData("/work/upload", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        var filledIn: OADailyDisplayListFilledIn
                        filledIns.clear()
                        // Only realName and state are kept; state 0 counts as not filled in, and
                        // any other value counts as filled in.
                        for (ason in result.getJsonArray("rows")) {
                            filledIn = OADailyDisplayListFilledIn()
                            filledIn.realName = ason.getString("realName")
                            filledIn.state = ason.getInt("state")
                            filledIns.add(filledIn)
                        }
                        // The response can arrive after the view is gone; returning here skips the
                        // counting and leaves both tallies unchanged.
                        val root = view ?: return
                        for (i in filledIns) {
                            if (i.state == 0) {
                                filledInNoCount++
                            } else {
                                filledInCount++
                            }
                        }
                        (root.findViewById(R.id.oa_daily_display_list_filled_in_no) as TextView).text =
                                "未填报人数: $filledInNoCount"
                        (root.findViewById(R.id.oa_daily_display_list_filled_in) as TextView).text =
                                "已填报人数: $filledInCount"
                        // Zeroed so the next call, or showFilledIn, counts from nothing. With 3
                        // rows of state 0 and 5 of other states, the labels show 3 and 5, then
                        // both tallies go back to 0.
                        filledInCount = 0
                        filledInNoCount = 0
                    }

                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })
    }

    private fun dealData() {
        // Rebuilds the displayed list from temp on every page. A row stays when the search box is
        // empty or its userName contains the text: "张" keeps "张三" and drops "李四".
        datas.clear()
        for (i in temp) {
            if ((requireView().findViewById(R.id.oa_daily_display_list_search) as EditText).text.toString() != "")
                if (!i.userName.contains((requireView().findViewById(R.id.oa_daily_display_list_search) as EditText).text.toString()))
                    continue
            datas.add(i)
        }
        adapter.notifyDataSetChanged()
    }

    //选择时间
    private fun showTime() {
        SelectTimeHelper.timePicker(
                mActivity,
                7, object: TimePicker.OnTimeSelectListener { override fun onTimeSelect(picker: TimePicker, date: Date) {
            // Reduces the picked date to its day and stores it as a whole-day range, 00:00:00 to
            // 23:59:59. That range is shown on the button and used by initGetData and
            // initWorkUpload.
            val millis = date.time
            val time = XDateUtils.getFormatDateTime(
                    Date(millis), "yyyy-MM-dd"
            )
            (requireView().findViewById(R.id.oa_daily_display_list_select_time) as RTextView).text = time.toString()

            fillDateStartTime = time.toString() + " 00:00:00"
            fillDateEndTime = time.toString() + " 23:59:59"
            pageIndex = 1; initData()
        }
        })
    }

    //得到领导经验
    private fun showText() {
        Https.getInstance(mActivity)
                .setDefaultDialog(false).setDisDialog(false)
                .executeData("/work/Experience", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        var bossExperience1: OADailyDisplayListBossExperience
                        // Rows are appended after any earlier ones rather than replacing them;
                        // only element 0 is shown.
                        for (ason in result.getJsonArray("rows")) {
                            bossExperience1 = OADailyDisplayListBossExperience()
                            bossExperience1.experience = ason.getString("experience")
                            bossExperience1.userId = ason.getInt("userId")
                            bossExperience1.userName = ason.getString("userName")
                            bossExperience.add(bossExperience1)
                        }

                        // With no rows the default text stays; a missing view means the fragment's
                        // view is already gone.
                        if (bossExperience.isEmpty()) return
                        ((view ?: return).findViewById(R.id.boss_experience) as TextView).text =
                                " " + bossExperience[0].userName + ": " + "\n\t " + bossExperience[0].experience
                    }

                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })
    }

    private fun showTextDialog() {
        // There is nothing to show until showText has loaded at least one row.
        if (bossExperience.isEmpty()) return
        val reviewsBossExperience = XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews_boss_experience)
        (reviewsBossExperience.getView(R.id.boss_experience_text) as TextView).text =
                " " + bossExperience[0].userName + ": " + "\n\t " + bossExperience[0].experience

        reviewsBossExperience.setOnClickListener(
                R.id.confirm,
                OaDailyDisplayListQueryFragmentShowTextDialogClosure
        )
        XDialog.getInstance(mActivity).setCustomView(reviewsBossExperience.convertView).setWidth(0.9f).show()
    }

    private fun showFilledIn() {
        var filledIn: OADailyDisplayListFilledIn
        val reviewsSelectDepartment =
                XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews_select_department)
        val reviewsFilledInCount = reviewsSelectDepartment.getView(R.id.filled_in_count_text) as TextView
        val reviewsFilledInNoCount = reviewsSelectDepartment.getView(R.id.filled_in_no_count_text) as TextView
        val reviewsFilledInName = reviewsSelectDepartment.getView(R.id.filled_in_name_list) as TextView
        val reviewsFilledInNoName = reviewsSelectDepartment.getView(R.id.filled_in_no_name_list) as TextView
        // Splits the last /work/upload result into two name lists, one name per line, and counts
        // each side on the shared tallies. With no upload result yet, both lists are empty and
        // both counts are 0.
        for (ason in filledIns) {
            filledIn = OADailyDisplayListFilledIn()
            if (ason.state == 0) {
                reviewsFilledInNoName.append(ason.realName + "\n")
                filledInNoCount++
            } else {
                filledInCount++
                reviewsFilledInName.append(ason.realName + "\n")
            }
        }
        // Lets long name lists scroll inside their TextViews.
        reviewsFilledInName.movementMethod = ScrollingMovementMethod.getInstance()
        reviewsFilledInNoName.movementMethod = ScrollingMovementMethod.getInstance()
        //设置已填人数与未填人数
        reviewsFilledInCount.text = "已填报 (" + filledInCount + ")"
        reviewsFilledInNoCount.text = "未填报 (" + filledInNoCount + ")"
        // Confirm zeroes the tallies so the next dialog or upload count starts from 0.
        reviewsSelectDepartment.setOnClickListener(R.id.confirm_filled_in, object: View.OnClickListener {
            override fun onClick(v: View) {
                filledInCount = 0
                filledInNoCount = 0
                XDialog.dismiss()
            }
        })

        XDialog.getInstance(mActivity).setCustomView(reviewsSelectDepartment.convertView).setWidth(0.9f).show()
    }

    private fun showArea() {
        // The first use loads the whole tree once. Later calls reopen the picker at the level last
        // drilled into, or at the top when no path is held.
        if (topArea.chlidren.size == 0) {
            Https.getInstance(mActivity)
                    .setParams("queryParam", XAsonUtils.getAson().put("tenantId", User.get().tenant.tenantId).toString())
                    .executeData("/com/tenantDept_1", object : OnOkGo<JSONArray>() {
                        override fun onSuccess(result: JSONArray) {
                            // Clearing before adding avoids duplicates, and the path is reset
                            // because it pointed into the old tree.
                            topArea.chlidren.clear()
                            val array = AsonArray<Ason>(result.toString())
                            topArea.chlidren.addAll(parseArea(array))
                            selectAreas.clear()
                            // An empty tree leaves chlidren empty, so the next tap fetches again.
                            if (topArea.chlidren.size == 0) {
                                XToast.normal("暂无可选择区域")
                                return
                            }
                            showAreaList(topArea.chlidren)
                        }

                        override fun onError(s: String) {
                            XToast.normal(s)
                        }
                    })
        } else if (selectAreas.size == 0) {
            showAreaList(topArea.chlidren)
        } else {
            showAreaList(selectAreas[selectAreas.size - 1].chlidren)
        }
    }

    /**
     * Recursively copies each node's id, name (defaulting to empty) and children. Leaves are nodes
     * with an empty children array, and the recursion depth follows the tree's depth.
     */
    private fun parseArea(children: AsonArray<Ason>): List<Area> {
        val areas = ArrayList<Area>()
        for (ason in children) {
            val area = Area()
            area.areaId = ason.getInt("id")
            area.areaname = ason.getString("name", "")
            val chlidren = ason.getJsonArray("children")
            area.chlidren = parseArea(chlidren)
            areas.add(area)
        }
        return areas
    }

    private fun showAreaList(mArea: List<Area>) {
        var title = ""
        // The title joins the path names with "/", so path A then B gives "A/B". With no path the
        // title is "选择部门" and the cancel button reads "取消" rather than "删退".
        for (i in 0 until selectAreas.size) {
            title = title + (if (i == 0) "" else "/") + selectAreas[i].areaname
        }
        if (selectAreas.size == 0) title = "选择部门"
        val cancelText = if (selectAreas.size == 0) "取消" else "删退"

        SelectDialogHelper.showCustomSelect(
                mActivity,
                mArea,
                cancelText,
                "确定",
                title,
                object: OnBtnClickListener { override fun onClick(isCenterBtn: Boolean) {
                    // When a path is held, the center button steps back one level. It pops the
                    // last node and reopens its parent's children, or the top level once the path
                    // is empty.
                    if (isCenterBtn && selectAreas.size > 0) {
                        selectAreas.remove(selectAreas[selectAreas.size - 1])
                        if (selectAreas.size == 0) {
                            showAreaList(topArea.chlidren)
                        } else {
                            showAreaList(selectAreas[selectAreas.size - 1].chlidren)
                        }
                    }
                }
                },
                object: SelectDialogHelper.ObjectBack {
                    override fun onBack(object1: String, position: Int) {

                        val area = mArea[position]
                        // Picking a leaf ends the walk: its id and name become the department
                        // filter and the list reloads from page 1. Picking a node with children
                        // pushes it onto the path and shows its children next. The path is not
                        // cleared when a leaf is picked, so the next showArea reopens at the same
                        // level.
                        if (area.chlidren.size == 0) {
                            (requireView().findViewById(R.id.oa_daily_display_list_select_department) as RTextView).text =
                                    object1
                            areaId = area.areaId
                            areaName = area.areaname
                            pageIndex = 1; initData()
                        } else {
                            selectAreas.add(area)
                            showAreaList(selectAreas[selectAreas.size - 1].chlidren)
                        }
                    }
                }
        )
    }
}
