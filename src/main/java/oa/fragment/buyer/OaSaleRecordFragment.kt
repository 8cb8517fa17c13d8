/*
 * Shows a paged, searchable list of sales records and opens a detail screen when a row is tapped.
 * The paging layout's loadData callback and the search box's Enter key both end in initData, which
 * posts the tenant, search text, page and sort to the server. The response rows are mapped into
 * GoodsRecord objects in datas, the list the adapter draws from. A tapped record is handed to the
 * detail fragment through a sticky EventBus post before the screen switch.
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
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.REditText

import oa.R
import oa.bean.GoodsRecord
import oa.fragment.follow.OaBuyerDetailFragment

import org.greenrobot.eventbus.EventBus

class OaSaleRecordFragment : BaseFragment() {
    /**
     * Whether the request shows the default loading dialog: loadData sets it to false for paging
     * loads, and an Enter-key search sets it back to true.
     */
    var showDialog = true
    /**
     * Backing list shared with the adapter; onSuccess clears it only when the response is for page
     * 1, so later pages append to it.
     */
    val datas = ArrayList<GoodsRecord>()
    val adapter: BaseQuickAdapter<GoodsRecord, com.chad.library.adapter.base.BaseViewHolder> by lazy {
        object : BaseQuickAdapter<GoodsRecord, com.chad.library.adapter.base.BaseViewHolder>(R.layout.layout_oa_sale_record, datas) {
            override fun convert(helper: com.chad.library.adapter.base.BaseViewHolder, item: GoodsRecord) {
                with(helper){
                    setText(R.id.buyer_id, "编号：${item.applySn}")
                    setText(R.id.buyer_name, item.applyPersonName)
                    setText(R.id.buyer_part, item.clientName)
                    setText(R.id.buyer_amount, XUtils.doubleToString(item.amount))
                    setText(R.id.buyer_date, XDateUtils.getDateToString(item.applyDate, "yyyy-MM-dd HH:mm:ss"))
                    val status = getView<TextView>(R.id.buyer_status)
                    val swipe = getView<SwipeMenuLayout>(R.id.swipeLayout)
                    // isCheck 1 and 2 get their own colour and label, and any other value,
                    // including the 0 default from parsing, shows the in-review state. Swipe is
                    // disabled in all three branches.
                    when (item.isCheck) {
                        1 -> {
                            status.setTextColor(Color.parseColor("#09BE07"))
                            status.text = "审核通过"
                            swipe.setSwipeEnable(false)
                        }
                        2 -> {
                            status.setTextColor(Color.parseColor("#ff0000"))
                            status.text = "审核拒绝"
                            swipe.setSwipeEnable(false)
                        }
                        else -> {
                            status.setTextColor(Color.parseColor("#1E92E7"))
                            status.text = "审核中"
                            swipe.setSwipeEnable(false)
                        }
                    }
                    getView<View>(R.id.content).setOnClickListener {
                        // A sticky post keeps the latest GoodsRecord in EventBus, so a subscriber
                        // registered after the switch still receives it. It must be posted before
                        // the fragment is shown.
                        EventBus.getDefault().postSticky(item)
                        toggleTo(OaBuyerDetailFragment::class.java)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_buyer_list)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).setText("销售记录")
        // Gives the adapter and a vertical layout manager to the paging layout, which calls
        // loadData when it needs data.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt{
            override fun loadData() {
                showDialog = false
                initData()
            }
        })

        val intputMethodManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                //获取事件的状态
                if (keyEvent.action == 0){
                    //判断是否打开
                    if (intputMethodManager.isActive) {
                        val editText = requireView().findViewById<REditText>(R.id.search_text)
                        intputMethodManager.hideSoftInputFromWindow(editText.applicationWindowToken, 0)//隐藏键盘
                    }
                    showDialog = true
                    // Refreshing the paging layout is expected to reset it to the first page, so
                    // onSuccess then clears the old results.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            // Returning false leaves the key event unconsumed, so the edit text still gets its
            // default handling.
            false
        }
    }

    override fun initData() {
        val ason = Ason()
                .put("tenantId", User.get().tenant.tenantId)
                .put("saleSn", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        val paging = Ason()
                .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        val sort = AsonArray<Ason>().add(Ason()
                .put("sortField", "sale_date")
                .put("sortOrder", "desc"))
        Https.getInstance(mActivity)
                .setDefaultDialog(showDialog)
                .setParams("queryParam", ason.toString())
                .setParams("paging", paging.toString())
                .setParams("sort", sort.toString())
                .executeData("/eims/eimsSale_1", object : OnOkGo<Ason>(){
                    override fun onSuccess(result: Ason) {
                        // The response can arrive after the fragment's view is destroyed.
                        // requireView would then throw, so the result is dropped.
                        if (view == null) return
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1){
                            datas.clear()
                        }
                        for(data in result.getJsonArray("rows")){
                            val goodsRecord = GoodsRecord()
                            // Sale fields are mapped onto the generic apply-style fields of
                            // GoodsRecord; for example, saleSn becomes applySn and sendDate
                            // becomes applyDate. Missing keys fall back to empty, 0 or 0.0.
                            goodsRecord.applySn = data.get("saleSn", "")
                            goodsRecord.applyPersonName = data.get("sendPersonName", "")
                            goodsRecord.clientName = data.get("clientName", "")
                            goodsRecord.applyDate = data.get("sendDate", 0L)
                            goodsRecord.amount= data.get("amount", 0.0)
                            goodsRecord.isCheck = data.get("isCheck", 0)
                            // The detail URL, parameter name and type travel with each record, so
                            // the detail fragment can load the record with saleSn as the key.
                            goodsRecord.detailUrl = "/eims/eimsSale_6"
                            goodsRecord.detailParamName = "saleSn"
                            goodsRecord.detailType = "sale"
                            datas.add(goodsRecord)
                        }
                        // Passes the server's total row count to the paging layout after datas has
                        // been updated.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                    }

                    override fun onError(error: String) {
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }

                })
    }
}
