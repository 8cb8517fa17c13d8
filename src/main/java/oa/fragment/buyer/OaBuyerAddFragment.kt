/*
 * A purchase-request screen that pages a goods list from the server, filtered by search text and
 * an optional goods type. The user sets a quantity per item through a dialog or the bottom popup,
 * and running totals are kept. Submitting first looks up a workflow deployment by name, then posts
 * the chosen items together with the workflow start parameters. The `datas` list is shared by the
 * adapter, the popup and updateCount, so each quantity change is followed by notifyDataSetChanged
 * and updateCount. typeCount, written only by updateCount, gates submission in getDeployId.
 */
package oa.fragment.buyer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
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
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.lxj.xpopup.XPopup
import com.ruffian.library.widget.REditText
import com.zhl.cbdialog.CBDialogBuilder

import oa.R
import oa.bean.Goods

class OaBuyerAddFragment : BaseFragment()
{
    /**
     * amount, numCount and typeCount are recomputed from scratch in updateCount and are only
     * current after that call. For example, counts 2 at price 5.0 and 3 at price 1.5 give numCount
     * 5, typeCount 2 and amount 14.5.
     */
    var amount = 0.0
    var numCount = 0
    private var typeCount = 0
    val typeDatas = ArrayList<Param>()
    /**
     * -1 means no type filter; any other value is an index into typeDatas, which initData turns
     * into goodTypeId.
     */
    var typeIndex = -1
    /**
     * Passed to setDefaultDialog for the list and type requests: loadData clears it, while Enter
     * in the search box and a type pick set it.
     */
    var showDialog = true

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_buyer_add)
    }

    /**
     * Lazy and reused, so the callback attached in initView stays on the same popup instance that
     * the bottom bar shows.
     */
    private val oaBuyerPopupLayout by lazy {
        OaBuyerPopupLayout(mActivity)
    }

    override fun initView()
    {
        view!!.findViewById<LinearLayout>(R.id.title_back)
                .setOnClickListener { backTo() }

        view!!.findViewById<TextView>(R.id.title_text).text = "采购申请"
        view!!.findViewById<TextView>(R.id.select_type)
                .setOnClickListener { showSelectType() }
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout)
                .init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt
                {
                    // Loads started by the refresh layout itself run initData with the progress
                    // dialog turned off.
                    override fun loadData()
                    {
                        showDialog = false
                        initData()
                    }
                })
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout)
                .setItemAnimator(null)


        view!!.findViewById<LinearLayout>(R.id.buyer_main_bottom)
                .setOnClickListener {
                    // The popup receives the same list object, so its edits change these Goods
                    // directly; onItemNotify then refreshes the adapter and the totals.
                    oaBuyerPopupLayout.setItem(datas)
                    XPopup.Builder(context)
                            .atView(view!!.findViewById<LinearLayout>(R.id.buyer_main_bottom))
                            .customAnimator(OaBuyerPopupAnimator())
                            .asCustom(oaBuyerPopupLayout)
                            .show()
                }

        oaBuyerPopupLayout.setOnCallBack(object : OaBuyerPopupLayout.CallBack
        {
            override fun onItemNotify()
            {
                adapter.notifyDataSetChanged()
                updateCount()
            }
        })
        view!!.findViewById<TextView>(R.id.buyer_main_submit)!!
            .setOnClickListener { getDeployId("采购申请") }

        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        view!!.findViewById<REditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                // Enter fires for both key down and key up, so acting only on ACTION_DOWN keeps
                // one press from reloading twice; returning false leaves the event to default
                // handling.
                if (event.action == KeyEvent.ACTION_DOWN)
                {
                    if (inputManager.isActive)
                    {
                        inputManager.hideSoftInputFromWindow(view!!.findViewById<REditText>(R.id
                                .search_text)
                                .applicationWindowToken, 0)
                    }
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            false
        }

    }

    private fun showSelectType()
    {
        // While typeDatas is empty, a tap only sends the type request, handled by
        // OaBuyerAddFragmentShowSelectTypeClosure, and returns; the picker opens only once
        // typeDatas has entries.
        if (typeDatas.size == 0)
        {
            Https.getInstance(mActivity).setDefaultDialog(showDialog)
                    .setParams("tenantId", User.get().tenant.tenantId)
                    .executeData("/eims/eimsGood_6", OaBuyerAddFragmentShowSelectTypeClosure(this))
            return
        }

        SelectDialogHelper.showCustomSelect(mActivity, typeDatas, "商品类型", object : SelectDialogHelper.ObjectBack
        {
            override fun onBack(s: String, position: Int)
            {
                view!!.findViewById<TextView>(R.id.select_type).text = s
                // position indexes typeDatas and is read back by initData as the type filter on
                // the refreshed load.
                typeIndex = position
                showDialog = true
                view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }

    internal fun updateCount()
    {
        typeCount = 0
        amount = 0.0
        numCount = 0
        datas.forEach {
            // Items with count 0 are skipped, so typeCount counts distinct goods that have a
            // nonzero quantity.
            if (it.count != 0)
            {
                numCount += it.count
                typeCount++
                amount += it.count * it.offerPrice
            }

        }
        view!!.findViewById<TextView>(R.id.buyer_main_type_count).text = "种类：$typeCount"
        view!!.findViewById<TextView>(R.id.buyer_main_num_count).text = "数量：$numCount"
        view!!.findViewById<TextView>(R.id.buyer_main_amount).text = "总金额：$amount"
    }

    internal val datas = ArrayList<Goods>()
    /**
     * The adapter is built lazily from a closure that is given this fragment.
     */
    private val adapter by lazy(OaBuyerAddFragmentAdapterClosure2(this))
    private val numEditHelper by lazy {
        XViewHelper(mActivity, R.layout.dialog_oa_num_edit)
    }

    override fun initData()
    {
        // The query always carries tenantId; goodName is added only for non-empty search text and
        // goodTypeId only when a type is picked. Rows are sorted by good_name ascending, and the
        // page index and size come from the refresh layout.
        val ason = Ason()
                .put("tenantId", User.get().tenant.tenantId)
        if (view!!.findViewById<REditText>(R.id.search_text).text.toString() != "")
        {
            ason.put("goodName", view!!.findViewById<REditText>(R.id.search_text).text.toString())
        }

        if (typeIndex != -1)
        {
            ason.put("goodTypeId", typeDatas[typeIndex].paramId)
        }
        val sort = AsonArray<Ason>()
                .add(Ason()
                        .put("sortField", "good_name")
                        .put("sortOrder", "asc")
                )
        val paging = Ason()
                .put("pageIndex", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)


        Https.getInstance(mActivity)
                .setDefaultDialog(showDialog)
                .setParams("queryParam", ason.toString())
                .setParams("paging", paging.toString())
                .setParams("sort", sort.toString())
                .executeData("/eims/eimsGood_1", object : OnOkGo<Ason>()
                {
                    override fun onSuccess(ason: Ason)
                    {
                        // Page 1 replaces the list, and updateCount then zeroes the totals,
                        // because quantities set on the old items are lost with them. Later pages
                        // append to the list.
                        if (view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1)
                        {
                            datas.clear()
                            updateCount()
                        }

                        // The server total is passed to the layout together with the appended
                        // rows.
                        datas.addAll(Ason.deserializeList(ason.getJsonArray("rows"), Goods::class.java))
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).success(ason.getInt("total"))

                    }

                    override fun onError(msg: String)
                    {
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(msg)

                    }
                })
    }

    /**
     * Looks up the workflow deployment with the given name and collects its
     * parameter names before submitting the purchase request.
     */
    private fun getDeployId(name: String)
    {

        // Relies on the typeCount from the last updateCount; with no item above zero, nothing is
        // sent.
        if (typeCount == 0)
        {
            XToast.normal("请至少采购一样商品")
            return
        }

        val ason = Ason()
                .put("tenantId", User.get().tenant.tenantId)
                .put("name", name)


        // Both failure branches below call Https.disShow() themselves. The success branch goes on
        // to submit, whose request is sent with setDefaultDialog(false).
        Https.getInstance(mActivity)
                .setDefaultDialog(true)
                .setDisDialog(false)
                .setParams("deployParamVo", ason.toString())
                .executeData("/act/getDeploymentByName", object : OnOkGo<Ason>()
                {
                    override fun onSuccess(ason: Ason)
                    {
                        // A missing id defaults to "", which is handled as no deployment with that
                        // name.
                        var deployId = ason.get("id", "")

                        if (deployId == "")
                        {
                            Https.disShow()
                            XToast.normal("未找到名称为【$name】的流程")
                        }
                        else
                        {
                            val actDeployParams = ason.getJsonArray("actDeployParams")
                            // Only the parameter names are kept, each with an empty value; submit
                            // fills in the ones it knows.
                            val map = HashMap<String, String>()
                            for (ason2 in actDeployParams)
                            {
                                map[ason2.get("paramName", "")] = ""
                            }
                            submit(deployId, map)
                        }
                    }

                    override fun onError(msg: String)
                    {
                        Https.disShow()
                        XToast.normal(msg)
                    }
                })
    }

    fun submit(deployId: String, map: HashMap<String, String>)
    {
        // The payload holds an offerApply header and a list of {goodId, applyQty}, one per good
        // with a nonzero count.
        val ason = Ason()

        val keyValue = AsonArray<Ason>()

        val list = AsonArray<Ason>()
        datas.forEach {
            if (it.count != 0)
            {
                list.add(Ason().put("goodId", it.id)
                        .put("applyQty", it.count))
            }
        }
        ason.put("offerApply", Ason()
                .put("tenantId", User.get().tenant.tenantId)
                .put("applyDeptName", User.get().tenant.deptName)
                .put("applyDeptId", User.get().tenant.deptId)
                .put("applyPersonId", User.get().tenant.memberId)
                .put("applyPersonName", User.get().tenant.memberName)
                .put("memo", "APP申请")
                .put("applyDeadline", XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
        )
        ason.put("list", list)


        val keys = map.keys
        val actStart = Ason()
                .put("deployId", deployId)
                .put("username", User.get().tenant.memberName)
                .put("userId", User.get().tenant.memberId)
                .put("tenantId", User.get().tenant.tenantId)
        // Each deployment parameter name is matched against four known keys. Any key that stays ""
        // is dropped, whether unknown or a known field that is empty. For example, keys {memo,
        // amount, other} with amount 14.5 give two entries: memo = APP申请 and amount =
        // XUtils.doubleToString(14.5).
        for (key in keys)
        {
            var value = ""
            when (key)
            {
                "applyDeptName" ->
                {
                    value = User.get().tenant.deptName
                }
                "applyPersonName" ->
                {
                    value = User.get().tenant.memberName
                }
                "memo" ->
                {
                    value = "APP申请"
                }

                "amount" ->
                {
                    value = XUtils.doubleToString(amount)
                }
            }
            if (value != "")
            {
                keyValue.add(Ason().put("paramName", key).put("paramValue", value))
            }
        }
        actStart.put("paramList", keyValue)
        Https.getInstance(mActivity)
                .setParams("offerApply", ason.toString())
                .setParams("actStart", actStart.toString())
                .setDefaultDialog(false)
                .executeData("/eims/eimsOfferApply_2", OaBuyerAddFragmentSubmitClosure(this))
    }

    fun showNumEditDialog(item: Goods)
    {

        // The layout is inflated once and reused, so the same EditText returns each time; its text
        // is reset to the item's current count before showing.
        val editText = numEditHelper.getView<EditText>(R.id.editText)

        editText.setText(XUtils.convertToStr(item.count))

        XDialog.getInstance(mActivity)
                .setView(numEditHelper.convertView)
                .setCancelBtn("取消")
                .setConfirmBtn("确定")
                .setTitle("商品数量")
                .setBtnClickDismiss(true)
                .setOutSideClickDismiss(false)
                .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener
                {
                    override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int)
                    {
                        when (which)
                        {
                            // Only which == 0 applies the input; any other button value leaves the
                            // item unchanged.
                            0 ->
                            {
                                // The text is parsed with XUtils.convertToInt, then the adapter
                                // and totals are refreshed the same way as the popup path.
                                item.count = XUtils.convertToInt(editText.text.toString())
                                adapter.notifyDataSetChanged()
                                updateCount()
                            }
                        }
                    }
                })
                .show()
    }

}
