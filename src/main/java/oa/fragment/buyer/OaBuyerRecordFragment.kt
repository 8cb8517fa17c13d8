/*
 * Shows a paged, searchable list of records loaded from the server, with a status label on each
 * row. PageRefreshLayout drives loading through its loadData callback, which calls initData with
 * the layout's current page index and size. Each response is mapped into GoodsRecord objects and
 * added to datas, the list the adapter shows. The shared showDialog flag decides whether the
 * request shows a loading dialog. Tapping a row posts its record as a sticky event and then
 * switches to OaBuyerDetailFragment.
 */
package oa.fragment.buyer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.REditText

import oa.R
import oa.bean.GoodsRecord
import oa.fragment.follow.OaBuyerDetailFragment

import org.greenrobot.eventbus.EventBus

//采购记录
class OaBuyerRecordFragment : BaseFragment() {

    /**
     * Read by initData when it builds the request; paging loads set it to false and the search key
     * sets it back to true.
     */
    var showDialog = true
    /**
     * Backing list handed to the adapter below; onSuccess clears it on page 1 and appends to it on
     * later pages.
     */
    val datas = ArrayList<GoodsRecord>()
    /**
     * Lazy, so the adapter is built when initView first passes it to PageRefreshLayout, bound to
     * the same datas list.
     */
    val adapter: BaseQuickAdapter<GoodsRecord, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<GoodsRecord, BaseViewHolder>(R.layout.layout_oa_buyer_record,datas) {
            override fun convert(helper: BaseViewHolder, item: GoodsRecord) {
                helper.setText(R.id.buyer_id,"编号：${item.applySn}")
                helper.setText(R.id.buyer_name,item.applyPersonName)
                helper.setText(R.id.buyer_part,item.clientName)
                helper.setText(R.id.buyer_amount,XUtils.doubleToString(item.amount))
                helper.setText(R.id.buyer_date,XDateUtils.getDateToString(item.applyDate,"yyyy-MM-dd HH:mm:ss"))
                val checkText = helper.getView<TextView>(R.id.buyer_status)
                val swipeMenuLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                // Status 1 and 2 get their own color and label; any other value, including the 0
                // that initData stores when isCheck is missing, shows as pending.
                when(item.isCheck){
                    1->{
                        checkText.setTextColor(Color.parseColor("#09BE07"))
                        checkText.text = "审核通过"
                        // The swipe menu is turned off in each of the three branches.
                        swipeMenuLayout.isSwipeEnable = false//禁用侧滑效果
                    }
                    2->{
                        checkText.setTextColor(Color.parseColor("#ff0000"))
                        checkText.text = "审核拒绝"
                        swipeMenuLayout.isSwipeEnable = false//禁用侧滑效果
                    }
                    else->{
                        checkText.setTextColor(Color.parseColor("#1E92E7"))
                        checkText.text = "审核中"
                        swipeMenuLayout.isSwipeEnable = false//禁用侧滑效果
                    }
                }
                helper.getView<View>(R.id.content).setOnClickListener {
                    // Posted sticky before toggleTo, so the record stays on the bus for a
                    // subscriber that registers only after the switch.
                    EventBus.getDefault().postSticky(item)
                    toggleTo(OaBuyerDetailFragment::class.java)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set here, so initView and initData can look up views through requireView.
        setContentView(R.layout.fragment_oa_buyer_list)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "采购记录"

        // PageRefreshLayout calls loadData whenever it needs a page; those loads turn the dialog
        // off before requesting.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                showDialog = false
                initData()
            }
        })

        //搜索
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the Enter key's ACTION_DOWN triggers a search, so one press does not refresh twice;
        // returning false leaves the key event unconsumed.
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                //按了搜索键
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(requireView().findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                    }
                    // Set before refresh so the search request shows the loading dialog.
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            false
        }
    }

    override fun initData() {
        // The search box text goes out as offerSn; an empty box sends an empty string.
        val queryParam = Ason()
                .put("tenantId", User.get().tenant.tenantId)
                .put("offerSn", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        val paging = Ason()
                .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        // One sort rule, offer_date in descending order.
        val sort = AsonArray<Ason>().add(Ason().put("sortField", "offer_date").put("sortOrder", "desc"))
        Https.getInstance(mActivity)
                .setDefaultDialog(showDialog)
                .setParams("queryParam", queryParam.toString())
                .setParams("paging", paging.toString())
                .setParams("sort", sort.toString())
                .executeData("/eims/eimsOffer_1", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // The response can arrive after the view is destroyed; requireView would
                        // then throw, so the callback returns early.
                        if (view == null) return
                        // Page 1 replaces the list, and any later page appends to it.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }
                        // Missing fields fall back to "" for text, 0L for the date, 0.0 for the
                        // amount and 0 for the status.
                        for (offer in result.getJsonArray("rows")) {
                            val record = GoodsRecord()
                            record.applySn = offer["offerSn",""]
                            record.applyPersonName = offer["offerPersonName",""]
                            record.clientName = offer["clientName",""]
                            record.applyDate = offer["offerDate",0L]
                            record.amount = offer["amount",0.0]
                            record.isCheck = offer["isCheck",0]
                            // Every row gets the same fixed endpoint, parameter name and type,
                            // which travel with the record when it is posted on click.
                            record.detailUrl = "/eims/eimsOffer_6"
                            record.detailParamName = "offerSn"
                            record.detailType = "offer"
                            datas.add(record)
                        }
                        // Passes the response's total count after the new rows are added to datas.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                    }

                    override fun onError(error: String) {
                        if (view == null) return
                        // The layout is told the load failed before the error text is shown as a
                        // toast.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                })
    }
}
