/*
 * Lists balance recharge and deduction records for one time type, filtered by a start and end time
 * that the user picks. initView builds the adapter over `datas`, wires both date pickers to write
 * their chosen time into the two fields, and makes the query button call initData. initData reads
 * those two fields and the "timeType" value stored on `mActivity` by BalanceMainFragment, then
 * requests the rows and refills `datas`. initData dereferences `datas` and `adapter` with !!, so
 * it relies on initView having created them first.
 */
package lab.fragment.balance

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Button
import android.widget.ListView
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
import lab.R
import java.util.ArrayList
import java.util.Date

class BalanceDetailFragment:BaseFragment(){

    /**
     * initData clears and refills this list in place, then notifies the adapter that was built
     * over it.
     */
    private var datas: MutableList<Balance>? = null
    private var adapter: CommonAdapter<Balance>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_balance_detail)
    }

    override fun initView() {
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { v -> backTo() }
        getView().findViewById<TextView>(R.id.title_text).setText("充值扣时记录")

        datas = ArrayList<Balance>()
        // Binds each row: type name, memo with a status colour, formatted add time, money amount
        // and signed time value.
        adapter = object : CommonAdapter<Balance>(mActivity, datas!!, R.layout.layout_item_balance) {
            override fun convert(helper: ViewHolder, item: Balance) {
                helper.setText(R.id.title, item.balancetypename)
                val textView = helper.getView<TextView>(R.id.type)
                textView.setText(item.recordMemo)
                // The memo shows green only when it equals exactly "已支付"; any other value,
                // including null, shows red.
                textView.setTextColor(Color.parseColor(if (item.recordMemo == "已支付") "#009051" else "#ff0000"))
                helper.setText(R.id.date, XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd HH:mm:ss"))
                // A zero or negative timemoney leaves the money cell blank, e.g. 0 shows "" rather
                // than "0".
                if (item.timemoney>0){
                    helper.setText(R.id.money, XUtils.convertToStr(item.timemoney))
                }else{
                    helper.setText(R.id.money, "")
                }

                val balance = helper.getView<TextView>(R.id.balance)
                // Zero counts as a gain and shows "+0" in dark text. A negative value already
                // carries its minus sign from toString, so -30 shows as "-30" in red.
                if (item.timeValue >= 0) {
                    balance.setTextColor(Color.parseColor("#1a1a1a"))
                    balance.setText("+" + item.timeValue)
                } else {
                    balance.setTextColor(Color.parseColor("#ef5350"))
                    balance.setText("" + item.timeValue.toString())
                }

            }
        }

        getView().findViewById<ListView>(R.id.listView).setAdapter(adapter)

        getView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            // The picked time is stored only as field text, and initData sends that text back as
            // the filter. Until a time is picked, the field's initial layout text is sent.
            SelectTimeHelper.timePicker(context, 31) { picker, time ->
                getView().findViewById<RTextView>(R.id.select_date_start).setText(XDateUtils.dateToString(time, "yyyy-MM-dd HH:mm:ss"))
            }
        }
        getView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener {
            SelectTimeHelper.timePicker(context, 31) { picker, time ->
                getView().findViewById<RTextView>(R.id.select_date_end).setText(XDateUtils.dateToString(time, "yyyy-MM-dd HH:mm:ss"))
            }
        }
        // Re-runs the whole request with the current filter values; nothing is fetched
        // incrementally.
        getView().findViewById<Button>(R.id.room_btn_order).setOnClickListener { v ->
            initData()
        }
    }

    override fun initData() {
        // Sends three JSON strings. The query carries the two time bounds, the time type (empty if
        // the activity holds none) and the member id. The sort is addtime descending. Paging asks
        // for page 0 with size 1000, so at most 1000 rows are shown.
        HttpHelper.getInstance(mActivity)
            .setParams("queryParam", XAsonUtils.getAson()
                .put("addtimeStart", getView().findViewById<RTextView>(R.id.select_date_start).getText().toString())
                .put("addtimeEnd", getView().findViewById<RTextView>(R.id.select_date_end).getText().toString())
                .put("balancetypename", mActivity.get("timeType",""))
                .put("memberId"  ,User.get().tenant.memberId).toString())
            .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","addtime").put("sortOrder","desc").toAson()).toString())
            .setParams("paging", XAsonUtils.getAson().put("enable",true).put("pageIndex",0).put("pageSize",1000).toString())
            .executeData("getlist/P1014", object :OnOkGo<Ason>(){
                override fun onSuccess(res: Ason) {
                    // Clearing first makes each query replace the list rather than append, so
                    // repeated queries do not duplicate rows.
                    datas!!.clear()
                    val bean2 = Ason.deserializeList(res.get("rows") as AsonArray<*>?, Balance::class.java)
                    datas!!.addAll(bean2)
                    // The empty label tracks the refreshed list: shown for zero rows, hidden
                    // otherwise.
                    if (datas!!.size==0){
                        getView().findViewById<TextView>(R.id.empty).setVisibility(View.VISIBLE)
                    }else{
                        getView().findViewById<TextView>(R.id.empty).setVisibility(View.GONE)
                    }
                    adapter!!.notifyDataSetChanged()
                }

                // On error the previous rows and empty-label state are left as they were.
                override fun onError(res: String) {

                }
            })
    }
}
