/*
 * Shows the goods lines of one record as a table, with a header row labelling the columns and each
 * Goods in the shared datas list drawn as a row by the lazy adapter. Work starts when EventBus,
 * registered in onStart, delivers a sticky GoodsRecord to onReceive, which stores it, shows its
 * number and calls initData. initData posts applySn to the record's detailUrl, maps each returned
 * entry into Goods according to detailType, and then refreshes the adapter.
 */
package oa.fragment.follow

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.text.NumberFormat
import java.util.ArrayList

import oa.R
import oa.bean.Goods
import oa.bean.GoodsRecord

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 商品详情
 */
class OaBuyerDetailFragment : BaseFragment() {
    /**
     * Set only by onReceive; while it is null, initData sends no request.
     */
    private var record: GoodsRecord? = null

    val datas = ArrayList<Goods>()
    /**
     * Backed directly by datas, so rows change by editing that list and then calling
     * notifyDataSetChanged.
     */
    val adapter: BaseQuickAdapter<Goods, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Goods, BaseViewHolder>(
            R.layout.layout_oa_follow_client_price_detail,
            datas
        ) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                helper.setText(R.id.name, XUtils.convertToStr(item.id))
                helper.setText(R.id.type, item.goodName)
                helper.setText(R.id.count, XUtils.convertToStr(item.qty))
                helper.setText(R.id.price, XUtils.convertToStr(item.price))
                // The amount always shows exactly two decimals with no thousands separators; for
                // example, 12345.678 becomes 12345.68 and 7.5 becomes 7.50.
                val numberFormat = NumberFormat.getInstance()
                numberFormat.isGroupingUsed = false
                numberFormat.maximumFractionDigits = 2
                numberFormat.minimumFractionDigits = 2
                helper.setText(R.id.amount, numberFormat.format(item.amount))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_buyer_detail)
    }

    override fun initView() {
        val titleText = requireView().findViewById<TextView>(R.id.title_text)
        titleText.text = "商品详情"

        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager =
            LinearLayoutManager(mActivity)

        // The header is inflated from the same row layout as the items, so its labels sit in the
        // same columns; its texts are replaced with column titles in a dark colour.
        val headerView =
            XViewHelper(mActivity, R.layout.layout_oa_follow_client_price_detail)
        headerView.setText(R.id.name, "商品编号")
        headerView.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#222222"))

        headerView.setText(R.id.type, "商品名称")
        headerView.getView<TextView>(R.id.type).setTextColor(Color.parseColor("#222222"))

        headerView.setText(R.id.count, "数量")
        headerView.getView<TextView>(R.id.count).setTextColor(Color.parseColor("#222222"))

        headerView.setText(R.id.price, "单价")
        headerView.getView<TextView>(R.id.price).setTextColor(Color.parseColor("#222222"))

        headerView.setText(R.id.amount, "总金额")
        headerView.getView<TextView>(R.id.amount).setTextColor(Color.parseColor("#222222"))

        adapter.addHeaderView(headerView.convertView)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        // Needs a record with a non-empty applySn; otherwise no request is made and the table
        // keeps its previous rows.
        if (record != null && record!!.applySn != "") {
            val https = Https.getInstance(mActivity)
            // For saleSn the number is wrapped in a JSON object such as {"saleSn": applySn} and
            // sent as one param named params; any other key is sent directly as a param with that
            // name.
            if (record!!.detailParamName == "saleSn") {
                https.setParams(
                    "params",
                    Ason().apply { put(record!!.detailParamName, record!!.applySn) }.toString()
                )
            } else {
                https.setParams(record!!.detailParamName, record!!.applySn)
            }
            https.executeData(record!!.detailUrl, object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Rows are rebuilt from scratch on each response, so a repeated request does
                    // not duplicate lines.
                    datas.clear()
                    // Each detailType reads different objects: apply takes the quantity from
                    // applyList.applyQty and computes the amount, while offer and sale read qty
                    // and amount from list; an unmatched type leaves only the header.
                    if (record!!.detailType == "apply") {
                        for (item in result.getJsonArray("list")) {
                            val goodItem = item.getJsonObject("good")
                            val listItem = item.getJsonObject("applyList")

                            val good = Goods().apply {
                                id = listItem.getInt("goodId")
                                goodName = goodItem.get("goodName", "")
                                qty = listItem.get("applyQty", 0)
                                price = goodItem.get("offerPrice", 0.00)
                                // The amount is derived here; for example, qty 3 at price 2.5
                                // gives 7.5 before XUtils.convertToDouble.
                                amount = XUtils.convertToDouble(qty * price)
                            }
                            datas.add(good)
                        }
                    } else if (record!!.detailType == "offer") {
                        for (item in result.getJsonArray("list")) {
                            val goodItem = item.getJsonObject("good")
                            val listItem = item.getJsonObject("list")

                            val good = Goods().apply {
                                id = listItem.getInt("goodId")
                                goodName = goodItem.get("goodName", "")
                                qty = listItem.get("qty", 0)
                                price = goodItem.get("offerPrice", 0.0)
                                amount = listItem.getDouble("amount", 0.0)
                            }
                            datas.add(good)
                        }
                    } else if (record!!.detailType == "sale") {
                        for (item in result.getJsonArray("list")) {
                            val goodItem = item.getJsonObject("good")
                            val listItem = item.getJsonObject("list")

                            val good = Goods().apply {
                                id = listItem.getInt("goodId")
                                goodName = goodItem.get("goodName", "")
                                qty = listItem.get("qty", 0)
                                // Unlike offer, which takes offerPrice from good, sale uses the
                                // price stored on the list entry.
                                price = listItem.get("price", 0.0)
                                amount = listItem.getDouble("amount", 0.0)
                            }
                            datas.add(good)
                        }
                    }
                    adapter.notifyDataSetChanged()
                }

                // On failure the error text is toasted and datas is left unchanged.
                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
        }
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Registering here is what triggers delivery of a pending sticky GoodsRecord; the isRegistered
     * check prevents a second registration when the fragment starts again.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Sticky delivery on the main thread means a record posted before registration is still
     * received and views can be updated directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(item: GoodsRecord) {
        record = item
        requireView().findViewById<TextView>(R.id.buyer_sn).text = item.applySn
        initData()
    }
}
