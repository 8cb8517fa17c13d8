/*
 * Shows the signed-in member's attendance records in a paged list, optionally filtered by a start
 * and end date picked from date dialogs. PageRefreshLayout drives loading: its loadData callback
 * calls initData, which builds query, paging and sort JSON, posts them to /hr/listAttendRecord,
 * and then fills or extends datas and reports the total back to the layout. showDialog is shared
 * state that initData reads to decide whether a loading dialog is shown. A row whose status is not
 * one of the two signed statuses shows a request icon, which posts that record as a sticky
 * EventBus event and switches to OaUserCheckRequestFragment.
 */
package oa.fragment.user

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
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
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView

import oa.R
import oa.bean.Attend

import org.greenrobot.eventbus.EventBus

//我的考勤
class OaUserCheckInFragment : BaseFragment() {
    /**
     * Read by initData when it builds the request. The search button sets it to true and the
     * layout's loadData callback sets it to false.
     */
    var showDialog = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_user_check_in)
    }

    /**
     * The adapter is built on this same list, so initData fills it in place instead of replacing
     * it.
     */
    val datas = ArrayList<Attend>()

    val adapter by lazy {
        object :
            BaseQuickAdapter<Attend, BaseViewHolder>(R.layout.layout_oa_user_check_in, datas) {
            override fun convert(helper: BaseViewHolder, item: Attend) {
                helper.setText(R.id.name, item.spotTitle)
                val status = helper.getView<TextView>(R.id.status);
                val request = helper.getView<ImageView>(R.id.request);

                // The status is matched by its exact display text, so any other value is shown in
                // red with the request icon visible.
                if (item.attendStatusName == "已签到" || item.attendStatusName == "已签退") {
                    //签到
                    status.setTextColor(Color.parseColor("#70B603"))
                    request.visibility = View.GONE
                } else {
                    //缺卡，未签到
                    status.setTextColor(Color.parseColor("#D9001B"))
                    request.visibility = View.VISIBLE
                }
                status.text = item.attendStatusName

                // The listener is set again on every bind, so it always captures the item
                // currently in this row. The event is posted sticky so that the fragment opened
                // next can still receive the record after it is created.
                request.setOnClickListener {
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).reset()
                    EventBus.getDefault().postSticky(item)
                    toggleTo(OaUserCheckRequestFragment::class.java)
                }

                // A clockTime of 0 is treated as no clock time, so the row falls back to the
                // attendance date without a time part.
                if (item.clockTime == 0L) {
                    helper.setText(R.id.date, XDateUtils.getDateToString(item.attendDate, "yyyy-MM-dd"))
                } else {
                    helper.setText(
                        R.id.date,
                        XDateUtils.getDateToString(item.clockTime, "yyyy-MM-dd HH:mm:ss")
                    )
                }
            }

        }
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        val title = requireView().findViewById<TextView>(R.id.title_text)
        title.setText("我的考勤记录")

        // Each load started by the layout goes through loadData, which turns off the loading
        // dialog before it calls initData.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(
            adapter,
            LinearLayoutManager(mActivity),
            object : PageRefreshLayout.Opt {
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            },
        )
        // Sets showDialog before asking the layout to refresh, which restarts loading from the
        // first page.
        requireView().findViewById<Button>(R.id.btn_search).setOnClickListener {
            showDialog = true
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
        }
        // The picked date is only written into this text view, and initData reads it back from
        // there as the filter.
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            SelectDialogHelper.showDateSelect(mActivity, object : SelectDialogHelper.ObjectBack {
                override fun onBack(time: String, pos: Int) {
                    requireView().findViewById<RTextView>(R.id.select_date_start).text = time
                }

            })
        }
        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener {
            SelectDialogHelper.showDateSelect(mActivity, object : SelectDialogHelper.ObjectBack {
                override fun onBack(time: String, pos: Int) {
                    requireView().findViewById<RTextView>(R.id.select_date_end).text = time
                }

            })
        }
    }

    override fun initData() {//考勤记录
        val queryParam = Ason()
            .put("tenantId", User.get().tenant.tenantId)
            .put("userId", User.get().tenant.memberId)
        // An empty field adds no filter. The start is padded to 00:00:00 and the end to 23:59:59,
        // so picking the same day for both returns that whole day.
        if (requireView().findViewById<RTextView>(R.id.select_date_start).text.toString() != "") {
            queryParam.put("attendDateAfter", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString() + " 00:00:00")
        }
        if (requireView().findViewById<RTextView>(R.id.select_date_end).text.toString() != "") {
            queryParam.put("attendDateBefore", requireView().findViewById<RTextView>(R.id.select_date_end).text.toString() + " 23:59:59")
        }
        // Uses the page that the layout is currently on, so the same code serves both refreshes
        // and load-more calls.
        val paging = Ason()
            .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        // Records are sorted newest attendance date first, and ties are broken by ascending
        // attend_status_id.
        val sort = AsonArray<Ason>()
        sort.add(
            Ason()
                .put("sortField", "attend_date")
                .put("sortOrder", "desc")
        )
        sort.add(
            Ason()
                .put("sortField", "attend_status_id")
                .put("sortOrder", "asc")
        )
        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", queryParam.toString())
            .setParams("paging", paging.toString())
            .setParams("sort", sort.toString())
            .executeData("/hr/listAttendRecord", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // On page 1 the list is cleared, so a refresh replaces old rows, while later
                    // pages are appended.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                        datas.clear()
                    }
                    datas.addAll(
                        Ason.deserializeList(
                            result.getJsonArray("rows"),
                            Attend::class.java
                        )
                    )
                    // Passes the server's total record count to the layout along with the success.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(
                        result.getInt("total")
                    )
                }

                // Tells the layout that the load failed, then shows the error text in a toast.
                override fun onError(error: String) {
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }

            })
    }
}
