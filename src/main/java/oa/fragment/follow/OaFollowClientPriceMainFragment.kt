/*
 * Shows the current tenant's client price records as a paged, searchable list. initView wires the
 * title bar, the add button, the PageRefreshLayout and the search field. Both paging and an Enter
 * in search end in initData, which posts the query with the layout's pageIndex and pageSize. On
 * success it replaces the list for page 1 or appends to it for later pages. Each row shows one
 * record. Swiping and deleting calls del, which drops the row only after the server confirms.
 * Tapping a row posts the record as a sticky EventBus event before opening the detail fragment.
 * The showDialog flag is shared between the two load paths.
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
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.REditText

import java.text.NumberFormat

import org.greenrobot.eventbus.EventBus

import oa.R
import oa.bean.ClientPrice

class OaFollowClientPriceMainFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_client_price_main)
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).text = "客户报价"
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                backTo()
            }
        })
        requireView().findViewById<ImageView>(R.id.title_func).setVisibility(View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.title_func).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toggleTo(OaFollowClientPriceAddFragment::class.java)
            }
        })
        // The layout drives paging; each loadData ends in initData, which reads pageIndex and
        // pageSize back from this same layout.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                // paging loads run without the loading dialog
                showDialog = false
                initData()
            }
        })
        val inputManager = (mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter is acted on only at ACTION_DOWN, and every branch returns false, so the
                // key is never marked consumed here.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    when (event!!.action) {
                        KeyEvent.ACTION_DOWN -> {
                            if (inputManager.isActive()) {
                                inputManager.hideSoftInputFromWindow(requireView().findViewById<REditText>(R.id.search_text).getApplicationWindowToken(), 0)
                            }
                            // A search shows the loading dialog, while paging loads switch it off.
                            showDialog = true
                            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                        }
                        KeyEvent.ACTION_UP -> return false
                        else -> {
                        }
                    }
                }
                return false
            }

        })
    }

    override fun initData() {
        val obj = Ason()
        obj.put("tenantId", User.get().tenant.tenantId)
        obj.put("isSupplier", false)
        obj.put("isClient", true)
        // An empty search leaves out clientName, so the query returns all client prices for the
        // tenant.
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            obj.put("clientName", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        }
        val param = Ason()
        // Paging goes as its own JSON string parameter next to queryParam.
        param.put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        Https.getInstance(mActivity).setDefaultDialog(showDialog)
                .setParams("queryParam", obj.toString())
                .setParams("paging", param.toString())
                .executeData("/crm/listClientprice", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason?) {
                        // Page 1 means a fresh load or refresh, so old rows are dropped. If each
                        // page returns 10 rows, loading page 2 then leaves 20 rows.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }
                        datas.addAll(Ason.deserializeList(result!!.getJsonArray<Any>("rows"), ClientPrice::class.java))
                        // The server's total is handed to the layout along with the rows just
                        // appended to datas.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                    }

                    override fun onError(error: String?) {
                        // On failure datas keeps its rows; only the layout is told the load
                        // failed.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Sends the record's id with doDelete set to true; the local list changes only in onSuccess.
     */
    fun del(item: ClientPrice) {
        val obj = Ason()
        obj.put("id", item.id)
        obj.put("doDelete", true)
        Https.getInstance(mActivity).setParams("clientpriceVo", obj.toString())
                .executeData("/crm/removeClientprice", object : OnOkGo<String>() {
                    override fun onSuccess(result: String?) {
                        XToast.normal(result)
                        // Removes every entry equal to item under ClientPrice's equals;
                        // iterator.remove avoids a ConcurrentModificationException while looping.
                        val iterator = datas.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (next == item) {
                                iterator.remove()
                            }
                        }
                        // A full refresh is used because the removed position is not tracked.
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(error: String?) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * The adapter is built over this exact list, so initData and del change it in place rather
     * than replacing it.
     */
    val datas = java.util.ArrayList<ClientPrice>()
    private var showDialog = true
    /**
     * Lazy, so the adapter is created on its first use in initView, once datas already exists.
     */
    val adapter: BaseQuickAdapter<ClientPrice, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<ClientPrice, BaseViewHolder>(R.layout.layout_oa_follow_client_price_main, datas) {
            override fun convert(helper: BaseViewHolder, item: ClientPrice) {
                helper.setText(R.id.client_price_name, item.clientName)
                helper.setText(R.id.client_price_person, item.clientPersonName)
                helper.setText(R.id.client_price_operate, item.operatePersonName)
                helper.setText(R.id.client_price_memo, item.memo)
                // A formatter is built per row with no grouping and exactly two decimals; in a
                // locale using a dot, 1234.5 becomes "1234.50".
                val numberFormat = NumberFormat.getInstance()
                numberFormat.setGroupingUsed(false);
                numberFormat.setMaximumFractionDigits(2);
                numberFormat.setMinimumFractionDigits(2);
                helper.setText(R.id.client_price_amount, numberFormat.format(item.amount))
                helper.setText(R.id.client_price_date, XDateUtils.getDateToString(item.priceDate, "yyyy-MM-dd HH:mm:ss"))

                helper.getView<TextView>(R.id.del).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The swipe menu is closed before the request, since the row stays in the
                        // list until the delete succeeds.
                        helper.getView<SwipeMenuLayout>(R.id.swipeLayout).quickClose()
                        del(item)
                    }
                })

                helper.getView<View>(R.id.content).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Posting sticky before navigating lets the detail fragment receive the
                        // record when it registers later.
                        EventBus.getDefault().postSticky(item);
                        toggleTo(OaFollowClientPriceDetailFragment::class.java)
                    }
                })
            }
        }
    }
}
