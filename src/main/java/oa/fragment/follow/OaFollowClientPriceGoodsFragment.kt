/*
 * Shows a paged, searchable goods list that can be filtered by type, lets the user set a count for
 * each item, and then posts the chosen items on the EventBus before going back. PageRefreshLayout
 * triggers initData, which fetches one page, adds it to datas and copies price and count from
 * goodList onto rows with the same goodNum, so earlier choices show up again. The adapter's plus
 * and minus buttons and the popup's callback all end in updateCount, which recomputes the totals
 * that submit checks. goodList is first set from the sticky GoodList event delivered once onStart
 * registers the fragment, and submit rebuilds it from the current selection.
 */
package oa.fragment.follow

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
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
import com.lxj.xpopup.XPopup
import com.ruffian.library.widget.REditText

import oa.R
import oa.bean.GoodList
import oa.bean.Goods

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class OaFollowClientPriceGoodsFragment:BaseFragment() {
    /**
     * Sum of the counts of all items whose count is nonzero; updateCount rebuilds it from scratch
     * each time.
     */
    private var numCount = 0
    /**
     * updateCount also rewrites this, and submit refuses to post while it is zero.
     */
    private var typeCount = 0 //种类个数
    /**
     * Filled only by the type request in showSelectType and reused on later taps; a position
     * returned by the select dialog indexes into this list.
     */
    val typeDatas= ArrayList<Param>()
    /**
     * A value of -1 means no type filter; any other value is a position in typeDatas, whose
     * paramId is sent as goodTypeId.
     */
    var typeIndex = -1
    /**
     * Only showSelectType passes this to Https as the loading-dialog flag; pull loading sets it to
     * false, and choosing a type sets it back to true.
     */
    var showDialog = true
    /**
     * Built lazily with the activity; each time it opens, it receives datas itself, so its edits
     * change the same Goods objects.
     */
    private val oaBuyerPopupLayout by lazy {
        OaFollowClientPriceGoodsPopupLayout(mActivity)
    }
    internal val datas = ArrayList<Goods>() //商品数据
    private val adapter by lazy {
        object : BaseQuickAdapter<Goods, BaseViewHolder>(
            R.layout.layout_oa_buyer_add, datas) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                helper.setText(R.id.name, item.goodName)
                helper.setText(R.id.desc, "规格：" + item.goodSpec)
                val count = helper.getView<TextView>(R.id.count)
                count.text = XUtils.convertToStr(item.count)
                // The remove button is hidden at zero, and its click handler also checks for zero,
                // so counts never go below zero.
                if (item.count == 0) {
                    val remove = helper.getView<ImageView>(R.id.remove)
                    remove.visibility = View.INVISIBLE
                } else {
                    val remove = helper.getView<ImageView>(R.id.remove)
                    remove.visibility = View.VISIBLE
                }
                helper.getView<ImageView>(R.id.add).setOnClickListener {
                    // The item is the same Goods object held in datas, so its position is found by
                    // identity, rows from there to the end are redrawn, and the totals are
                    // recomputed.
                    item.count = item.count + 1
                    var index = datas.indexOf(item)
                    notifyItemChanged(index)
                    index = datas.indexOf(item)
                    notifyItemRangeChanged(index, datas.size)
                    updateCount()
                }
                helper.getView<ImageView>(R.id.remove).setOnClickListener {
                    if (item.count != 0) {
                        item.count = item.count - 1
                        var index = datas.indexOf(item)
                        notifyItemChanged(index)
                        index = datas.indexOf(item)
                        notifyItemRangeChanged(index, datas.size)
                        updateCount()
                    }
                }
            }
        }
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { v: View? ->
            backTo()
        }

        val titleText =  view!!.findViewById<TextView>(R.id.title_text)
        titleText.text = "选择商品"
        val selectType =  view!!.findViewById<TextView>(R.id.select_type)
        selectType.setOnClickListener {
            showSelectType()
        }
        // Each load request from the layout calls initData, which reads the page index and page
        // size back from this layout.
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout)
            .init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })
        // With no item animator, the notifyItem calls redraw rows in place without change
        // animations.
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).setItemAnimator(null)
        val buyerMainBottom =  view!!.findViewById<LinearLayout>(R.id.buyer_main_bottom)
        buyerMainBottom.setOnClickListener {
            // The popup gets the current list just before it opens; changes made inside it come
            // back through the callback set below.
            oaBuyerPopupLayout.setItem(datas)
            XPopup.Builder(mActivity)
                .atView(view!!.findViewById(R.id.buyer_main_bottom))
                .asCustom(oaBuyerPopupLayout).show()
        }
        oaBuyerPopupLayout.setOnCallBack(object : OaFollowClientPriceGoodsPopupLayout.CallBack {
            override fun onItemNotify() {
                // The popup may change any of the shared items, so the whole list is redrawn
                // instead of single rows.
                adapter.notifyDataSetChanged()
                updateCount()
            }
        })
        val buyerMainSubmit =  view!!.findViewById<TextView>(R.id.buyer_main_submit)
        buyerMainSubmit.setOnClickListener {
            submit()
        }
        val manager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val searchText =  view!!.findViewById<REditText>(R.id.search_text)
        // Enter on key-down hides the keyboard and refreshes from page 1 through initData using
        // the current search text; returning false lets the key event go on to the field.
        searchText.setOnKeyListener { v, keyCode, event -> //如果为回车键
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(searchText.applicationWindowToken, 0)
                    }
                    //查询逻辑
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            false
        }
    }

    private fun showSelectType() {
            // Types are requested only while the list is empty; after that, the cached list is
            // shown with no network call.
            if (typeDatas.size==0){
                Https.getInstance(mActivity)
                    .setDefaultDialog(showDialog)
                    .setParams("tenantId", User.get().tenant.tenantId)
                    .executeData("/eims/eimsGood_6", object : OnOkGo<JSONArray>() {
                        override fun onError(error: String) {
                            XToast.normal(error)
                        }

                        override fun onSuccess(result: JSONArray) {
                            // Each element of the response becomes a Param with the type name as
                            // paramname and its id as paramId.
                            for (yearKindJson in AsonArray<Ason>(result.toString())) {
                                val param = Param()
                                param.paramname = yearKindJson.getString("goodTypeName")
                                param.paramId = yearKindJson.getInt("id")
                                typeDatas.add(param)
                            }
                            // An empty response leaves typeDatas empty, so the next tap sends the
                            // request again.
                            if (typeDatas.size==0){
                                XToast.normal("未获取到商品类型")
                            }else{
                                SelectDialogHelper.showCustomSelect(mActivity,typeDatas, "商品类型", object : SelectDialogHelper.ObjectBack{
                                    override fun onBack( name:String?,  position:Int) {
                                        val selectType = view!!.findViewById<TextView>(R.id.select_type)
                                        selectType.text = name
                                        // The chosen position becomes the filter, and the refresh
                                        // reloads from page 1 with goodTypeId set.
                                        typeIndex = position
                                        showDialog = true
                                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                                    }
                                })
                            }
                        }
                    })

            }else{
                SelectDialogHelper.showCustomSelect(mActivity,typeDatas, "商品类型", object : SelectDialogHelper.ObjectBack{
                    override fun onBack(
                        name: String?,
                        position: Int
                    ) {
                        val selectType = view!!.findViewById<TextView>(R.id.select_type)
                        selectType.text = name
                        typeIndex = position
                        showDialog = true
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                })
            }
    }

    /**
     * 更新商品购物车数量
     */
    internal fun updateCount() {
        // Both totals are reset first because they are rebuilt from every item in datas. For
        // example, counts 2, 0 and 3 give typeCount 2 and numCount 5.
        typeCount = 0
        numCount = 0
        for (datum in datas) {
            if (datum.count != 0) {
                numCount += datum.count
                typeCount++
            }
        }
        val buyerMainTypeCount = view!!.findViewById<TextView>(R.id.buyer_main_type_count)
        buyerMainTypeCount.text = "种类：$typeCount"
        val buyerMainNumCount = view!!.findViewById<TextView>(R.id.buyer_main_num_count)
        buyerMainNumCount.text = "数量：$numCount"
    }

    override fun initData() {
        // tenantId is always sent; goodName is added only when the search text is not empty, and
        // goodTypeId only when a type is chosen.
        val queryParam =  Ason()
            .put("tenantId", User.get().tenant.tenantId)
        if (view!!.findViewById<REditText>(R.id.search_text).text.toString()!="") {
            queryParam.put("goodName", view!!.findViewById<REditText>(R.id.search_text).text.toString())
        }
        if (typeIndex!=-1) {
            queryParam.put("goodTypeId", typeDatas[typeIndex].paramId)
        }
        // Results are sorted by good_name ascending, so pages fit together in a stable order.
        val sort = AsonArray<Ason>()
        sort.add(
            Ason()
                .put("sortField", "good_name")
                .put("sortOrder", "asc")
        )
        val paging = Ason()
            .put("pageIndex", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).getPageIndex())
            .put("pageSize", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).getPageSize())
        Https.getInstance(mActivity)
            .setParams("queryParam", queryParam.toString())
            .setParams("paging", paging.toString())
            .setParams("sort", sort.toString())
            .executeData("/eims/eimsGood_1", object : OnOkGo<Ason>() {
                override fun onError(error: String) {
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }

                override fun onSuccess(result: Ason) {
                    // Page 1 means a fresh search or refresh, so older rows are dropped; later
                    // pages are appended.
                    if (view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).getPageIndex() == 1) {
                        datas.clear()
                    }
                    val rows = Ason.deserializeList(result.getJsonArray("rows"), Goods::class.java)
                    datas.addAll(rows)
                    // Restores earlier choices: for each new row, the first goodList entry with
                    // the same goodNum supplies its price and count. Rows with no match keep the
                    // values from the response.
                    for (x in rows) {
                        for (y in goodList.goods) {
                            if (y.goodNum == x.goodNum) {
                                x.price = y.price
                                x.count = y.count
                                break
                            }
                        }
                    }
                    // Totals are recomputed after each page, because restored counts may have
                    // changed them.
                    updateCount()
                    // The server's total row count is passed to the layout after the rows have
                    // been added.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }
            })
    }

    /**
     * Set by onReceive to the goods list from the event, and cleared and refilled by submit with
     * the items whose count is nonzero.
     */
    var goodList =  GoodList()
    /**
     * 提交
     */
    private fun submit() {
        // typeCount comes from the last updateCount run, so it reflects every count change made
        // through the list or the popup.
        if (typeCount == 0) {
            XToast.normal("请至少采购一样商品")
            return
        }
        goodList.goods.clear()
        for (datum in datas) {
            if (datum.count != 0) {
                // A selected item with price 0.0 stops the submit with a toast before anything is
                // posted.
                if (datum.price == 0.0) {
                    XToast.normal("请填写全部报价")
                    return
                }
                goodList.goods.add(datum)
            }
        }
        // Subscribers get the selection as a GoodList; the fragment then closes with backTo.
        EventBus.getDefault().post(goodList)
        backTo()
    }

    override fun onFinish() {
        super.onFinish()
        // Pairs with the registration in onStart, so this fragment stops receiving GoodList events
        // once it finishes.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The check avoids registering twice when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Because the subscription is sticky, the last posted GoodList is delivered as soon as the
     * fragment registers, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(items: GoodList) {
        // The list object from the event is taken over directly, not copied item by item.
        goodList.goods = items.goods
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       // The layout is set in onCreate, before initView looks up its views.
       setContentView(R.layout.fragment_oa_buyer_add)
    }
}
