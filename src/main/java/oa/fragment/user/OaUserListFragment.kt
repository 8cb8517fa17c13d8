/*
 * Shows a paged, searchable staff directory for the current user's tenant. initView connects the
 * PageRefreshLayout to the adapter and to an Opt callback whose loadData calls initData, and it
 * makes Enter in the search box refresh the layout. initData posts the tenant id, an optional
 * realName filter and the layout's page index and size. onSuccess then fills the datas list that
 * the adapter was built over. The showDialog flag is set by whichever path started the load and
 * decides whether the request shows its default dialog.
 */
package oa.fragment.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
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
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText

import oa.R

class OaUserListFragment : BaseFragment() {
    /**
     * Passed to setDefaultDialog on every request. loadData clears it, so paging loads run without
     * the dialog, and an Enter search sets it back to true.
     */
    var showDialog = true
    /**
     * The list the adapter was constructed with. onSuccess clears it only when the page index is 1
     * and appends otherwise, so it holds every page fetched since the last first-page load.
     */
    val datas = ArrayList<OaUserBean>()
    val adapter: BaseQuickAdapter<OaUserBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<OaUserBean, BaseViewHolder>(R.layout.layout_oa_user_list, datas) {
            override fun convert(helper: BaseViewHolder, item: OaUserBean) {

                helper.apply {
                    setText(R.id.name, item.realName)
                    setText(R.id.part, item.deptName)
                    setText(R.id.phone, item.phone)
                    setText(R.id.profession, item.professionName)
                    // The number that is copied and toasted is read from the phone view's current
                    // text, not from item.
                    getView<TextView>(R.id.phone).setOnClickListener {
                        (mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)!!
                                .setPrimaryClip(ClipData.newPlainText("Label", getView<TextView>(R.id.phone).text.toString()))
                        XToast.normal("号码 ${getView<TextView>(R.id.phone).text} 复制成功")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_user_list)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "人员通讯录"
        // The layout's loading hook turns the dialog flag off before calling initData.
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                showDialog = false
                initData()
            }
        })

        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Enter in the search box hides the keyboard and reloads the list
        view!!.findViewById<REditText>(R.id.search_text).setOnKeyListener { v, keyCode, event ->
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                when (event.action) {
                    // Only key-down acts, so one Enter press triggers one refresh instead of one
                    // on key-down and another on key-up.
                    KeyEvent.ACTION_DOWN -> {
                        if (inputManager.isActive) {
                            inputManager.hideSoftInputFromWindow(view!!.findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                        }
                        showDialog = true
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the edit text still gets its
            // normal handling of the key.
            false
        }
    }

    override fun initData() {
        val queryParam = Ason().put("tenantId", User.get().tenant.tenantId)
        // When the search box is empty, only tenantId is sent and realName is left out entirely.
        if (view!!.findViewById<REditText>(R.id.search_text).text.toString() != "") {
            queryParam
                    .put("realName", view!!.findViewById<REditText>(R.id.search_text).text.toString())
        }

        // The page index and size are read from the layout on every call, so one method serves
        // first loads, searches and later pages alike.
        val paging = Ason()
                .put("pageIndex", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        Https.getInstance(mActivity)
                .setDefaultDialog(showDialog)
                .setParams("queryParam", queryParam.toString())
                .setParams("paging", paging.toString())
                .executeData("/zxs/tenantUser_1", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Page 1 replaces the list and later pages append to it. For example, a
                        // search returning 12 rows after 40 were shown leaves 12 rows, while a
                        // second page of 20 after a first page of 20 makes 40.
                        if (view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }
                        datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), OaUserBean::class.java))
                        // The layout receives the server's total count, not the number of rows
                        // that arrived in this response.
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                    }

                    override fun onError(error: String) {
                        // On error, datas is left as it was. The layout is told through fail() and
                        // the message is shown as a toast.
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                })

    }


}
