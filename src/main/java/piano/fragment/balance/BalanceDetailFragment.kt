/*
 * Shows the member's balance records, filtered by a start and end time the user picks and by the
 * time type stored on the hosting activity. initView builds the list adapter over the shared datas
 * list and wires the two date pickers and the query button. initData, which also runs on each
 * button press, posts the query to the P1014 list endpoint. It then replaces the contents of datas
 * with the returned rows and refreshes the adapter. The query sends the date labels' current text
 * as the range bounds.
 */
package piano.fragment.balance

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Balance
import base.http.HttpHelper
import base.http.OnOkGo
import base.picker.SelectTimeHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.ruffian.library.widget.RTextView

import java.util.ArrayList
import java.util.Date

import org.jaaksi.pickerview.picker.TimePicker

import piano.R

class BalanceDetailFragment : BaseFragment() {
    private var adapter : CommonAdapter<Balance>? = null
    /**
     * Backing list shared with the adapter. onSuccess clears and refills this same instance, so
     * the adapter sees new rows without being rebuilt. It is null until initView runs, so
     * initData's callback depends on initView having run first.
     */
    private var datas : MutableList<Balance>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_balance_detail)
    }

    override fun initView() {

        //标题
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "充值扣时记录"

        datas = ArrayList()
        // Each row binds one Balance: the type name, the memo, addtime formatted as a date, the
        // money and the signed time value.
        adapter = object : CommonAdapter<Balance>(mActivity as Context,datas,R.layout.layout_item_balance){
            override fun convert(helper: ViewHolder, item: Balance) {
                helper.setText(R.id.title, item.balancetypename)
                helper.getView<TextView>(R.id.type).text = item.getRecordMemo()

                // A memo equal to this fixed status string is shown green, and any other memo is
                // shown red.
                if (item.getRecordMemo() == "已支付") {
                    helper.getView<TextView>(R.id.type).setTextColor(Color.parseColor("#009051"))
                } else {
                    helper.getView<TextView>(R.id.type).setTextColor(Color.parseColor("#ff0000"))
                }
                helper.setText(R.id.date, XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd HH:mm:ss"))

                // Money is shown only when it is positive; zero or a negative value leaves the
                // cell blank, e.g. a timemoney of 0 gives empty text.
                if(item.getTimemoney() >0 ){
                    helper.setText(R.id.money, XUtils.convertToStr(item.timemoney))
                }else{
                    helper.setText(R.id.money, "")
                }
                // Zero and positive values get a plus prefix and dark text, e.g. 5 shows "+5" and
                // 0 shows "+0". Negative values already carry their minus sign, e.g. -3 shows "-3"
                // in red.
                if(item.timeValue>=0){
                    helper.getView<TextView>(R.id.balance).setTextColor(Color.parseColor("#1a1a1a"))
                    helper.getView<TextView>(R.id.balance).text = "+" + item.timeValue
                }else{
                    helper.getView<TextView>(R.id.balance).setTextColor(Color.parseColor("#ef5350"))
                    helper.getView<TextView>(R.id.balance).text = "" + item.timeValue
                }
            }
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter


        //时间选择
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            //起始时间
            SelectTimeHelper.timePicker(context, 31, TimePicker.OnTimeSelectListener { picker, date ->
                requireView().findViewById<RTextView>(R.id.select_date_start).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
            })
        }
        // Both pickers only write the chosen date into their label, using the same pattern.
        // Nothing is queried until the button is pressed; initData then sends the labels' text as
        // the range bounds.
        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener {
            //截止时间
            SelectTimeHelper.timePicker(context, 31, TimePicker.OnTimeSelectListener { picker, date ->
                requireView().findViewById<RTextView>(R.id.select_date_end).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
            })
        }
        // Re-runs the whole query with the current labels, and the results replace the list rather
        // than being appended.
        requireView().findViewById<Button>(R.id.room_btn_order).setOnClickListener {
            initData()
        }

    }

    /**
     * Builds three JSON-string parameters: the filter, a sort on addtime descending, and paging
     * from index 0 with up to 1000 rows. No later page is requested. The time type is read from
     * the activity under timeType, defaulting to empty; the main balance screen stores it when a
     * row is tapped.
     */
    override fun initData() {
        HttpHelper.getInstance(mActivity)
                .setParams("queryParam", XAsonUtils.getAson()
                        .put("addtimeStart", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
                        .put("addtimeEnd", requireView().findViewById<RTextView>(R.id.select_date_end).text.toString())
                        .put("balancetypename", mActivity.get("timeType",""))
                        .put("memberId", User.get().tenant.memberId)
                        .toString()
                )
                .setParams("sort", XAsonUtils.getArray()
                        .add(XAsonUtils.getAson()
                                .put("sortField", "addtime")
                                .put("sortOrder", "desc")
                                .toAson()
                        )
                        .toString()
                )
                .setParams("paging", XAsonUtils.getAson()
                        .put("enable", true)
                        .put("pageIndex", 0)
                        .put("pageSize", 1000)
                        .toString()
                )
                .executeData("getlist/P1014", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        datas!!.clear()
                        // The rows field is cast to AsonArray and each item is deserialized into
                        // Balance, so the list holds exactly the returned rows.
                        datas!!.addAll(Ason.deserializeList(result["rows"] as AsonArray<*>, Balance::class.java))
                        //空白处理

                        if(datas!!.size==0){
                            // An empty result shows the empty-state text, and any rows hide it.
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }


                        // Needed because the list was changed in place behind the adapter.
                        adapter!!.notifyDataSetChanged()

                    }

                    // A failure leaves the previous list and the empty-state view as they were.
                    override fun onError(error: String) {

                    }

                })
    }


}
