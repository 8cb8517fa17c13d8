/*
 * Lets the user pick a customer, a supplier or either from a paged, searchable list, and hands the
 * choice back through EventBus. initView reads the mode from the activity, sets the title and
 * wires PageRefreshLayout, whose loadData calls initData. The search box's Enter key refreshes the
 * list with a loading dialog. initData builds query, paging and sort JSON, posts it to
 * /crm/listClient and fills datas, which backs the adapter. The showDialog flag is shared between
 * these paths and decides whether a request shows a dialog.
 */
package oa.fragment.follow

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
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
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R
import oa.bean.FollowClient
import oa.fragment.customer.OaCustomerAddFragment

import org.greenrobot.eventbus.EventBus

/*
   选择客户或供应商
*/
class OaFollowSubmitClientFragment : BaseFragment() {

    /**
     * Read from the activity in initView. 0 sends no type filter, 1 adds isClient=1 and 2 adds
     * isSupplier=1. Any other value leaves the title unset and sends no filter.
     */
    var oaFollowSubmitClient: Int = 0 //0全选 1选择客户 2选择供应商

    val datas = java.util.ArrayList<FollowClient>()
    /**
     * Rows show only clientName. The adapter draws datas, which initData replaces on page 1 and
     * extends on later pages.
     */
    val adapter: BaseQuickAdapter<FollowClient, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<FollowClient, BaseViewHolder>(R.layout.layout_oa_follow_submit_client, datas) {
            override fun convert(helper: BaseViewHolder, item: FollowClient) {
                helper.setText(R.id.text, item.clientName)
            }
        }
    }

    /**
     * Passed to setDefaultDialog on each request. loadData clears it so paging runs without a
     * dialog, and the Enter key sets it again before a refresh.
     */
    internal var showDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置主要控件
        setContentView(R.layout.fragment_oa_follow_submit_client)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        // Falls back to 0 when the key is absent; the cast assumes any stored value is an Int.
        oaFollowSubmitClient = mActivity.get("oaFollowSubmitClient", 0) as Int
        // 设置标题
        when (oaFollowSubmitClient) {
            0 -> {
                requireView().findViewById<TextView>(R.id.title_text).text = "选择客户或供应商"
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.title_text).text = "选择客户"
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.title_text).text = "选择供应商"
            }
        }
        requireView().findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.title_func).setOnClickListener {
            //新增客户
            toggleTo(OaCustomerAddFragment::class.java)
        }

        // 控件绑定
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity),
            object : PageRefreshLayout.Opt {
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })

        // The chosen row is flagged with backType 1 and posted on the default EventBus before the
        // fragment closes, so subscribers receive that same FollowClient object.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = datas[position]
            bean.backType = 1
            EventBus.getDefault().post(bean)
            backTo()
        }

        // 收回键盘
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only Enter on key-down hides the keyboard and refreshes the list; key-up and all other
        // keys do nothing here.
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(
                            requireView().findViewById<EditText>(R.id.search_text).applicationWindowToken,
                            0
                        )
                    }
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still applies its
            // own handling.
            false
        }
    }

    /**
     * 获取 数据
     */
    override fun initData() {
        val queryParamAson = Ason()
        queryParamAson.put("tenantId", User.get().tenant.tenantId)
        queryParamAson.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
        // An empty search box omits clientName, so the query is not narrowed by name.
        if (requireView().findViewById<EditText>(R.id.search_text).text.toString() != "") {
            queryParamAson.put("clientName", requireView().findViewById<EditText>(R.id.search_text).text.toString())
        }

        when (oaFollowSubmitClient) {
            1 -> {
                queryParamAson.put("isClient", 1)
            }
            2 -> {
                queryParamAson.put("isSupplier", 1)
            }
        }

        val pagingAson = Ason()
        // Page index and size are read from PageRefreshLayout at call time, so the request asks
        // for whatever page the layout is currently on.
        pagingAson.put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        // A single sort rule is sent: newest add_time first.
        val sortParamAson = AsonArray<Any>()
        sortParamAson.add(
            *arrayOf(
                Ason()
                    .put("sortField", "add_time").put("sortOrder", "desc")
            )
        )
        // Query, sort and paging go as JSON strings in three separate parameters, and the reply
        // arrives already parsed as Ason.
        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", queryParamAson.toString())
            .setParams("sort", sortParamAson.toString())
            .setParams("paging", pagingAson.toString())
            .executeData("/crm/listClient", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Page 1 replaces the list, so a search or refresh drops old rows. For
                    // example, a reply for page 2 is appended after the rows from page 1.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) datas.clear()
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), FollowClient::class.java))
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                // The layout is told the load failed, then the error text is toasted.
                override fun onError(error: String) {
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }
}
