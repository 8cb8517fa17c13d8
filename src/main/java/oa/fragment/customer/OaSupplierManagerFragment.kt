/*
 * Shows a paged list of supplier clients that can be filtered by level, type and name, and lets
 * the user open, add or delete one. PageRefreshLayout asks for each page through loadData.
 * initData builds the query from levelIndex, typeIndex and the search text and posts it to
 * /crm/listClient. A filter pick, Enter in the search field or a successful delete calls refresh
 * again. The level and type option lists are fetched on the first tap and kept in levelData and
 * typeData after that.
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
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.REditText

import oa.R
import oa.bean.FollowClient

import org.greenrobot.eventbus.EventBus

class OaSupplierManagerFragment : BaseFragment() {

    /**
     * Index of the pick in levelData or typeData. At 0, initData sends no filter for that field.
     */
    var levelIndex = 0
    var typeIndex = 0
    /**
     * Passed to setDefaultDialog in initData. loadData clears it so page loads run without the
     * loading dialog, and each user-triggered refresh sets it back to true first.
     */
    var showDialog = true

    /**
     * Backing list shared with the adapter. initData clears it when page 1 arrives and appends
     * each later page.
     */
    val datas = ArrayList<FollowClient>()

    val adapter: BaseQuickAdapter<FollowClient, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<FollowClient, BaseViewHolder>(R.layout.layout_oa_suppliers_main, datas) {
            override fun convert(helper: BaseViewHolder, item: FollowClient) {

                val swipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                swipeLayout.setSwipeEnable(true)

                helper.getView<View>(R.id.content).setOnClickListener {
                    // A sticky event stays with EventBus after it is posted, so the detail
                    // fragment can still read this item once it has been created.
                    EventBus.getDefault().postSticky(item)
                    toggleTo(OaCustomerDetailFragment::class.java)
                }

                helper.getView<View>(R.id.del).setOnClickListener {
                    // The swipe menu is closed first so the row is not left open behind the
                    // confirm dialog.
                    swipeLayout.quickClose()

                    XDialog.getInstance(mActivity).setWarm("确定删除该供应商？").setOnBtnClick { _, _, i ->
                        if (i == 0) {
                            del(item)
                        }
                    }.show()
                }

                helper.setText(R.id.title, item.clientName)
                helper.setText(R.id.status, item.statusName)
                helper.setText(R.id.name, item.contactPerson)
                helper.setText(R.id.phone, item.phone)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_suppliers_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "供应商管理"

        requireView().findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.title_func).setOnClickListener { toggleTo(OaCustomerAddFragment::class.java) }

        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                // Page loads started by the layout itself skip the loading dialog.
                showDialog = false
                initData()
            }
        })

        requireView().findViewById<TextView>(R.id.select_level).setOnClickListener { showSelectLevel() }
        requireView().findViewById<TextView>(R.id.select_type).setOnClickListener { showSelectType() }

        // Enter in the search field hides the keyboard and reloads the list
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener { _, code, event ->
            if (code == KeyEvent.KEYCODE_ENTER) {
                // Enter sends both a down and an up event, so acting on ACTION_DOWN only gives one
                // refresh per press.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(requireView().findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                    }
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            // Returning false leaves the key event unconsumed, so the field's own Enter handling
            // still runs.
            false
        }
    }

    /**
     * Sends a single id inside an array, so an item with id 42 goes as clientIds "[42]" with
     * doDelete true. On success it shows the server's message and reloads with the dialog. On
     * error it only shows the message and leaves the list as it is.
     */
    fun del(item: FollowClient) {
        val clientVo = Ason()
        clientVo.put("doDelete", true)
        val clientIds = AsonArray<Int>()
        clientIds.add(item.id)

        Https.getInstance(mActivity).setParams("clientVo", clientVo.toString()).setParams("clientIds", clientIds.toString()).executeData("/crm/removeClients", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                XToast.normal(result)
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }

    /**
     * The member id is sent as both userId and addPersonId, and isSupplier is always true. Rows
     * come newest first by add_time.
     */
    override fun initData() {
        val queryParam = Ason()
        queryParam.put("tenantId", User.get().tenant.tenantId)
        queryParam.put("userId", User.get().tenant.memberId)
        queryParam.put("isSupplier", true)
        queryParam.put("addPersonId", User.get().tenant.memberId)

        // Index 0 adds no type filter. Only a real pick adds both the id and the name.
        if (typeIndex != 0) {
            queryParam.put("typeId", typeData[typeIndex].paramId)
            queryParam.put("typeName", typeData[typeIndex].paramname)
        }

        if (levelIndex != 0) {
            queryParam.put("levelTypeId", levelData[levelIndex].paramId)
            queryParam.put("levelTypeName", levelData[levelIndex].paramname)
        }

        // An empty search box sends no clientName, which lists all suppliers.
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            queryParam.put("clientName", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        }

        val paging = Ason().put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex).put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        val sort = AsonArray<Ason>()
        sort.add(Ason().put("sortField", "add_time").put("sortOrder", "desc"))

        Https.getInstance(mActivity).setDefaultDialog(showDialog).setParams("queryParam", queryParam.toString()).setParams("sort", sort.toString()).setParams("paging", paging.toString()).executeData("/crm/listClient", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                // Page 1 replaces the old rows; any later page is appended after them.
                if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                    datas.clear()
                }

                datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), FollowClient::class.java)!!)
                // Hands the server's total row count to the layout along with the new rows.
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
            }

            override fun onError(error: String) {
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                XToast.normal(error)
            }
        })
    }

    /**
     * Filled on the first tap and reused on later taps.
     */
    val typeData = ArrayList<Param>()
    fun showSelectType() {
        if (typeData.size == 0) {
            val queryParam = Ason()
            queryParam.put("tenantId", User.get().tenant.tenantId)
            // While the list is empty, each tap sends this request again, with a callback object
            // that receives this fragment.
            Https.getInstance(mActivity).setParams("queryParam", queryParam.toString()).executeData("/crm/listClientTypeNoTree", OaSupplierManagerFragmentShowSelectTypeClosure(this))
        } else {
            SelectDialogHelper.showCustomSelect(mActivity, typeData, "供应商分类", object : SelectDialogHelper.ObjectBack {
                override fun onBack(s: String?, i: Int) {
                    typeIndex = i
                    requireView().findViewById<TextView>(R.id.select_type).text = s
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }
    }

    /**
     * Entry 0 is a placeholder heading with no paramId. Real levels start at index 1.
     */
    val levelData = ArrayList<Param>()
    private fun showSelectLevel() {
        if (levelData.size == 0) {
            val queryParam = Ason().put("tenantId", User.get().tenant.tenantId).put("infoTypeId", 5)
            // Asks for up to 1000 levels in a single page, so one request gets the whole list.
            val paging = Ason().put("pageIndex", 1).put("pageSize", 1000)
            Https.getInstance(mActivity).setParams("paging", paging.toString()).setParams("queryParam", queryParam.toString()).executeData("/crm/listClientAttribute", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The placeholder keeps the list positions lined up with levelIndex, so
                    // picking the heading gives 0, which initData treats as no level filter.
                    val index = Param()
                    index.paramname = "供应商级别"
                    levelData.add(index)

                    for (suqAsonObject in result.getJsonArray<Ason>("rows")) {
                        val param = Param()
                        param.paramname = suqAsonObject.getString("infoName")
                        param.paramId = suqAsonObject.getInt("id")
                        levelData.add(param)
                    }

                    // The picker opens as soon as the first load finishes, so one tap both fetches
                    // the levels and shows them.
                    SelectDialogHelper.showCustomSelect(mActivity, levelData, "供应商级别", object : SelectDialogHelper.ObjectBack {
                        override fun onBack(s: String?, i: Int) {
                            levelIndex = i
                            requireView().findViewById<TextView>(R.id.select_level).text = s
                            showDialog = true
                            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                        }
                    })
                }

                override fun onError(error: String) {
                    // levelData stays empty here, so the next tap tries the request again.
                    XToast.normal(error)
                }
            })
        } else {
            SelectDialogHelper.showCustomSelect(mActivity, levelData, "供应商级别", object : SelectDialogHelper.ObjectBack {
                override fun onBack(s: String?, i: Int) {
                    levelIndex = i
                    requireView().findViewById<TextView>(R.id.select_level).text = s
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }
    }
}
