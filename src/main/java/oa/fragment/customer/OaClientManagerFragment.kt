/*
 * Shows a paged, searchable list of CRM clients, filtered by six attribute pickers, and can delete
 * a client. The PageRefreshLayout set up in initView calls loadData, which runs initData. initData
 * builds queryParam from the six selected indexes and the search text, reads paging from the
 * layout and posts /crm/listClient. On the first tap, each picker loads its option list from the
 * server; after that it opens a selection dialog, stores the chosen position and refreshes the
 * list. showDialog is shared state that initData reads to decide whether the request shows a
 * default dialog.
 */
package oa.fragment.customer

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
import com.ruffian.library.widget.REditText

import oa.R
import oa.bean.FollowClient

class OaClientManagerFragment : BaseFragment() {
    /**
     * Rows collected across pages; initData clears it when the layout is on page 1 and appends
     * otherwise.
     */
    val datas = ArrayList<FollowClient>()
    /**
     * Read by initData and passed to setDefaultDialog; user-driven refreshes set it true, while
     * layout-driven loads set it false.
     */
    var showDialog = true
    /**
     * Positions into the matching *Data lists; position 0 sends no filter for that attribute, so
     * whatever entry sits at index 0 acts as "any".
     */
    var typeIndex = 0
    var busiIndex = 0
    var levelIndex = 0
    var phaseIndex = 0
    var industryIndex = 0
    var sourceIndex = 0
    /**
     * Built lazily by an initializer object that receives this fragment; its first access is the
     * pageRefreshLayout.init call in initView.
     */
    val adapter: BaseQuickAdapter<FollowClient, BaseViewHolder> by lazy(OaClientManagerFragmentAdapterClosure2(this))
    /**
     * Option lists for the pickers; while a list is empty, its showSelect method sends a request
     * for options instead of opening a dialog.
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
        val v = requireView()
        // backTo and toggleTo come from BaseFragment; the title_func icon is made visible here and
        // opens the add-customer screen.
        v.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        val title = v.findViewById<TextView>(R.id.title_text)
        title.text = "客户管理"
        v.findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        v.findViewById<ImageView>(R.id.title_func).setOnClickListener {
            toggleTo(OaCustomerAddFragment::class.java)
        }

        val pageRefreshLayout = v.findViewById<PageRefreshLayout>(R.id.pageLayout)
        // Every page load the layout starts goes through loadData; setting showDialog to false
        // keeps these loads from asking Https for its default dialog.
        pageRefreshLayout.init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                showDialog = false
                initData()
            }
        })

        v.findViewById<TextView>(R.id.select_level).setOnClickListener {
            showSelectLevel()
        }
        v.findViewById<TextView>(R.id.select_busi).setOnClickListener {
            showSelectBusi()
        }
        v.findViewById<TextView>(R.id.select_type).setOnClickListener {
            showSelectType()
        }
        v.findViewById<TextView>(R.id.select_phase).setOnClickListener {
            showSelectPhase()
        }
        v.findViewById<TextView>(R.id.select_industry).setOnClickListener {
            showSelectIndustry()
        }
        v.findViewById<TextView>(R.id.select_source).setOnClickListener {
            showSelectSource()
        }
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Enter is handled only on ACTION_DOWN, so one key press starts one search rather than
        // two. Returning false leaves the key event unconsumed.
        v.findViewById<REditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Hides the keyboard when the input method is active, then refreshes with the
                    // dialog on, so initData picks up the new search_text.
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(requireView().findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                    }
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            false
        }
    }

    /**
     * Sends one id inside the clientIds JSON array, with clientVo carrying doDelete=true. On
     * success, the server's message is toasted and the list refreshes; on error, only the message
     * is shown and datas is left unchanged.
     */
    fun del(item: FollowClient) {
        val ason = Ason()
        ason.put("doDelete", true)
        val ids = AsonArray<Any>()
        ids.add(item.id)
        Https.getInstance(mActivity).setParams("clientVo", ason.toString())
                .setParams("clientIds", ids.toString()).executeData("/crm/removeClients", object : OnOkGo<String>() {
                    override fun onSuccess(data: String) {
                        XToast.normal(data)
                        showDialog = true
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Runs for every page load. A filter is added only when its index is not 0, and the name is
     * added only when the search box is not empty, so with nothing selected the query holds just
     * the four tenant and user fields.
     */
    override fun initData() {
        val ason = Ason()
        ason.put("tenantId", User.get().tenant.tenantId)
        // userId is sent as memberId converted to int, while addPersonId carries memberId
        // unchanged.
        ason.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
        ason.put("isClient", true)
        ason.put("addPersonId", User.get().tenant.memberId)
        if (typeIndex != 0) {
            // Sends both the id and the display name of the selected option; the same pattern
            // follows for each of the other five filters.
            ason.put("typeId", typeData[typeIndex].paramId)
            ason.put("typeName", typeData[typeIndex].paramname)
        }
        if (levelIndex != 0) {
            ason.put("levelTypeId", levelData[levelIndex].paramId)
            ason.put("levelTypeName", levelData[levelIndex].paramname)
        }
        if (busiIndex != 0) {
            ason.put("busiTypeId", busiData[busiIndex].paramId)
            ason.put("busiTypeName", busiData[busiIndex].paramname)
        }
        if (phaseIndex != 0) {
            ason.put("phaseId", phaseData[phaseIndex].paramId)
            ason.put("phaseName", phaseData[phaseIndex].paramname)
        }
        if (industryIndex != 0) {
            ason.put("industryId", industryData[industryIndex].paramId)
            ason.put("industryName", industryData[industryIndex].paramname)
        }
        if (sourceIndex != 0) {
            ason.put("sourceId", sourceData[sourceIndex].paramId)
            ason.put("sourceName", sourceData[sourceIndex].paramname)
        }
        // An empty search box adds no clientName, so the server receives no name condition.
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            ason.put("clientName", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        }

        val paging = Ason()
        // pageIndex and pageSize are read from the layout, so the layout decides which page this
        // request asks for.
        paging.put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex).put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        // A single sort rule on add_time descending puts the most recently added clients first.
        val sort = AsonArray<Any>()
        sort.add(Ason()
                .put("sortField", "add_time")
                .put("sortOrder", "desc"))

        Https.getInstance(mActivity).setDefaultDialog(showDialog).setParams("queryParam", ason.toString())
                .setParams("sort", sort.toString())
                .setParams("paging", paging.toString())
                .executeData("/crm/listClient", object : OnOkGo<Ason>() {
                    override fun onSuccess(data: Ason) {
                        // Page 1 replaces the list, and later pages append. For example, with
                        // pageSize 10, page 1 leaves 10 rows and page 2 brings datas to 20.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }
                        datas.addAll(Ason.deserializeList(data.getJsonArray("rows"), FollowClient::class.java))
                        // Passes the server's total to the layout along with the new rows.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(data.getInt("total"))
                    }

                    override fun onError(error: String) {
                        // Reports the failure to the layout before showing the error text.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                })
    }

    /**
     * With options loaded, the chosen position becomes typeIndex and the label shows its name
     * before a refresh with the dialog on. Without options, it requests /crm/listClientTypeNoTree
     * using only tenantId and no paging, and hands the response to a separate callback object.
     */
    fun showSelectType() {
        if (typeData.size != 0) {
            SelectDialogHelper.showCustomSelect(mActivity, typeData, "客户分类") { paramName, pos ->
                typeIndex = pos
                requireView().findViewById<TextView>(R.id.select_type).text = paramName
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        } else {
            val ason = Ason()
            ason.put("tenantId", User.get().tenant.tenantId)
            Https.getInstance(mActivity).setParams("queryParam", ason.toString())
                    .executeData("/crm/listClientTypeNoTree", OaClientManagerFragmentShowSelectTypeClosure(this))
        }
    }

    /**
     * Same flow as showSelectType, but options come from /crm/listClientAttribute with infoTypeId
     * 8, and the selection updates busiIndex and select_busi.
     */
    fun showSelectBusi() {
        if (busiData.size != 0) {
            SelectDialogHelper.showCustomSelect(mActivity, busiData, "客户类型") { paramName, pos ->
                busiIndex = pos
                requireView().findViewById<TextView>(R.id.select_busi).text = paramName
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        } else {
            val ason = Ason()
            ason.put("tenantId", User.get().tenant.tenantId)
            ason.put("infoTypeId", 8)

            val paging = Ason()
            // A single page of up to 1000 options is requested, so entries beyond the first 1000
            // are not fetched.
            paging.put("pageIndex", 1).put("pageSize", 1000)

            Https.getInstance(mActivity).setParams("paging", paging.toString()).setParams("queryParam", ason.toString()).executeData("/crm/listClientAttribute", OaClientManagerFragmentShowSelectBusiClosure(this))
        }
    }

    /**
     * Same flow as showSelectBusi with infoTypeId 5; the selection goes to levelIndex and
     * select_level.
     */
    fun showSelectLevel() {
        if (levelData.size != 0) {
            SelectDialogHelper.showCustomSelect(mActivity, levelData, "客户级别") { paramName, pos ->
                levelIndex = pos
                requireView().findViewById<TextView>(R.id.select_level).text = paramName
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        } else {
            val ason = Ason()
            ason.put("tenantId", User.get().tenant.tenantId)
            ason.put("infoTypeId", 5)

            val paging = Ason()
            paging.put("pageIndex", 1).put("pageSize", 1000)

            Https.getInstance(mActivity).setParams("paging", paging.toString()).setParams("queryParam", ason.toString()).executeData("/crm/listClientAttribute", OaClientManagerFragmentShowSelectLevelClosure(this))
        }
    }

    /**
     * Same flow as showSelectBusi with infoTypeId 6; the selection goes to phaseIndex and
     * select_phase.
     */
    fun showSelectPhase() {
        if (phaseData.size != 0) {
            SelectDialogHelper.showCustomSelect(mActivity, phaseData, "客户阶段") { paramName, pos ->
                phaseIndex = pos
                requireView().findViewById<TextView>(R.id.select_phase).text = paramName
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        } else {
            val ason = Ason()
            ason.put("tenantId", User.get().tenant.tenantId)
            ason.put("infoTypeId", 6)

            val paging = Ason()
            paging.put("pageIndex", 1).put("pageSize", 1000)

            Https.getInstance(mActivity).setParams("paging", paging.toString()).setParams("queryParam", ason.toString()).executeData("/crm/listClientAttribute", OaClientManagerFragmentShowSelectPhaseClosure(this))
        }
    }

    /**
     * Same flow as showSelectBusi with infoTypeId 7; the selection goes to industryIndex and
     * select_industry.
     */
    fun showSelectIndustry() {
        if (industryData.size != 0) {
            SelectDialogHelper.showCustomSelect(mActivity, industryData, "客户行业") { paramName, pos ->
                industryIndex = pos
                requireView().findViewById<TextView>(R.id.select_industry).text = paramName
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        } else {
            val ason = Ason()
            ason.put("tenantId", User.get().tenant.tenantId)
            ason.put("infoTypeId", 7)

            val paging = Ason()
            paging.put("pageIndex", 1).put("pageSize", 1000)

            Https.getInstance(mActivity).setParams("paging", paging.toString()).setParams("queryParam", ason.toString()).executeData("/crm/listClientAttribute", OaClientManagerFragmentShowSelectIndustryClosure(this))
        }
    }

    /**
     * Same flow as showSelectBusi with infoTypeId 1; the selection goes to sourceIndex and
     * select_source.
     */
    fun showSelectSource() {
        if (sourceData.size != 0) {
            SelectDialogHelper.showCustomSelect(mActivity, sourceData, "客户来源") { paramName, pos ->
                sourceIndex = pos
                requireView().findViewById<TextView>(R.id.select_source).text = paramName
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        } else {
            val ason = Ason()
            ason.put("tenantId", User.get().tenant.tenantId)
            ason.put("infoTypeId", 1)

            val paging = Ason()
            paging.put("pageIndex", 1).put("pageSize", 1000)

            Https.getInstance(mActivity).setParams("paging", paging.toString()).setParams("queryParam", ason.toString()).executeData("/crm/listClientAttribute", OaClientManagerFragmentShowSelectSourceClosure(this))
        }
    }
}
