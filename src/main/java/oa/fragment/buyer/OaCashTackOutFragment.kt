/*
 * Shows a paged, searchable list of fund expense records for the current tenant, using the same
 * screen flow as the income list. initView sets up the title, the back button, PageRefreshLayout
 * paging and an Enter-key search, and each of them leads to initData. initData posts the tenant
 * id, the search text as fundOutSn, paging values and a newest-first sort to /fin/finFundOut_1.
 * Each returned row is mapped by hand onto a Cash object whose in-named fields hold the out
 * values. The adapter and row layout can therefore render expense records without changes.
 * showDialog is shared between the search, loadData and initData.
 */
package oa.fragment.buyer

import android.widget.EditText
import android.widget.LinearLayout
import android.view.View
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout


import oa.R
import oa.bean.Cash

class OaCashTackOutFragment : BaseFragment() {
    /**
     * These extension properties look the view up again on each access; they are never cached.
     */
    private val View.title_back: LinearLayout get() = findViewById(R.id.title_back)
    private val View.title_text: TextView get() = findViewById(R.id.title_text)
    private val View.pageLayout: PageRefreshLayout get() = findViewById(R.id.pageLayout)
    private val View.search_text: EditText get() = findViewById(R.id.search_text)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_buyer_list)
    }

    override fun initView() {
        view.title_back.setOnClickListener {
            backTo()
        }
        view.title_text.text = "资金支出单"

        // The first access to adapter here builds it over datas; loadData turns off the dialog
        // before initData runs.
        view.pageLayout.init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                showDialog = false
                initData()
            }
        })

        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the ACTION_DOWN half of an Enter press starts a search. Returning false in every
        // case leaves the event to the EditText's default handling.
        view.search_text.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {//只处理按下事件，避免回车触发两次
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(view.search_text.applicationWindowToken, 0 / 2)
                    }
                    // A search turns the loading dialog back on before refresh; loadData is the
                    // path that clears it.
                    showDialog = true
                    view.pageLayout.refresh()
                }
                return@setOnKeyListener false
            } else {
                return@setOnKeyListener false
            }
        }

    }

    /**
     * Shared with the adapter. onSuccess clears or extends this list in place, and the adapter
     * renders it.
     */
    val datas = arrayListOf<Cash>()

    val adapter by lazy {
        // Reuses the income row layout. This works because onSuccess copies the out fields into
        // the in-named Cash fields read here.
        object : BaseQuickAdapter<Cash, BaseViewHolder>(R.layout.layout_oa_cash_take_in, datas) {
            override fun convert(helper: BaseViewHolder, item: Cash) {
                // The label shows fundInSn, which holds the expense serial number copied from
                // fundOutSn.
                helper.setText(R.id.buyer_id, "编号：" + item.fundInSn)
                helper.setText(R.id.buyer_name, item.inPersonName)
                helper.setText(R.id.buyer_amount, item.costTypeName)
                helper.setText(R.id.buyer_part, XUtils.doubleToString(item.inAmount))
                helper.setText(R.id.buyer_date, XDateUtils.getDateToString(item.inTime, "yyyy-MM-dd HH:mm:ss"))
                val view = helper.getView<TextView>(R.id.buyer_status)
                helper.getView<SwipeMenuLayout>(R.id.swipeLayout).apply {
                    // A status of 1 is approved and 2 is rejected; every other value shows the
                    // in-review label. Swiping is disabled in all three branches.
                    when (item.isCheck) {
                        1 -> {
                            //审核通过
                            view.setTextColor(Color.parseColor("#09BE07"))
                            view.text = "审核通过"
                            isSwipeEnable = false
                        }
                        2 -> {
                            //驳回
                            view.setTextColor(Color.parseColor("#ff0000"))
                            view.text = "审核拒绝"
                            isSwipeEnable = false
                        }
                        else -> {
                            view.setTextColor(Color.parseColor("#1E92E7"))
                            view.text = "审核中"
                            isSwipeEnable = false
                        }
                    }

                }

            }
        }
    }

    /**
     * initData passes this to setDefaultDialog; its true start value means a request made before
     * any loadData call shows the dialog.
     */
    var showDialog = true

    override fun initData() {

        // The search text goes out as fundOutSn, so an empty box sends an empty string.
        val param1 = Ason()
                .put("tenantId", User.get().tenant.tenantId)
                .put("fundOutSn", view.search_text.text.toString())

        val param2 = Ason()
                .put("pageIndex", view.pageLayout.pageIndex)
                .put("pageSize", view.pageLayout.pageSize)

        // A single sort entry orders by out_time descending, so the most recent expenses come
        // first.
        val array = AsonArray<Ason>()
        array.add(
                Ason().put("sortField", "out_time")
                        .put("sortOrder", "desc")
        )
        Https.getInstance(mActivity)
                .setDefaultDialog(showDialog)
                .setParams("queryParam", param1.toString())
                .setParams("paging", param2.toString())
                .setParams("sort", array.toString())
                .executeData("/fin/finFundOut_1", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // On page 1 the list is rebuilt from scratch; on later pages the rows are
                        // appended to what is already shown.
                        if (view.pageLayout.pageIndex == 1) {
                            datas.clear()
                        }
                        // Each field falls back to a default when the row lacks it. For example, a
                        // row with no isCheck gets 0 and shows the in-review label, and a row with
                        // no outTime gets 0L as its time.
                        datas.addAll(result.getJsonArray("rows").map { Cash().apply { fundInSn = it["fundOutSn", ""]; inPersonName = it["outPersonName", ""]; costTypeName = it["costTypeName", ""]; inAmount = it["outAmount", 0.0]; inTime = it["outTime", 0L]; isCheck = it["isCheck", 0] } })
                        // The server's total is handed to pageLayout after the new rows are in
                        // datas.
                        view.pageLayout.success(result.getInt("total"))
                    }

                    // On an error datas is kept unchanged; the layout's fail state is set and the
                    // message is shown as a toast.
                    override fun onError(error: String) {
                        view.pageLayout.fail()
                        XToast.normal(error)
                    }
                })
    }
}
