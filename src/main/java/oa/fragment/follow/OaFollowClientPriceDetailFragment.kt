/*
 * Shows one client quotation. A sticky ClientPrice from EventBus fills the summary TextViews, and
 * its id is then used to fetch the quoted goods from /crm/getClientpriceById into a RecyclerView.
 * onStart registers the fragment, which delivers the sticky event on the main thread, and
 * onReceive calls initData once clientPriceId is set. The rows live in datas, which the lazily
 * built adapter wraps; initData replaces the contents of datas and notifies the adapter.
 */
package oa.fragment.follow

import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.text.NumberFormat


import oa.R
import oa.bean.ClientPrice
import oa.bean.Goods

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OaFollowClientPriceDetailFragment : BaseFragment() {
    /**
     * Each of these getters calls findViewById on every access, so no view reference is kept
     * between uses.
     */
    private val title_back: LinearLayout get() = findViewById(R.id.title_back)
    private val title_text: TextView get() = findViewById(R.id.title_text)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val client_price_kehu: TextView get() = findViewById(R.id.client_price_kehu)
    private val client_price_amount: TextView get() = findViewById(R.id.client_price_amount)
    private val client_price_date: TextView get() = findViewById(R.id.client_price_date)
    private val client_price_person: TextView get() = findViewById(R.id.client_price_person)
    private val client_price_memo: TextView get() = findViewById(R.id.client_price_memo)
    private val client_price_memo1: TextView get() = findViewById(R.id.client_price_memo1)
    private val client_price_operate: TextView get() = findViewById(R.id.client_price_operate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_client_price_detail)
    }

    override fun initView() {
        title_text.text = "客户报价详情"
        title_back.setOnClickListener { backTo() }

        recyclerView.layoutManager = LinearLayoutManager(mActivity)

        // The header reuses the row layout so that its five column labels line up with the goods
        // rows; only the label text and a dark colour are set.
        val headerView = XViewHelper(mActivity,R.layout.layout_oa_follow_client_price_detail)
        headerView.setText(R.id.name,"商品名称")
        (headerView.getView(R.id.name) as TextView).setTextColor(Color.parseColor("#222222"))
        headerView.setText(R.id.type,"商品类型")
        (headerView.getView(R.id.type) as TextView).setTextColor(Color.parseColor("#222222"))
        headerView.setText(R.id.count,"报价数量")
        (headerView.getView(R.id.count) as TextView).setTextColor(Color.parseColor("#222222"))
        headerView.setText(R.id.price,"单价")
        (headerView.getView(R.id.price) as TextView).setTextColor(Color.parseColor("#222222"))
        headerView.setText(R.id.amount,"总金额")
        (headerView.getView(R.id.amount) as TextView).setTextColor(Color.parseColor("#222222"))
        // Touching adapter here forces its lazy creation, which binds it to datas before it is
        // attached to the RecyclerView.
        adapter.addHeaderView(headerView.convertView)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        // Until a ClientPrice arrives, clientPriceId is still 0, so a call made before onReceive
        // sends no request; onReceive calls this method again after setting the id.
        if (clientPriceId == 0) return
        val vo = Ason().put("id",clientPriceId).put("tenantId",User.get().tenant.tenantId)
        Https.getInstance(mActivity).setParams("clientpriceVo",vo.toString())
            .executeData("/crm/getClientpriceById",object :OnOkGo<Ason>(){
                override fun onError(error: String) {
                    XToast.normal(error)
                }

                override fun onSuccess(result: Ason) {
                    // Clearing first makes a repeated fetch replace the rows rather than add to
                    // them. datas is the adapter's own list, so notifyDataSetChanged is enough to
                    // redraw.
                    datas.clear()
                    datas.addAll(Ason.deserializeList(result.getJsonArray("crmClientpriceLists"),Goods::class.java))
                    adapter.notifyDataSetChanged()
                }
            })
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The guard stops a second registration when onStart runs again. Registering is what
        // delivers the sticky ClientPrice to onReceive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    private lateinit var clientPrice : ClientPrice
    /**
     * Set only in onReceive; 0 means no ClientPrice has been received yet, and initData checks for
     * it.
     */
    private var clientPriceId =0

    /**
     * Because the subscription is sticky, a ClientPrice posted as sticky before this fragment
     * registered is still delivered when it registers. It runs on the main thread because the
     * handler writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onReceive(items: ClientPrice) {
        clientPrice = items
        clientPriceId=clientPrice.id
        client_price_kehu.text = clientPrice.clientName

        // Amounts show exactly two decimals and no grouping, using the default locale. For
        // example, 1234.5 becomes 1234.50 and 1234.567 becomes 1234.57.
        val instance = NumberFormat.getInstance()
        instance.isGroupingUsed = false
        instance.maximumFractionDigits = 2
        instance.minimumFractionDigits = 2
        client_price_amount.text = instance.format(clientPrice.amount)

        client_price_date.text = XDateUtils.getDateToString(clientPrice.priceDate,"yyyy-MM-dd HH:mm:ss")
        client_price_person.text = clientPrice.clientPersonName
        client_price_memo.text = clientPrice.memo
        client_price_memo1.text = clientPrice.memo1
        client_price_operate.text = clientPrice.operatePersonName

        // The goods are fetched only now that the id is known.
        initData()
    }

    val datas: ArrayList<Goods> = ArrayList()
    val adapter: BaseQuickAdapter<Goods, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.layout_oa_follow_client_price_detail, datas) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                helper.setText(R.id.name,item.goodName)
                helper.setText(R.id.type,item.goodTypeName)
                helper.setText(R.id.count,XUtils.convertToStr(item.qty))
                helper.setText(R.id.price,XUtils.convertToStr(item.price))

                // Uses the same two-decimal, ungrouped format as the summary amount; count and
                // price go through XUtils.convertToStr instead.
                val instance = NumberFormat.getInstance()
                instance.isGroupingUsed = false
                instance.maximumFractionDigits = 2
                instance.minimumFractionDigits = 2

                helper.setText(R.id.amount,instance.format(item.amount))
            }
        }
    }
}
