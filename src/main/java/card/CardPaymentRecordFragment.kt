/*
 * Shows a date-filtered, paged list of payment records that loads more rows as the user scrolls.
 * initView wires the back button, two date pickers, the search button, load-more and the list
 * adapter. initData posts a query built from the date texts and the current page. The reply either
 * replaces the list (page 1) or extends it, and a failed load-more steps the page back. pageIndex,
 * datas and adpter are shared by both paths, and initView must run before any reply arrives
 * because adpter is lateinit.
 */
package card

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import base.base.BaseFragment
import base.bean.card.Payment
import base.http.HttpHelper
import base.http.OnOkGo
import base.picker.SelectTimeHelper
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

/**
 * 缴费记录
 */
class CardPaymentRecordFragment:BaseFragment() {

    /**
     * Renders each Payment in datas. It is assigned in initView, and onSuccess calls
     * notifyDataSetChanged on it.
     */
    lateinit var adpter: CommonAdapter<Payment>
    /**
     * A 1-based page number sent in the paging parameter. Search resets it to 1, load-more
     * increments it, and a failed request above page 1 decrements it.
     */
    var pageIndex = 1
    private var pageSize = 20
    /**
     * Holds rows from every loaded page. It is cleared only when a page-1 reply arrives.
     */
    val datas = ArrayList<Payment>()

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_payment_record)
    }

     override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                backTo()
            }
        })
        requireView().findViewById<TextView>(R.id.title_text).setText("缴费记录")
        requireView().findViewById<RTextView>(R.id.start_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            SelectTimeHelper.timePicker(context,31,object : TimePicker.OnTimeSelectListener{
                override fun onTimeSelect(view: TimePicker?, date: Date?) {
                    // The chosen time is written into the start_date text, which initData later
                    // sends unchanged as timeStart.
                    requireView().findViewById<RTextView>(R.id.start_date).setText(XDateUtils.dateToString(date,"yyyy-MM-dd HH:mm:ss"))
                }
            })
            }
        })
        requireView().findViewById<RTextView>(R.id.end_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SelectTimeHelper.timePicker(context,31,object : TimePicker.OnTimeSelectListener{
                    override fun onTimeSelect(view: TimePicker?, date: Date?) {
                        requireView().findViewById<RTextView>(R.id.end_date).setText(XDateUtils.dateToString(date,"yyyy-MM-dd HH:mm:ss"))
                    }
                })
            }
        })
        requireView().findViewById<RTextView>(R.id.search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Starting from page 1 makes onSuccess replace the list rather than append to it.
                pageIndex=1
                initData()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request. If the request fails, onError undoes
                // this so the next scroll asks for the same page again.
                pageIndex++
                initData()
            }
        })

        adpter = object : CommonAdapter<Payment>(context,datas,R.layout.layout_card_item_payment_record){
            override fun convert(holder: ViewHolder?, item: Payment?) {
                holder!!.setText(R.id.name,item!!.paymentType)
                holder!!.setText(R.id.date,XDateUtils.getDateToString(item.payDate,"yyyy-MM-dd HH:mm:ss"))
                // Shows opfare with degrees in brackets, e.g. opfare 12.5 and degrees 10 give
                // "12.5元(10)".
                holder!!.setText(R.id.balance,"${item.opfare.toString()}元(${item!!.degrees})")

                holder!!.setText(R.id.room,item.roomID)
            }

        }
        requireView().findViewById<ListView>(R.id.listView).setAdapter(adpter)
    }

     override fun initData() {
        val ason = Ason()
        // Whatever text the date fields show is sent as-is, so a field never picked sends its
        // initial text.
        ason.put("timeStart",requireView().findViewById<RTextView>(R.id.start_date).getText().toString())
        ason.put("timeEnd",requireView().findViewById<RTextView>(R.id.end_date).getText().toString())

        // The request sorts by Pay_Date descending and asks for pageSize 20 rows at pageIndex. For
        // example, page 3 asks for rows 41 to 60.
        HttpHelper.getInstance(mActivity).setParams("queryParam",ason.toString())
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","Pay_Date").put("sortOrder","desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable",true).put("pageIndex",pageIndex).put("pageSize",pageSize).toString())
                .executeData("optpay/10087",object :OnOkGo<Ason>(){
                    override fun onSuccess(result: Ason?) {
                        // A reply can arrive after the view is destroyed. Returning here keeps the
                        // requireView calls below from throwing.
                        if (view == null) return
                        // Ending the load-more spinner waits 500 ms and reads view as nullable, so
                        // it does nothing if the view is gone by then.
                        XHandler.get().putTask(500,object :XHandler.CallBack{
                            override fun onBack() {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            }
                        })
                        if (pageIndex==1){
                            datas.clear()
                        }

                        datas.addAll(Ason.deserializeList(result!!.getJsonArray("rows"),Payment::class.java))
                        // The empty label depends on the whole accumulated list, so an empty later
                        // page leaves it hidden.
                        if (datas.size==0){
                            requireView().findViewById<TextView>(R.id.empty).setVisibility(View.VISIBLE)
                        }else{
                            requireView().findViewById<TextView>(R.id.empty).setVisibility(View.GONE)
                        }
                        adpter.notifyDataSetChanged()

                    }

                    override fun onError(error: String?) {
                        // Only pages above 1 are rolled back, so pageIndex never drops below 1.
                        if (pageIndex > 1) pageIndex--
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                    }

                })
    }
}
