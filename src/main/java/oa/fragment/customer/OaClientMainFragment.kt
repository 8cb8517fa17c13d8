/*
 * Shows a paged list of CRM clients that can be narrowed by six attribute filters and a name
 * search. A PageRefreshLayout drives paging and asks initData for each page. initData builds a
 * JSON query from the selected filter indices and the search text, and posts it to
 * /crm/listClient. Each filter button loads its option list from the server on first use, and
 * shows a selection dialog once that list is filled. Choosing an option or pressing Enter in the
 * search box stores the new state and calls refresh(), so every query is rebuilt from the fields
 * below.
 */
package oa.fragment.customer

import android.content.Context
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

import oa.R
import oa.bean.FollowClient

//客户
class OaClientMainFragment : BaseFragment() {
    /**
     * Created lazily by the delegate object on first access. It is handed to PageRefreshLayout in
     * initView, so it is in use from then on.
     */
    val adapter: BaseQuickAdapter<FollowClient, BaseViewHolder> by lazy(OaClientMainFragmentAdapterClosure2(this))
    /**
     * Each index points into the matching Param list below. A value of 0 is treated as "no filter"
     * by initData, so the first entry of a list is never sent as a filter value.
     */
    var typeIndex = 0 //客户分类
    var busiIndex = 0 //客户类型
    var levelIndex = 0 //客户级别
    var phaseIndex = 0 //客户阶段
    var industryIndex = 0 //客户行业
    var sourceIndex = 0 //客户来源
    /**
     * Passed to Https.setDefaultDialog for the client-list request. Searches and filter picks set
     * it to true; loadData callbacks from the refresh layout set it to false.
     */
    var showDialog = true
    /**
     * Accumulates every page loaded so far. It is cleared only when a page-1 response arrives.
     */
    val datas = ArrayList<FollowClient>()
    /**
     * Option lists for the filter dialogs. Each starts empty, and its emptiness decides whether
     * the matching showSelect method fetches the list or opens the dialog.
     */
    val typeData = ArrayList<Param>()
    val busiData = ArrayList<Param>()
    val levelData = ArrayList<Param>()
    val phaseData = ArrayList<Param>()
    val industryData = ArrayList<Param>()
    val sourceData = ArrayList<Param>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_customer_main)
    }

    override fun initView() {
        // view!! assumes initView runs after the fragment's view exists; every later findViewById
        // call in this class relies on the same thing.
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        view!!.findViewById<TextView>(R.id.title_text).text = "客户"
        // The Opt callback is the only way the refresh layout asks for data. Paging and
        // pull-to-refresh both end in initData with the layout's current pageIndex.
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt{
            override fun loadData() {
                showDialog = false
                initData()
            }
        })
        view!!.findViewById<TextView>(R.id.select_level).setOnClickListener {
            showSelectLevel()
        }
        view!!.findViewById<TextView>(R.id.select_busi).setOnClickListener {
            showSelectBusi()
        }
        view!!.findViewById<TextView>(R.id.select_type).setOnClickListener {
            showSelectType()
        }
        view!!.findViewById<TextView>(R.id.select_phase).setOnClickListener {
            showSelectPhase()
        }
        view!!.findViewById<TextView>(R.id.select_industry).setOnClickListener {
            showSelectIndustry()
        }
        view!!.findViewById<TextView>(R.id.select_source).setOnClickListener {
            showSelectSource()
        }
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Enter is handled only on ACTION_DOWN, so one key press starts one search and not two.
        view!!.findViewById<REditText>(R.id.search_text).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                if (inputManager.isActive)
                    // The soft keyboard is hidden only when the input method reports itself
                    // active.
                    inputManager.hideSoftInputFromWindow(view!!.findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                showDialog = true
                view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
            // Returning false leaves the key event unconsumed, so the EditText's own handling
            // still runs.
            false
        }
    }

    override fun initData() {
        // tenantId, userId and isClient are always sent. The filter keys are added only for
        // non-zero indices. For example, with levelIndex = 2 the query gains levelTypeId =
        // levelData[2].paramId and levelTypeName = levelData[2].paramname.
        val param = Ason().put("tenantId", User.get()!!.tenant.tenantId)
            .put("userId", XUtils.convertToInt(User.get()!!.tenant.memberId))
            .put("isClient", true)
        // Each filter sends both an id and a name taken from the same Param entry. A non-zero
        // index must therefore be inside its list's bounds, which holds when it came from that
        // list's dialog.
        if (typeIndex != 0){
            param.put("typeId", typeData[typeIndex].paramId)
                .put("typeName", typeData[typeIndex].paramname)
        }
        if (levelIndex != 0) {
            param.put("levelTypeId", levelData[levelIndex].paramId)
                .put("levelTypeName", levelData[levelIndex].paramname)
        }
        if (busiIndex != 0) {
            param.put("busiTypeId", busiData[busiIndex].paramId)
                .put("busiTypeName", busiData[busiIndex].paramname)
        }
        if (phaseIndex != 0) {
            param.put("phaseId", phaseData[phaseIndex].paramId)
                .put("phaseName", phaseData[phaseIndex].paramname)
        }
        if (industryIndex != 0) {
            param.put("industryId", industryData[industryIndex].paramId)
                .put("industryName", industryData[industryIndex].paramname)
        }
        if (sourceIndex != 0) {
            param.put("sourceId", sourceData[sourceIndex].paramId)
                .put("sourceName", sourceData[sourceIndex].paramname)
        }
        // Blank search text is left out entirely, not sent as an empty clientName.
        if (view!!.findViewById<REditText>(R.id.search_text).text.toString() != ""){
            param.put("clientName", view!!.findViewById<REditText>(R.id.search_text).text.toString())
        }

        val paging = Ason()
        // Page number and size are read from the refresh layout at call time, so the layout
        // decides which page is requested.
        paging.put("pageIndex", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        val sort = AsonArray<Any>()
        // Results are always ordered by add_time, newest first.
        sort.add(Ason().put("sortField", "add_time").put("sortOrder", "desc"))
        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", param.toString())
            .setParams("sort", sort.toString())
            .setParams("paging", paging.toString())
            .executeData("/crm/listClient", object : OnOkGo<Ason>(){
                override fun onSuccess(result: Ason) {
                    // Page 1 means a fresh query. Old rows are dropped so that results from
                    // earlier filters or searches do not mix with the new ones.
                    if (view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1){
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"),FollowClient::class.java))
                    // Reports the server's total row count to the refresh layout after the new
                    // rows are appended to datas.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    // On failure nothing in datas changes. The layout is told the load failed and
                    // the error text is shown as a toast.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }

            })


    }

    /**
     * When typeData is empty, the first tap only sends the request, and the response goes to the
     * callback object; no dialog is opened in that pass. When typeData has entries, the dialog
     * opens, and a pick stores the index, updates the button label and refreshes the list.
     */
    fun showSelectType(){
        if (typeData.size == 0){
            val param = Ason()
            param.put("tenantId", User.get()!!.tenant.tenantId)
            // This request uses /crm/listClientTypeNoTree with only tenantId. The other five
            // filters all call /crm/listClientAttribute.
            Https.getInstance(mActivity)
                .setParams("queryParam", param.toString())
                .executeData("/crm/listClientTypeNoTree", OaClientMainFragmentShowSelectTypeClosure(this))
        }else{
            SelectDialogHelper.showCustomSelect(mActivity, typeData, "客户分类", object : SelectDialogHelper.ObjectBack{
                override fun onBack(data: String?, index: Int) {
                    typeIndex = index
                    view!!.findViewById<TextView>(R.id.select_type).setText(data)
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }

            })
        }
    }

    /**
     * This follows the same fetch-or-show pattern as showSelectType. The attribute list is
     * requested with infoTypeId 8, as a single page of up to 1000 entries.
     */
    fun showSelectBusi(){
        if (busiData.size == 0){
            val param = Ason().put("tenantId", User.get()!!.tenant.tenantId).put("infoTypeId", 8)
            val paging = Ason().put("pageIndex", 1).put("pageSize", 1000)
            Https.getInstance(mActivity)
                .setParams("paging", paging.toString())
                .setParams("queryParam", param.toString())
                .executeData("/crm/listClientAttribute", OaClientMainFragmentShowSelectBusiClosure(this))
        }else{
            SelectDialogHelper.showCustomSelect(mActivity, busiData, "客户类型", object : SelectDialogHelper.ObjectBack{
                override fun onBack(data: String?, index: Int) {
                    // The index from the dialog is stored as it is. Choosing index 0 therefore
                    // clears the business-type filter on the next query.
                    busiIndex = index
                    view!!.findViewById<TextView>(R.id.select_busi).setText(data)
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }

            })
        }
    }

    /**
     * This follows the same fetch-or-show pattern, using infoTypeId 5 for the level list.
     */
    fun showSelectLevel(){
        if (levelData.size == 0){
            val param = Ason().put("tenantId", User.get()!!.tenant.tenantId).put("infoTypeId", 5)
            val paging = Ason().put("pageIndex", 1).put("pageSize", 1000)
            Https.getInstance(mActivity)
                .setParams("paging", paging.toString())
                .setParams("queryParam", param.toString())
                .executeData("/crm/listClientAttribute", OaClientMainFragmentShowSelectLevelClosure(this))
        }else{
            SelectDialogHelper.showCustomSelect(mActivity, levelData, "客户级别", object : SelectDialogHelper.ObjectBack{
                override fun onBack(data: String?, index: Int) {
                    // The stored index and the label text both come from the same dialog callback,
                    // so the button shows what the next query filters on.
                    levelIndex = index
                    view!!.findViewById<TextView>(R.id.select_level).setText(data)
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }

            })
        }
    }

    /**
     * This follows the same fetch-or-show pattern, using infoTypeId 6 for the phase list.
     */
    fun showSelectPhase(){
        if (phaseData.size == 0){
            val param = Ason().put("tenantId", User.get()!!.tenant.tenantId).put("infoTypeId", 6)
            val paging = Ason().put("pageIndex", 1).put("pageSize", 1000)
            Https.getInstance(mActivity)
                .setParams("paging", paging.toString())
                .setParams("queryParam", param.toString())
                .executeData("/crm/listClientAttribute", OaClientMainFragmentShowSelectPhaseClosure(this))
        }else{
            SelectDialogHelper.showCustomSelect(mActivity, phaseData, "客户阶段", object : SelectDialogHelper.ObjectBack{
                override fun onBack(data: String?, index: Int) {
                    phaseIndex = index
                    view!!.findViewById<TextView>(R.id.select_phase).setText(data)
                    showDialog = true
                    // refresh() rebuilds the query from every stored index, so earlier filter
                    // choices stay in effect alongside the new one.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }

            })
        }
    }

    /**
     * This follows the same fetch-or-show pattern, using infoTypeId 7 for the industry list.
     */
    fun showSelectIndustry(){
        if (industryData.size == 0){
            val param = Ason().put("tenantId", User.get()!!.tenant.tenantId).put("infoTypeId", 7)
            val paging = Ason().put("pageIndex", 1).put("pageSize", 1000)
            Https.getInstance(mActivity)
                .setParams("paging", paging.toString())
                .setParams("queryParam", param.toString())
                .executeData("/crm/listClientAttribute", OaClientMainFragmentShowSelectIndustryClosure(this))
        }else{
            SelectDialogHelper.showCustomSelect(mActivity, industryData, "客户行业", object : SelectDialogHelper.ObjectBack{
                override fun onBack(data: String?, index: Int) {
                    industryIndex = index
                    view!!.findViewById<TextView>(R.id.select_industry).setText(data)
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }

            })
        }
    }

    /**
     * This follows the same fetch-or-show pattern, using infoTypeId 1 for the source list.
     */
    fun showSelectSource(){
        if (sourceData.size == 0){
            val param = Ason().put("tenantId", User.get()!!.tenant.tenantId).put("infoTypeId", 1)
            val paging = Ason().put("pageIndex", 1).put("pageSize", 1000)
            Https.getInstance(mActivity)
                .setParams("paging", paging.toString())
                .setParams("queryParam", param.toString())
                .executeData("/crm/listClientAttribute", OaClientMainFragmentShowSelectSourceClosure(this))
        }else{
            SelectDialogHelper.showCustomSelect(mActivity, sourceData, "客户来源", object : SelectDialogHelper.ObjectBack{
                override fun onBack(data: String?, index: Int) {
                    // A non-zero sourceIndex makes initData add sourceId and sourceName from this
                    // list on every later page request, until another option is picked.
                    sourceIndex = index
                    view!!.findViewById<TextView>(R.id.select_source).setText(data)
                    showDialog = true
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }

            })
        }
    }


}
