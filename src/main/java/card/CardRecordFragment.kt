/*
 * Shows a paged list of card records loaded from "getlist/E1010", which the user can narrow by
 * date, trade type and trade state chosen in dialogs. The dialogs only store the picks in date,
 * type and status. A request runs on confirm, on load-more or on refresh. initData turns the
 * non-empty filters and the current pageIndex into request parameters. On success it replaces
 * datas when on page 1 and appends to it otherwise, then tells the adapter. On error it steps
 * pageIndex back.
 */
package card

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import base.base.BaseFragment
import base.bean.SelectItem
import base.bean.card.Record
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper
import com.afollestad.ason.Ason
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XHandler
import com.base.utils.XUtils
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Date

class CardRecordFragment : BaseFragment() {

    /**
     * Backing list shared with adpter; initData changes it in place and then calls
     * notifyDataSetChanged, so it must stay the same instance once the adapter holds it.
     */
    lateinit var datas: ArrayList<Record>
    lateinit var adpter: CommonAdapter<Record>
    /**
     * The first entry of types and of statusList has an empty value, meaning "no filter"; initView
     * appends entries without clearing, so each call adds another copy of every option.
     */
    val types = ArrayList<SelectItem>()
    val statusList = ArrayList<SelectItem>()

    /**
     * An empty string means the filter is left out of queryParam.
     */
    var date = ""
    var type = ""
    var status = ""

    /**
     * Pages are counted from 1: page 1 replaces the list and any later page appends to it.
     */
    var pageIndex = 1
    var pageSize = 20
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_record)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "充值记录"
        datas = ArrayList<Record>()
        adpter = object : CommonAdapter<Record>(mActivity,datas, R.layout.layout_item_cash_record) {
            override fun convert(helper: ViewHolder, item: Record) {
                helper.setText(R.id.title, item.paywayname)
                helper.setText(R.id.balance, XUtils.convertToStr(item.totalFee))
                helper.setText(R.id.payID, "订单号："+item.outTradeNo)
                helper.setText(R.id.status, item.trademessage)
                helper.setText(R.id.date, XDateUtils.getFormatDateTime(Date(item.timeEnd), "yyyy-MM-dd HH:mm:ss"))
            }
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adpter

        requireView().findViewById<RTextView>(R.id.select_date).setOnClickListener {
            SelectDialogHelper.showDateSelect(mActivity, object:SelectDialogHelper.ObjectBack {
                override fun onBack(item: String, pos: Int) {
                    // Only stores the choice and updates the label; nothing is fetched until
                    // confirm is pressed.
                    date = item
                    requireView().findViewById<RTextView>(R.id.select_date).text = item
                }
            })
        }
        types.add(SelectItem("全部",""))
        types.add(SelectItem("支付宝","pay.alipay.jspay"))
        types.add(SelectItem("微信","pay.weixin.jspay"))
        types.add(SelectItem("银联","pay.unionpay.native"))
        requireView().findViewById<RTextView>(R.id.select_type).setOnClickListener {
            SelectDialogHelper.showCustomSelect(mActivity, types, "支付类型", object:SelectDialogHelper.ObjectBack {
                override fun onBack(item: String?, pos: Int) {
                    // pos indexes the same list passed to the dialog; the request gets the item's
                    // value, and the label gets the shown text.
                    type = types[pos].value
                    requireView().findViewById<RTextView>(R.id.select_type).text = item
                }
            })
        }
        statusList.add(SelectItem("全部",""))
        statusList.add(SelectItem("未支付","0"))
        statusList.add(SelectItem("已支付","1"))
        statusList.add(SelectItem("退款","2"))
        statusList.add(SelectItem("关闭订单","3"))
        requireView().findViewById<RTextView>(R.id.select_status).setOnClickListener {
            SelectDialogHelper.showCustomSelect(mActivity, statusList, "支付状态", object:SelectDialogHelper.ObjectBack {
                override fun onBack(item: String?, pos: Int) {
                    status = statusList[pos].value
                    requireView().findViewById<RTextView>(R.id.select_status).text = item
                }
            })
        }
        requireView().findViewById<RTextView>(R.id.confirm).setOnClickListener {
            // Going back to page 1 makes onSuccess clear the old rows, so the new filters show a
            // fresh list.
            pageIndex = 1
            initData()
        }


        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Raised before the request; onError lowers it again, so a failed load-more retries
            // the same page next time.
            pageIndex++
            initData()
        }
    }

    override fun refresh() {
        // Reset before super.refresh() so a pull-to-refresh reloads from the first page and does
        // not append.
        pageIndex = 1
        super.refresh()
    }

    override fun initData() {
        val ason = Ason()
        // Example: date "2020-01-01" with both other filters empty gives queryParam
        // {"timeEnd":"2020-01-01"}, and with no filters at all it is {}.
        if (date!="") ason.put("timeEnd", date)
        if (type!="") ason.put("tradeType", type)
        if (status!="") ason.put("tradeState", status)
        // Sorting is fixed at Time_End descending; paging for pageIndex 3 is
        // {"enable":true,"pageIndex":3,"pageSize":20}.
        HttpHelper.getInstance(mActivity)
                .setParams("queryParam", ason.toString())
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","Time_End").put("sortOrder","desc").toAson()).toString())
                .setParams("paging",XAsonUtils.getAson().put("enable",true).put("pageIndex",pageIndex).put("pageSize",pageSize).toString())
                .executeData("getlist/E1010", object: OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason?) {
                        // Ends the load-more spinner 500 ms later; view? is used because the
                        // fragment may have lost its view by then.
                        XHandler.get().putTask(500, XHandler.CallBack {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        })
                        if (pageIndex == 1) datas.clear()
                        val jsonArray = result?.getJsonArray("rows")
                        datas.addAll<Record>(Ason.deserializeList<Record>(jsonArray!!, Record::class.java)!!)
                        // Checks the whole accumulated list, so the empty label shows only when
                        // page 1 itself has no rows.
                        if (datas.size==0){
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adpter.notifyDataSetChanged()
                    }

                    override fun onError(error: String?) {
                        // Undoes the pageIndex++ from load-more; page 1 stays at 1.
                        if (pageIndex > 1) pageIndex--
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                })
    }
}
