/*
 * Lists attendance records for a chosen time range in a paged, refreshable list. Two text views
 * hold the start and end bounds, which default to the whole of today. initData reads that text,
 * plus the layout's page index and size, and posts them to /hr/listAttendRecord. Each successful
 * page is deserialized into Attend items and added to datas, which the lazily built adapter
 * renders; page 1 replaces the earlier rows.
 */
package oa.fragment.user

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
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
import com.ruffian.library.widget.RTextView

import java.util.ArrayList

import oa.R
import oa.bean.Attend

class OaCheckInReviewFragment : BaseFragment(){
    /**
     * Backing list handed to the adapter; initData changes it in place, so it must stay the same
     * instance.
     */
    val datas = ArrayList<Attend>()
    /**
     * Passed to the request as its default-dialog setting; the search button sets it true and
     * loadData sets it false before loading.
     */
    var showDialog = true
    val adapter: BaseQuickAdapter<Attend, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Attend, BaseViewHolder>(R.layout.layout_oa_check_in_review,datas) {
            override fun convert(helper: BaseViewHolder, item: Attend) {
                helper.setText(R.id.name,item.realName)
                helper.setText(R.id.type,item.spotTitle)
                val statusView=helper.getView<TextView>(R.id.status)
                // Only these two status texts are shown green; any other status, including an
                // empty one, is shown red.
                if (item.attendStatusName == "已签到" || item.attendStatusName == "已签退"){
                    statusView.setTextColor(Color.parseColor("#70B603"))
                }else{
                    statusView.setTextColor(Color.parseColor("#D9001B"))
                }
                statusView.text = item.attendStatusName
                // When clockTime is 0, the row shows attendDate to the day; otherwise it shows
                // clockTime to the second.
                if (item.clockTime == 0L){
                    helper.setText(R.id.date,XDateUtils.getDateToString(item.attendDate,"yyyy-MM-dd"))
                }else{
                    helper.setText(R.id.date,XDateUtils.getDateToString(item.clockTime,"yyyy-MM-dd HH:mm:ss"))
                }
            }

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_user_check_in)
    }

    override fun initView() {

        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        requireView().findViewById<TextView>(R.id.title_text).text = "考勤记录报表"

        // Binds the adapter and a vertical list manager to the layout; each time the layout calls
        // loadData, the request runs with the dialog off.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity),object :
            PageRefreshLayout.Opt{
            override fun loadData() {
                showDialog = false
                initData()
            }
        })

        requireView().findViewById<Button>(R.id.btn_search)
            .setOnClickListener {
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }

        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            SelectDialogHelper.showTimeSelect(mActivity, object : SelectDialogHelper.ObjectBack {
                override fun onBack(select: String, index: Int) {
                    // Appends ":00" to the picked value; this text is what initData later sends as
                    // attendDateAfter.
                    requireView().findViewById<RTextView>(R.id.select_date_start).text = "$select:00"
                }
            })
        }

        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener {
            SelectDialogHelper.showTimeSelect(mActivity, object : SelectDialogHelper.ObjectBack {
                override fun onBack(select: String, index: Int) {
                    requireView().findViewById<RTextView>(R.id.select_date_end).text = "$select:00"
                }
            })
        }

        // Defaults the range to the whole current day, from 00:00:00 to 23:59:59 on the device's
        // date.
        val date = XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd")
        requireView().findViewById<RTextView>(R.id.select_date_start).text =
            "${date} 00:00:00"
        requireView().findViewById<RTextView>(R.id.select_date_end).text =
            "${date} 23:59:59"

    }

    override fun initData() {

        // The bounds are read from the text views when the request is built, so a newly picked
        // time only applies on the next load.
        val search = Ason()
            .put("tenantId", User.get().tenant.tenantId)
            .put("attendDateAfter",requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
            .put("attendDateBefore",requireView().findViewById<RTextView>(R.id.select_date_end).text.toString())

        val paging = Ason()
            .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        // Rows come newest first by attend_date, and rows with the same date are ordered by
        // attend_status_id ascending.
        val sortRule = AsonArray<Ason>()
        sortRule.add(Ason().put("sortField", "attend_date").put("sortOrder", "desc"))
        sortRule.add(Ason().put("sortField", "attend_status_id").put("sortOrder", "asc"))

        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", search.toString())//查询条件
            .setParams("paging", paging.toString())//分页信息
            .setParams("sort", sortRule.toString())
            .executeData("/hr/listAttendRecord", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Page 1 replaces the list, and any later page appends to it.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                        datas.clear()
                    }
                    val temp = Ason.deserializeList(result.getJsonArray("rows"), Attend::class.java)
                    datas.addAll(temp)
                    // Passes the server's total row count to the layout after the new rows are
                    // added.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                // Marks the load as failed on the layout and shows the error text; datas is left
                // unchanged.
                override fun onError(error: String) {
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }
}
