/*
 * Shows a paged list of supplier clients, filtered by an optional type, an optional level and a
 * name search. initView binds the PageRefreshLayout to the adapter, and each load it requests runs
 * initData. initData posts the filters, paging and sort to /crm/listClient, then replaces or
 * extends datas, the list behind the adapter. The type and level pickers fetch their options once,
 * store the chosen index and trigger a refresh. showDialog is shared state that decides whether
 * the request shows its default dialog; the layout's load callback clears it, while searches and
 * picker choices set it.
 */
package oa.fragment.customer

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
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
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.REditText

import oa.R
import oa.bean.FollowClient

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

class OaSupplierMainFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_suppliers_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        val title = requireView().findViewById<TextView>(R.id.title_text)
        title.text = "供应商"
        // The layout's loadData callback is the single route from paging or pull-to-refresh into
        // initData.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter,
            LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
                override fun loadData() {
                    // Loads that arrive through this callback run with the default dialog turned
                    // off.
                    showDialog = false
                    initData()
                }
            })
        requireView().findViewById<TextView>(R.id.select_level).setOnClickListener { showSelectLevel() }
        requireView().findViewById<TextView>(R.id.select_type).setOnClickListener { showSelectType() }
        val inputMethodManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only ACTION_DOWN of Enter is handled, so one key press starts one search, not a second
        // one on key up. Returning false lets the key still reach the field's own handling.
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                if (inputMethodManager.isActive) {
                    inputMethodManager.hideSoftInputFromWindow(requireView().findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                }
                showDialog = true
                // Reloads from the layout, so the query picks up the current text and both filter
                // indexes.
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
            false
        }
    }

    /**
     * Backing list handed to the adapter; initData's success callback is the only code here that
     * changes it.
     */
    val datas = ArrayList<FollowClient>()
    var showDialog = true

    /**
     * Builds one request from the current filter state and page, and is called for every page
     * load.
     */
    override fun initData() {
        val queryParam = Ason()
        queryParam.put("tenantId", User.get().tenant.tenantId)
        queryParam.put("userId", User.get().tenant.memberId)
        queryParam.put("isSupplier", true)
        // Index 0 in both option lists is the placeholder entry, so 0 sends no filter. Picking the
        // third dialog entry gives index 2, which is the second type returned by the server.
        if (typeIndex != 0) {
            queryParam.put("typeId", typeData[typeIndex].paramId)
            queryParam.put("typeName", typeData[typeIndex].paramname)
        }
        if (levelIndex != 0) {
            queryParam.put("levelTypeId", levelData[levelIndex].paramId)
            queryParam.put("levelTypeName", levelData[levelIndex].paramname)
        }
        // A blank search box sends no clientName at all, rather than an empty name.
        if (requireView().findViewById<REditText>(R.id.search_text).getText().toString() != "") {
            queryParam.put("clientName", requireView().findViewById<REditText>(R.id.search_text).getText().toString())
        }
        val paging = Ason()
        paging.put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).getPageIndex())
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).getPageSize())
        // Results come back newest first by add_time.
        val sort = AsonArray<Ason>()
        sort.add(Ason().put("sortField", "add_time").put("sortOrder", "desc"))
        Https.getInstance(mActivity).setDefaultDialog(showDialog)
            .setParams("queryParam", queryParam.toString())
            .setParams("sort", sort.toString())
            .setParams("paging", paging.toString())
            .executeData("/crm/listClient", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Page 1 means a fresh query, so old rows are dropped; later pages append. For
                    // example, two pages of 20 rows leave 40 items in datas.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).getPageIndex() == 1) {
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), FollowClient::class.java))
                    // The server's total is passed on so the layout can judge whether more pages
                    // remain.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    // The layout is told the load failed and the error text is shown as a toast.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }

    /**
     * Selected position in typeData, starting at the placeholder, so no type filter applies at
     * first.
     */
    var typeIndex = 0
    fun showSelectType() {
        // An empty list means the options have not been loaded yet. If that request fails, the
        // list stays empty and the next tap tries again.
        if (typeData.size == 0) {
            val queryParam = Ason()
            queryParam.put("tenantId", User.get().tenant.tenantId)
            Https.getInstance(mActivity).setParams("queryParam", queryParam.toString())
                .executeData("/crm/listClientTypeNoTree", object : OnOkGo<JSONArray>() {
                    override fun onSuccess(result: JSONArray) {
                        val param = Param()
                        // Placeholder added first, so it sits at index 0 and stands for no type
                        // filter.
                        param.paramname = "供应商分类"
                        typeData.add(param)
                        // The raw JSONArray is re-parsed as an AsonArray so that typeName and id
                        // can be read from each entry.
                        for (ason: Ason in AsonArray<Ason>(result.toString())) {
                            val paramSon = Param()
                            paramSon.paramname = ason.getString("typeName")
                            paramSon.paramId = ason.getInt("id")
                            typeData.add(paramSon)
                        }
                        SelectDialogHelper.showCustomSelect(mActivity, typeData, "供应商分类", object : SelectDialogHelper.ObjectBack {
                            override fun onBack(msg: String, index: Int) {
                                // The index counts the placeholder, which is why initData skips
                                // filtering at 0.
                                typeIndex = index
                                requireView().findViewById<TextView>(R.id.select_type).text = msg
                                showDialog = true
                                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                            }
                        })
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                });
        } else {
            SelectDialogHelper.showCustomSelect(mActivity, typeData, "供应商分类", object : SelectDialogHelper.ObjectBack {
                override fun onBack(msg: String, index: Int) {
                    typeIndex = index
                    requireView().findViewById<TextView>(R.id.select_type).text = msg
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }
    }

    /**
     * Selected position in levelData; 0 is the placeholder, so no level filter is sent.
     */
    var levelIndex = 0
    private fun showSelectLevel() {
        // Same lazy load-once pattern as the type picker, but here the options come back as paged
        // rows.
        if (levelData.size == 0) {
            val queryParam = Ason()
            queryParam.put("tenantId", User.get().tenant.tenantId)
            queryParam.put("infoTypeId", 5)
            val paging = Ason()
            // A single page of up to 1000 entries, so any options past that count never reach the
            // list.
            paging.put("pageIndex", 1).put("pageSize", 1000)
            Https.getInstance(mActivity).setParams("paging", paging.toString())
                .setParams("queryParam", queryParam.toString())
                .executeData("/crm/listClientAttribute", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        val param = Param()
                        param.paramname = "供应商级别"
                        // Placeholder at index 0 for no level filter, like the type list.
                        levelData.add(param)
                        for (ason: Ason in result.getJsonArray("rows")) {
                            val paramSon = Param()
                            paramSon.paramname = ason.getString("infoName")
                            paramSon.paramId = ason.getInt("id")
                            levelData.add(paramSon)
                        }
                        SelectDialogHelper.showCustomSelect(mActivity, levelData, "供应商级别", object : SelectDialogHelper.ObjectBack {
                            override fun onBack(msg: String, index: Int) {
                                levelIndex = index
                                requireView().findViewById<TextView>(R.id.select_level).text = msg
                                showDialog = true
                                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                            }
                        })
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                });
        } else {
            SelectDialogHelper.showCustomSelect(mActivity, levelData, "供应商级别", object : SelectDialogHelper.ObjectBack {
                override fun onBack(msg: String, index: Int) {
                    levelIndex = index
                    requireView().findViewById<TextView>(R.id.select_level).text = msg
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }
    }

    /**
     * Cached picker options, filled only by the first successful fetch of each list. Each list
     * starts with its placeholder entry.
     */
    val typeData = ArrayList<Param>()
    val levelData = ArrayList<Param>()

    /**
     * Created lazily on first use in initView, when datas already exists. The adapter keeps a
     * reference to that same list, so rows appended in initData show up in it.
     */
    val adapter by lazy {
        object : BaseQuickAdapter<FollowClient, BaseViewHolder>(R.layout.layout_oa_suppliers_main, datas) {
            override fun convert(helper: BaseViewHolder, item: FollowClient) {
                // Swiping is turned off for every row, so the swipe container behaves like a plain
                // row.
                helper.getView<SwipeMenuLayout>(R.id.swipeLayout).setSwipeEnable(false)
                helper.getView<View>(R.id.content).setOnClickListener {
                    // Posted as a sticky event, so the tapped client stays available to a
                    // subscriber that registers after the post.
                    EventBus.getDefault().postSticky(item)
                    this@OaSupplierMainFragment.toggleTo(OaCustomerDetailFragment::class.java)
                }
                // Binds the client's name, status, contact person and phone into the row's text
                // views.
                helper.setText(R.id.title, item.clientName)
                helper.setText(R.id.status, item.statusName)
                helper.setText(R.id.name, item.contactPerson)
                helper.setText(R.id.phone, item.phone)
            }
        }
    }

}
