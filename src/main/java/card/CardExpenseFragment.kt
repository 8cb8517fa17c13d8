/*
 * Shows a paged list of card expense records, filtered by a start and an end time that the user
 * picks. initView wires up the back button, two time pickers that write the chosen time into the
 * date fields, a search button and pull-up load-more. Search and load-more set pageIndex and then
 * call initData. initData reads the date fields' text and requests rows sorted by sign_time
 * descending. On success it replaces or appends rows in datas, the list behind the adapter, so
 * pageIndex must be set before each initData call.
 */
package card

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.card.Expense
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XHandler
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import java.util.Date

import org.jaaksi.pickerview.picker.TimePicker

import base.picker.SelectTimeHelper

class CardExpenseFragment : BaseFragment() {

    private lateinit var adpter: CommonAdapter<Expense>
    /**
     * One-based page number. When it is 1, a successful response clears datas before adding rows;
     * any higher value appends to the existing rows.
     */
    var pageIndex = 1
    /**
     * Sent unchanged as the paging size of every request.
     */
    var pageSize = 20
    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged is how the ListView updates.
     */
    val datas = arrayListOf<Expense>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_expense)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    backTo()
                }

            })
        val title_text = view!!.findViewById<TextView>(R.id.title_text)
        title_text.text = "消费明细"

        view!!.findViewById<RTextView>(R.id.start_date)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The picked time is stored only as the field's text, in yyyy-MM-dd HH:mm:ss
                    // format. initData later reads that text back and sends it as timeStart.
                    SelectTimeHelper.timePicker(context, 31, object : TimePicker.OnTimeSelectListener {
                        override fun onTimeSelect(picker: TimePicker, date: Date) {
                            view!!.findViewById<RTextView>(R.id.start_date)
                                .text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                        }
                    })
                }

            })

        view!!.findViewById<RTextView>(R.id.end_date)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SelectTimeHelper.timePicker(context, 31, object : TimePicker.OnTimeSelectListener {
                        override fun onTimeSelect(picker: TimePicker, date: Date) {
                            view!!.findViewById<RTextView>(R.id.end_date)
                                .text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                        }
                    })
                }

            })

        view!!.findViewById<RTextView>(R.id.search)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Resetting to 1 before initData makes the success handler clear the old rows
                    // instead of appending to them.
                    pageIndex = 1
                    initData()
                }

            })

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // The increment happens before the request, so initData fetches the next page.
                    // For example, on page 2, load-more asks for page 3; if that fails, onError
                    // sets it back to 2.
                    pageIndex++
                    initData()
                }

            })


        adpter = object : CommonAdapter<Expense>(context, datas, R.layout.layout_card_item_expense) {
            override fun convert(helper: ViewHolder, item: Expense) {
                helper.setText(R.id.name, item.companyid)
                helper.setText(
                    R.id.date,
                    XDateUtils.getDateToString(item.signTime, "yyyy-MM-dd HH:mm:ss")
                )
                // Shows cardConsume followed by the yuan unit.
                helper.setText(R.id.balance, "${item.cardConsume.toString()}元")
            }
        }
        view!!.findViewById<ListView>(R.id.listView)
            .setAdapter(adpter)
    }

    override fun initData() {
        // Both bounds are sent as the raw field text, so if no time has been picked, whatever text
        // the field currently shows is sent.
        var params = Ason()
            .put("timeEnd", view!!.findViewById<RTextView>(R.id.end_date).text.toString())
            .put("timeStart", view!!.findViewById<RTextView>(R.id.start_date).text.toString())
        HttpHelper.getInstance(mActivity)
            .setParams("queryParam", params.toString())
            .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "sign_time").put("sortOrder", "desc").toAson()).toString())
            .setParams(
                "paging", XAsonUtils.getAson()
                    .put("enable", true)
                    .put("pageIndex", pageIndex)
                    .put("pageSize", pageSize).toString()
            )
            .executeData("getlist/10092", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // finishLoadMore is run after a 500 delay. It uses a safe call because the
                    // fragment's view may be gone by then.
                    XHandler.get().putTask(500, object : XHandler.CallBack {
                        override fun onBack() {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        }
                    })
                    if (pageIndex == 1) {
                        datas.clear()
                    }
                    datas.addAll(
                        Ason.deserializeList(
                            result.getJsonArray("rows"), Expense::class.java
                        )
                    )
                    // Checked after the merge, so the empty label appears only when no rows are
                    // held at all; an empty later page keeps it hidden while earlier rows remain.
                    if (datas.size == 0) {
                        view!!.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<TextView>(R.id.empty).visibility = View.GONE
                    }
                    adpter.notifyDataSetChanged()
                }

                override fun onError(error: String?) {
                    // Undoes the load-more increment so that a retry asks for the same page;
                    // pageIndex never drops below 1.
                    if (pageIndex > 1) pageIndex--
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            })
    }
}
