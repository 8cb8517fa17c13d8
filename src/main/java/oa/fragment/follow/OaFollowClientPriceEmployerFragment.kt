/*
 * Lets the user pick a client of business type 最终业主 from a paged, searchable list and hands the
 * choice back over EventBus. PageRefreshLayout drives paging: its loadData callback calls
 * initData, which sends tenant, user, filter, sort and paging parameters to /crm/listClient and
 * adds the returned rows to datas, the adapter's list. Pressing Enter in the search box hides the
 * keyboard and refreshes the list with the typed name as a filter. Tapping a row tags it with
 * backType 4, posts it and closes the fragment.
 */
package oa.fragment.follow

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.LinearLayout
import android.content.Context.INPUT_METHOD_SERVICE
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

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

import org.greenrobot.eventbus.EventBus

class OaFollowClientPriceEmployerFragment : BaseFragment() {
    private val title_back: LinearLayout get() = findViewById(R.id.title_back)
    private val title_text: TextView get() = findViewById(R.id.title_text)
    private val title_func: ImageView get() = findViewById(R.id.title_func)
    private val pageLayout: PageRefreshLayout get() = findViewById(R.id.pageLayout)
    private val search_text: EditText get() = findViewById(R.id.search_text)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_submit_client)
    }

    override fun initView() {
        title_back.setOnClickListener { backTo() }
        title_text.text = "选择最终业主"
        title_func.visibility = View.GONE

        adapter.setOnItemClickListener { _, _, position ->
            val item = datas[position]
            // backType 4 marks the posted FollowClient for its receiver. The post is not sticky,
            // so only a subscriber registered at this moment receives it.
            item.backType = 4
            EventBus.getDefault().post(item)
            backTo()

        }
        pageLayout.init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                // Loads started through this callback clear showDialog first, so initData passes
                // false to setDefaultDialog.
                showDialog=false
                initData()
            }

        })

        val manager = mActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        search_text.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Acting only on ACTION_DOWN keeps one Enter press from refreshing twice, once for
                // each key action.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(search_text.applicationWindowToken, 0)
                    }
                    showDialog = true
                    pageLayout.refresh()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it
            // itself.
            false
        }
    }

    override fun initData() {
        val obj = Ason()
        obj.put("tenantId", User.get().tenant.tenantId)
        // memberId is converted to an int before sending. A clientName filter is added only when
        // the search box is non-empty; otherwise the query carries no name filter.
        obj.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
        obj.put("busiTypeName", "最终业主")
        obj.put("isSupplier", false)
        obj.put("isClient", true)

        val pageParam = Ason()
        if (search_text.text.toString() != "") obj.put("clientName", search_text.text.toString())

        val list = AsonArray<Any>()

        // A single sort entry, newest add_time first, is wrapped in an array to form the sort
        // parameter.
        val param = Ason().put("sortField", "add_time").put("sortOrder", "desc")

        list.add(param)


        Https.getInstance(mActivity).setDefaultDialog(showDialog)
                .setParams("queryParam", obj.toString())
                .setParams("sort", list.toString())
                .setParams("paging", pageParam.put("pageIndex", pageLayout.getPageIndex()).put("pageSize", pageLayout.getPageSize()).toString())
                .executeData("/crm/listClient", object : OnOkGo<Ason>() {
                    override fun onError(error: String) {
                        // On failure, pageLayout.fail is called and the existing rows are left
                        // unchanged.
                        pageLayout.fail()
                        XToast.normal(error)
                    }

                    override fun onSuccess(result: Ason) {
                        // Page 1 means a fresh load or search, so old rows are dropped; later
                        // pages are appended. The response's total is passed to
                        // pageLayout.success.
                        if (pageLayout.pageIndex == 1) datas.clear()
                        datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), FollowClient::class.java))
                        pageLayout.success(result.getInt("total"))
                    }
                })
    }

    /**
     * initData reads this on each request to decide whether Https shows its default dialog; only
     * the Enter-key search sets it to true.
     */
    private var showDialog = false
    val datas = ArrayList<FollowClient>()
    val adapter: BaseQuickAdapter<FollowClient, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<FollowClient, BaseViewHolder>(R.layout.layout_oa_follow_submit_client, datas) {
            override fun convert(helper: BaseViewHolder, item: FollowClient) {
                helper.setText(R.id.text, item.clientName)
            }
        }
    }
}
