/*
 * Shows a paged, searchable stock list of goods for the current tenant, optionally filtered by
 * goods type. initView connects the paging layout to initData, and both the search key and the
 * type picker set showDialog to true and call refresh on that layout. initData builds query,
 * paging and sort JSON from the search text, typeIndex and the layout's page state, posts it, and
 * fills datas, which the adapter displays. Goods types are fetched the first time the picker opens
 * and kept in typeDatas, whose positions typeIndex refers to.
 */
package oa.fragment.buyer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import org.json.JSONArray

import oa.R
import oa.bean.Goods

class OaStockListFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_stock_list)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "库存查询"
        view!!.findViewById<RTextView>(R.id.select_type).setOnClickListener { showSelectType() }
        // Every load that comes through loadData sets showDialog to false before initData reads
        // it, so setDefaultDialog receives false for those requests.
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity),
            object : PageRefreshLayout.Opt {
                override fun loadData() {
                    showDialog = false
                    this@OaStockListFragment.initData()
                }
            })
        val manager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Enter runs a search only on ACTION_DOWN, so one key press, which sends a down and an up
        // event, triggers one refresh. The listener returns false, so the key event is never
        // consumed.
        view!!.findViewById<REditText>(R.id.search_text).setOnKeyListener( { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(view!!.findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                    }
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            false
        })
    }

    /**
     * Read by both network calls when they are built; the search and type callbacks set it to
     * true, and loadData sets it to false.
     */
    var showDialog = true

    val datas = ArrayList<Goods>()
    /**
     * The adapter is built around datas itself, so the clear and addAll calls in initData change
     * the rows it shows.
     */
    val adapter: BaseQuickAdapter<Goods, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.layout_oa_stock_list, datas) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                helper.setText(R.id.buyer_id, item!!.goodName)
                helper.setText(R.id.buyer_name, item.goodNum)
                helper.setText(R.id.buyer_part, item.goodTypeName)
                helper.setText(R.id.buyer_amount, XUtils.convertToStr(item.minQty))
                helper.setText(R.id.buyer_date, item.clientName)
                val statusText = helper.getView<TextView>(R.id.buyer_status)
                statusText.setTextColor(Color.parseColor("#1E92E7"))
                statusText.text = "总数量：" + item.qty
            }
        }
    }

    val typeDatas = ArrayList<Param>()
    /**
     * A value of -1 means no type is chosen and the query has no type filter. Otherwise it is a
     * position in typeDatas, which is set from the picker's index.
     */
    var typeIndex = -1
    private fun showSelectType() {
        // The list is filled only by this request. If the server returns no types, it stays empty
        // and the next tap requests them again.
        if (typeDatas.size == 0) {
            Https.getInstance(mActivity)
                .setDefaultDialog(showDialog)
                .setParams("tenantId", User.get().tenant.tenantId)
                .executeData("/eims/eimsGood_6", object : OnOkGo<JSONArray>() {
                    override fun onSuccess(result: JSONArray) {
                        // Each element becomes a Param: goodTypeName is the label shown in the
                        // picker and id is the value later sent as goodTypeId.
                        for (ason in AsonArray<Ason>(result.toString())) {
                            val param = Param()
                            param.paramname = ason.getString("goodTypeName")
                            param.paramId = ason.getInt("id")
                            typeDatas.add(param)
                        }
                        if (typeDatas.size == 0) XToast.normal("未获取到商品类型")
                        else SelectDialogHelper.showCustomSelect(mActivity, typeDatas, "商品类型", object : SelectDialogHelper.ObjectBack {
                            // Shows the chosen name on the button, stores its index and reloads
                            // from the first page with showDialog set to true.
                            override fun onBack(s: String, index: Int) {
                                view!!.findViewById<RTextView>(R.id.select_type).text = s
                                typeIndex = index
                                showDialog = true
                                view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                            }
                        })
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }

                })
        } else {
            // Cached types skip the request; the callback does the same as in the fetch branch.
            SelectDialogHelper.showCustomSelect(mActivity, typeDatas, "商品类型", object : SelectDialogHelper.ObjectBack {
                override fun onBack(s: String, index: Int) {
                    view!!.findViewById<RTextView>(R.id.select_type).text = s
                    typeIndex = index
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }
    }


    override fun initData() {
        val queryParam = Ason()
        queryParam.put("tenantId", User.get().tenant.tenantId)
        queryParam.put("goodName", view!!.findViewById<REditText>(R.id.search_text).text.toString())
        // goodTypeId is sent only after a type has been picked. For example, picking the third
        // entry sends typeDatas[2].paramId.
        if (typeIndex != -1) {
            queryParam.put("goodTypeId", typeDatas[typeIndex].paramId)
        }
        val paging = Ason()
        // Page number and size come from the layout, which tracks which page is being requested.
        paging.put("pageIndex", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex).put("pageSize", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        val sort = AsonArray<Ason>()
        // Results are always sorted by good_name in descending order.
        sort.add(Ason().put("sortField", "good_name").put("sortOrder", "desc"))
        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", queryParam.toString())
            .setParams("paging", paging.toString())
            .setParams("sort", sort.toString())
            .executeData("/eims/eimsGood_1", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The reply can arrive after the fragment's view is gone; returning early
                    // avoids the non-null assertions on view.
                    if (view == null) return
                    // Page 1 means a new search or refresh, so old rows are dropped; later pages
                    // append. If page 1 returns 10 rows, datas holds 10, and if page 2 returns 10
                    // more, it holds 20.
                    if (view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Goods::class.java))
                    // Passes the server's total row count to the layout.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    if (view == null) return
                    // Tells the layout that the load failed, then shows the error text.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }

            })
    }

}
