/*
 * Lists HR events for the current user's tenant in a paged, pull-to-refresh list, filtered by
 * review status and a date range picked from two selection dialogs. Each dialog stores its choice
 * (the status as the label's own text, the date as two formatted bounds in fields) and then calls
 * refresh on the page layout. initData builds the query from those values and the layout's paging,
 * posts it to /hr/listEvent, and fills the shared datas list behind the adapter. showDialog
 * decides whether that request shows its default loading dialog.
 */
package oa.fragment.other

import android.graphics.Color
import android.os.Bundle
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
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Calendar

import oa.R

class OaPersonnelMainFragment : BaseFragment() {
    /**
     * Lower and upper bounds of the date filter, formatted as "yyyy-MM-dd HH:mm:ss"; an empty
     * string means no bound, so initData leaves the matching key out of the query.
     */
    private var endTimeAfter: String? = ""
    private var endTimeBefore: String? = ""
    /**
     * True after a filter choice, so that request shows the loading dialog; the layout's loadData
     * callback sets it false before it queries.
     */
    private var showDialog: Boolean = true
    /**
     * The dialog options are added only on the first open, while the list is empty, so repeated
     * opens do not add duplicates.
     */
    private val statusDatas: ArrayList<String> = arrayListOf()
    private val dateDatas: ArrayList<String> = arrayListOf()

    /**
     * Backing list handed to the adapter; onSuccess clears it for page one and appends to it for
     * later pages.
     */
    val datas = ArrayList<EventBean>()

    val adapter: BaseQuickAdapter<EventBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<EventBean, BaseViewHolder>(R.layout.layout_oa_personnel_main, datas) {
            override fun convert(helper: BaseViewHolder, data: EventBean) {
                data.let {
                    helper.setText(R.id.name, it.eventTypeName)
                    helper.setText(R.id.content, it.eventName)
                    helper.setText(R.id.date, XDateUtils.getDateToString(it.startTime, "yyyy-MM-dd HH:mm"))

                    val tv: TextView = helper.getView(R.id.status)
                    // Review state from the server: 1 shows a green approved label, 2 a red
                    // rejected label, and any other value, 0 included, a blue pending label.
                    when (it.isCheck) {
                        1 -> {
                            tv.setTextColor(Color.parseColor("#09BE07"))
                            tv.text = "审核通过"
                        }
                        2 -> {
                            tv.setTextColor(Color.parseColor("#ff0000"))
                            tv.text = "审核拒绝"
                        }
                        else -> {
                            tv.setTextColor(Color.parseColor("#1E92E7"))
                            tv.text = "审核中"
                        }
                    }

                    // timeValue is shown as a count of days, so 3 displays as "3天".
                    helper.setText(R.id.time, it.timeValue.toString() + "天")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_personnel_main)
    }

    /**
     * Wires the title bar, both filter buttons and the paged list; the loadData callback
     * registered here is how the layout asks initData for rows.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).text = "人事事件查询"
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        requireView().findViewById<TextView>(R.id.select_status).setOnClickListener {
            selectStatus()
        }

        requireView().findViewById<TextView>(R.id.select_date).setOnClickListener {
            selectDate()
        }

        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                // Loads started by the layout itself run without the blocking dialog.
                showDialog = false
                initData()
            }
        })
    }

    private fun selectStatus() {
        if (statusDatas.size == 0) {
            statusDatas.add("事件状态")
            statusDatas.add("未审核")
            statusDatas.add("已审核")
            statusDatas.add("审核不通过")
        }

        SelectDialogHelper.showStringSelect(mActivity, statusDatas, "事件状态", object : SelectDialogHelper.ObjectBack {
            override fun onBack(text: String?, aLong: Int) {
                // The chosen text itself is the filter state: initData later reads this label back
                // and maps it to a status code.
                requireView().findViewById<TextView>(R.id.select_status).text = text
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }

    private fun selectDate() {
        if (dateDatas.size == 0) {
            dateDatas.add("时间选择")
            dateDatas.add("昨天")
            dateDatas.add("今天")
            dateDatas.add("一周内")
            dateDatas.add("一月内")
        }

        SelectDialogHelper.showStringSelect(mActivity, dateDatas, "时间选择", object : SelectDialogHelper.ObjectBack {
            override fun onBack(text: String?, aLong: Int) {
                requireView().findViewById<TextView>(R.id.select_date).text = text
                // Sets the range for each option. "昨天" shifts back one day and covers that whole
                // day. "一周内" runs from 00:00:00 seven days ago to 23:59:59 today. "一月内" goes back
                // 30 days the same way. "时间选择" clears both bounds.
                when (text) {
                    "今天" -> {
                        val cal = Calendar.getInstance()
                        endTimeAfter = XDateUtils.getFormatDateTime(cal.time, "yyyy-MM-dd") + " 00:00:00"
                        endTimeBefore = XDateUtils.getFormatDateTime(cal.time, "yyyy-MM-dd") + " 23:59:59"
                    }
                    "昨天" -> {
                        val cal = Calendar.getInstance()
                        cal.add(Calendar.DATE, -1)
                        endTimeAfter = XDateUtils.getFormatDateTime(cal.time, "yyyy-MM-dd") + " 00:00:00"
                        endTimeBefore = XDateUtils.getFormatDateTime(cal.time, "yyyy-MM-dd") + " 23:59:59"
                    }
                    "一周内" -> {
                        val cal = Calendar.getInstance()
                        cal.add(Calendar.DATE, -7)
                        endTimeAfter = XDateUtils.getFormatDateTime(cal.time, "yyyy-MM-dd") + " 00:00:00"
                        // range runs up to the end of today
                        endTimeBefore = XDateUtils.getFormatDateTime(Calendar.getInstance().time, "yyyy-MM-dd") + " 23:59:59"
                    }
                    "一月内" -> {
                        val cal = Calendar.getInstance()
                        cal.add(Calendar.DATE, -30)
                        endTimeAfter = XDateUtils.getFormatDateTime(cal.time, "yyyy-MM-dd") + " 00:00:00"
                        // range runs up to the end of today
                        endTimeBefore = XDateUtils.getFormatDateTime(Calendar.getInstance().time, "yyyy-MM-dd") + " 23:59:59"
                    }
                    "时间选择" -> {
                        endTimeAfter = ""
                        endTimeBefore = ""
                    }
                }
                // Filter changes show the dialog and restart the list through refresh.
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }

    /**
     * Always sends tenantId and userId. The date bounds are sent as addTimeAfter and addTimeBefore
     * only when non-empty, and isCheck only when the status label matches one of the three real
     * states.
     */
    override fun initData() {
        val ason = Ason().put("tenantId", User.get().tenant.tenantId)
                .put("userId", XUtils.convertToInt(User.get().tenant.memberId))
        if ("" != endTimeAfter) {
            ason.put("addTimeAfter", endTimeAfter)
        }
        if ("" != endTimeBefore) {
            ason.put("addTimeBefore", endTimeBefore)
        }
        val status = requireView().findViewById<TextView>(R.id.select_status).text.toString()
        // Any other label, such as the initial text or the placeholder option "事件状态", maps to -1,
        // which means no status filter.
        val statusCode: Int = when (status) {
            "未审核" -> {
                0
            }
            "已审核" -> {
                1
            }
            "审核不通过" -> {
                2
            }
            else -> {
                -1
            }
        }
        if (-1 != statusCode) {
            ason.put("isCheck", statusCode)
        }

        // Page number and size come from the layout, so paging stays in step with its load-more
        // state.
        val paging = Ason().put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        Https.getInstance(mActivity)
                .setParams("queryParam", ason.toString())
                .setParams("paging", paging.toString())
                .setDefaultDialog(showDialog)
                .executeData("/hr/listEvent", object : OnOkGo<Ason>() {
                    override fun onSuccess(data: Ason) {
                        // Page one replaces the list, as on refresh or a new filter; higher pages
                        // append to it.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1)
                            datas.clear()
                        datas.addAll(Ason.deserializeList(data.getJsonArray("rows"), EventBean::class.java))
                        // Hands the server's total row count to the layout, which presumably uses
                        // it to decide whether more pages remain.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(data.getInt("total"))

                    }

                    // On failure the layout is told the load failed and the error text is shown as
                    // a toast; datas is left unchanged.
                    override fun onError(error: String) {
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }

                })
    }


}
