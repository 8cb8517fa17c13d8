/*
 * Builds a client quotation form whose client, contact person, final owner, operator and goods are
 * picked on other fragments and come back as EventBus events that fill clientPrice and goods. The
 * subscribers are registered in onStart and removed in onFinish, so replies are received while
 * this fragment is started. A client must be chosen before a contact person, and choosing a new
 * client clears the contact. submit validates the form and sends the quote header and line items
 * to /crm/addClientprice; only if that succeeds does submitGoods send the line items to
 * /crm/addEditPricelist and show the server's reply.
 */
package oa.fragment.follow

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import java.util.ArrayList

import oa.R
import oa.bean.ClientPrice
import oa.bean.FollowClient
import oa.bean.GoodList
import oa.bean.Goods

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 添加客户报价
 */
class OaFollowClientPriceAddFragment : BaseFragment() {

    /**
     * Holds the current selections; an id of 0 or an empty memo means that field has not been
     * chosen, which submit checks.
     */
    val clientPrice by lazy { ClientPrice() }
    /**
     * Replaced by the list in each GoodList event, and sent back out as a sticky event so the
     * goods picker opens with the current selection.
     */
    private var goods = ArrayList<Goods>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_client_price_add)
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).text = "添加客户报价"
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<RTextView>(R.id.client_price_kehu).setOnClickListener {
            mActivity.put("oaFollowSubmitClient", 1)
            toggleTo(OaFollowSubmitClientFragment::class.java)
        }
        requireView().findViewById<RTextView>(R.id.client_price_person).setOnClickListener {
            // A contact person belongs to a client, so the picker is given clientId and cannot
            // open while it is still 0.
            if (clientPrice.clientId == 0) {
                XToast.normal("请先选择客户")
                return@setOnClickListener
            }
            mActivity.put("clientId", clientPrice.clientId)
            toggleTo(OaFollowSubmitPersonFragment::class.java)
        }
        requireView().findViewById<RTextView>(R.id.client_price_memo).setOnClickListener {
            toggleTo(OaFollowClientPriceEmployerFragment::class.java)
        }
        requireView().findViewById<RTextView>(R.id.client_price_operate).setOnClickListener {
            // onSubscribe(ArrayList<Param>) ignores any list that does not have exactly one entry.
            mActivity.put("select_limit", 1)
            toggleTo(OaFollowSubmitUpmanFragment::class.java)
        }
        requireView().findViewById<RTextView>(R.id.client_price_goods).setOnClickListener {
            val list = GoodList()
            list.goods = goods
            // The event is posted as sticky before switching, so the goods fragment still receives
            // it when it registers after the post.
            EventBus.getDefault().postSticky(list)
            toggleTo(OaFollowClientPriceGoodsFragment::class.java)
        }
        requireView().findViewById<Button>(R.id.follow_btn_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        // Checks run in form order; the first missing field shows a toast and stops the submit, so
        // nothing is sent until all five are set.
        if (clientPrice.clientId == 0) {
            XToast.normal("请选择客户")
            return
        }
        if (clientPrice.clientPersonId == 0) {
            XToast.normal("请选择联系人")
            return
        }
        if (clientPrice.operatePersonId == 0) {
            XToast.normal("请选择经办人")
            return
        }
        if (clientPrice.memo == "") {
            XToast.normal("请选择最终业主")
            return
        }
        if (goods.size == 0) {
            XToast.normal("请选择商品")
            return
        }
        val clientPriceListVo = AsonArray<Ason>()

        // Running quote total. For example, goods 2 × 10.0 and 1 × 5.5 give line amounts 20.0 and
        // 5.5, and d ends at 25.5.
        var d = 0.0
        goods.forEach {
            val goodsAson = Ason()
            goodsAson.put("goodId", it.id)
            goodsAson.put("goodNum", it.goodNum)
            goodsAson.put("goodName", it.goodName)
            goodsAson.put("goodTypeId", it.goodTypeId)
            goodsAson.put("goodTypeName", it.goodTypeName)
            goodsAson.put("price", it.price)
            goodsAson.put("qty", it.count)
            // This is the same product that is added to d, so the header amount always equals the
            // sum of the line amounts.
            goodsAson.put("amount", it.count * it.price)
            goodsAson.put("unitId", it.unitId)
            goodsAson.put("unit", it.unit)
            d += it.count * it.price
            clientPriceListVo.add(goodsAson)
        }
        val ason = Ason()
        ason.put("tenantId", User.get().tenant.tenantId)
        ason.put("isClient", true)
        ason.put("clientName", clientPrice.clientName)
        ason.put("clientId", clientPrice.clientId)
        ason.put("clientPersonId", clientPrice.clientPersonId)
        ason.put("clientPersonName", clientPrice.clientPersonName)
        ason.put("operatePersonName", clientPrice.operatePersonName)
        ason.put("operatePersonId", clientPrice.operatePersonId)
        ason.put("amount", d)
        ason.put("memo", clientPrice.memo)
        ason.put("memo1", requireView().findViewById<REditText>(R.id.client_price_memo1).text.toString())
        // Both supplier flags are false and isClient is true, marking this as a client quote
        // rather than a supplier one.
        ason.put("isSupplierprice", false)
        ason.put("isSupplier", false)
        // The default dialog is shown and not dismissed here. On error it is closed with
        // Https.disShow(); on success submitGoods carries on with its own request.
        Https.getInstance(mActivity)
            .setParams("clientpriceVo", ason.toString())
            .setParams("clientpricelistVos", clientPriceListVo.toString())
            .setDefaultDialog(true)
            .setDisDialog(false)
            .executeData("/crm/addClientprice", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    // The same line-item array is sent a second time under the key
                    // clientpriceListVo, and only after the header request has succeeded.
                    submitGoods(clientPriceListVo)
                }

                override fun onError(error: String) {
                    Https.disShow()
                    XToast.normal(error)
                }
            })
    }


    /**
     * Second stage of a submit, called only from the success callback of the header request.
     */
    private fun submitGoods(clientpriceListVo: AsonArray<Ason>) {
        Https.getInstance(mActivity)
            .setParams("clientpriceListVo", clientpriceListVo.toString())
            .setDefaultDialog(false)
            .setDisDialog(true)
            .executeData("/crm/addEditPricelist", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    // Shows the server's result text in a dialog that cannot be dismissed by
                    // tapping outside; confirming returns with backTo.
                    XDialog.getInstance(mActivity)
                        .setWarm(result)
                        .setOutSideClickDismiss(false)
                        .setCancelBtn("")
                        .setBtnClickDismiss(true)
                        .setConfirmBtn("确定")
                        .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _, _, _ ->
                            backTo()
                        })
                        .show()
                }

                override fun onError(error: String) {
                    // Only a toast is shown here; the header saved by the first request stays
                    // saved.
                    XToast.normal(error)
                }
            })
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run again when the fragment returns to view, so the isRegistered check
        // prevents registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceice(item: FollowClient) {
        // backType 1 sets a new client and clears the contact person, because the old contact
        // belonged to the previous client. backType 2 sets the contact, backType 4 stores
        // clientName as the final owner in memo, and any other value is ignored.
        if (item.backType == 1) {
            clientPrice.clientName = item.clientName
            requireView().findViewById<RTextView>(R.id.client_price_kehu).text = item.clientName
            clientPrice.clientId = item.id
            clientPrice.clientPersonId = 0
            clientPrice.clientPersonName = ""
            requireView().findViewById<RTextView>(R.id.client_price_person).text = ""
        } else if (item.backType == 2) {
            clientPrice.clientPersonId = item.relationPersonId
            clientPrice.clientPersonName = item.relationPersonName
            requireView().findViewById<RTextView>(R.id.client_price_person).text =
                item.relationPersonName
        } else if (item.backType == 4) {
            clientPrice.memo = item.clientName
            requireView().findViewById<RTextView>(R.id.client_price_memo).text = item.clientName
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(upMan: ArrayList<Param>) {
        if (upMan.size != 1) return
        requireView().findViewById<RTextView>(R.id.client_price_operate).text =
            upMan[0].paramname
        clientPrice.operatePersonName = upMan[0].paramname
        // Param.id is converted with XUtils.convertToInt before being stored as operatePersonId.
        clientPrice.operatePersonId = XUtils.convertToInt(upMan[0].id)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(goodList: GoodList) {
        // Joins the good names with "、"; t skips the separator before the first name, so A, B, C
        // becomes "A、B、C". An empty list leaves the text blank, and submit then blocks on the
        // goods check.
        var d = ""
        var t = 0
        goodList.goods.forEach {
            if (t != 0) d += "、"
            d += it.goodName
            t += 1
        }
        goods = goodList.goods
        requireView().findViewById<RTextView>(R.id.client_price_goods).text = d
    }

    override fun initData() {

    }

}
