/*
 * Shows a card balance and lets the user either top it up through a chosen payment method or
 * browse past recharges. One list, one adapter and one backing list serve both views. The isRecord
 * flag picks which endpoint getList calls and which half of the row layout convert shows, and the
 * two tab buttons flip that flag. In the payment-method view, tapping a row stores it in curItem
 * and starts a chain: showBalanceDialog, showPWDDialog, checkPWD, then aliPay or wxPay, then
 * payResult. payResult hands curItem to the activity and switches to CardQrcodeFragment. datas and
 * adpter are only created in initView, so no getList response may arrive before it has run.
 */
package card

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.card.Record
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XColorUtils
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView


import java.util.Date

class CardCashFragment:BaseFragment() {

    /**
     * The adapter holds this same list instance, so getList clears and refills it in place rather
     * than replacing it.
     */
    lateinit var datas:ArrayList<Record>
    lateinit var adpter: CommonAdapter<Record>
    // true: the list shows recharge history, false: the list shows payment methods
    private var isRecord = false
    /**
     * The row-click handler sets this, showBalanceDialog writes balance into it, and payResult
     * writes codeImgUrl and outTradeNo. Reading it before any row has been tapped throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var curItem: Record
    /**
     * These getters call requireView on every access, so they only work while the fragment's view
     * exists; otherwise requireView throws IllegalStateException.
     */
    private val listView get() = requireView().findViewById<ListView>(R.id.listView)
    private val recharge get() = requireView().findViewById<RTextView>(R.id.recharge)
    private val record get() = requireView().findViewById<RTextView>(R.id.record)
    private val list_type get() = requireView().findViewById<TextView>(R.id.list_type)
    private val title_back get() = requireView().findViewById<View>(R.id.title_back)
    private val title_text get() = requireView().findViewById<TextView>(R.id.title_text)
    private val layout_balance get() = requireView().findViewById<View>(R.id.layout_balance)
    private val title_balance get() = requireView().findViewById<TextView>(R.id.title_balance)
    private val empty get() = requireView().findViewById<TextView>(R.id.empty)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_cash)
    }
    override fun initView() {
        datas = ArrayList()
        // convert reads isRecord each time it binds a row, so flipping the flag and calling
        // notifyDataSetChanged redraws every row with the other sub-layout.
        adpter = object :CommonAdapter<Record>(mActivity,datas,R.layout.layout_item_cash_record){
            override fun convert(helper: ViewHolder, item: Record) {
                val layout_record = helper.getView<ViewGroup>(R.id.layout_record)
                val layout_recharge = helper.getView<ViewGroup>(R.id.layout_recharge)
                if(isRecord){
                    layout_record.visibility = View.VISIBLE
                    layout_recharge.visibility = View.GONE
                    helper.setText(R.id.title,item.paywayname)
                    helper.setText(R.id.balance,XUtils.convertToStr(item.totalFee))
                    helper.setText(R.id.payID,"订单号："+item.outTradeNo)
                    helper.setText(R.id.status,item.trademessage)
                    // timeEnd goes straight into Date(Long), so it is treated as epoch
                    // milliseconds.
                    helper.setText(R.id.date,XDateUtils.getFormatDateTime(Date(item.timeEnd),"yyyy-MM-dd HH:mm:ss"))
                }else{
                    layout_record.visibility = View.GONE
                    layout_recharge.visibility = View.VISIBLE
                    // Only the exact value "pay.alipay.native" gets the Alipay icon; every other
                    // value, including null, gets the WeChat Pay icon.
                    if(item.payservice == "pay.alipay.native"){
                        helper.setImageResource(R.id.icon,R.drawable.ic_card_alipay)
                    }else{
                        helper.setImageResource(R.id.icon,R.drawable.ic_card_wx_pay)
                    }
                    helper.setText(R.id.text,item.paywayname)
                }
            }

        }
        listView.adapter = this@CardCashFragment.adpter
        // In the history view, row taps do nothing; only payment-method rows start the top-up
        // flow.
        listView.setOnItemClickListener { parent, view, position, id ->
            if(!isRecord){
                curItem = datas[position]
                showBalanceDialog()
            }

        }

        // This only acts when leaving the history view, so tapping the tab that is already active
        // does not refetch. getList returns at once and the rows refill when the response arrives.
        // The active tab is recoloured green and the inactive one grey, for both text and icon.
        recharge.setOnClickListener {
            if(isRecord){
                isRecord = false
                getList()
                list_type.text = "充值方式"
                record.setTextColor(Color.parseColor("#969696"))

                val drawable = XColorUtils.setImageColor(R.drawable.ic_card_cash_record,Color.parseColor("#969696"))
                record.helper.setIconNormal(drawable)
                record.helper.setIconPressed(drawable)

                recharge.setTextColor(Color.parseColor("#00A467"))

                val drawable2 = XColorUtils.setImageColor(R.drawable.ic_card_cash_save,Color.parseColor("#00A467"))
                recharge.helper.setIconNormal(drawable2)
                recharge.helper.setIconPressed(drawable2)
            }
        }
        // Mirror of the recharge tab: it switches to the history view, refetches, and swaps the
        // green and grey styling.
        record.setOnClickListener {
            if(!isRecord){
                isRecord = true
                getList()
                list_type.text = "充值记录"
                record.setTextColor(Color.parseColor("#00A467"))

                val drawable = XColorUtils.setImageColor(R.drawable.ic_card_cash_record,Color.parseColor("#00A467"))
                record.helper.setIconNormal(drawable)
                record.helper.setIconPressed(drawable)

                recharge.setTextColor(Color.parseColor("#969696"))

                val drawable2 = XColorUtils.setImageColor(R.drawable.ic_card_cash_save,Color.parseColor("#969696"))
                recharge.helper.setIconNormal(drawable2)
                recharge.helper.setIconPressed(drawable2)
            }
        }

        title_back.setOnClickListener {
            backTo()
        }

        title_text.text = "充值"

        // Tapping the balance area re-requests the balance, which gives a manual refresh.
        layout_balance.setOnClickListener {
            getBalance()
        }
    }

    /**
     * isRecord starts false, so the first load fetches payment methods, not history.
     */
    override fun initData() {
        getBalance()
        getList()
    }

    private fun getBalance(){
        // Failures are ignored, so the label keeps whatever value it showed before.
        HttpHelper.getInstance(mActivity).executeWithNoDialog("getdata/10006",object :OnOkGo<Ason>(){
            override fun onSuccess(result: Ason?) {
                title_balance.text = XUtils.convertToStr(result?.getDouble("cardBalance"))
            }

            override fun onError(error: String?) {
            }

        })
    }


    private fun getList(){

        // Both branches ask for page index 0 with up to 1000 rows, newest first; any entries past
        // 1000 are never shown. The two branches differ in sort field and endpoint.
        if(!isRecord){
            HttpHelper.getInstance(mActivity)
                    .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","PayOrder").put("sortOrder","desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable",true).put("pageIndex",0).put("pageSize",1000).toString())
                    .executeData("paygetlist/E1011",object: OnOkGo<Ason>(){
                        override fun onSuccess(result: Ason?) {
                            datas.clear()
                            // A null result makes the safe-call chain yield null, and !! then
                            // throws NullPointerException.
                            datas.addAll(Ason.deserializeList(result?.getJsonArray("rows")!!,Record::class.java))
                            empty.text = "暂无充值方式"
                            // The empty-state label is set on every response and shown only when
                            // the refilled list has no rows.
                            if(datas.isEmpty()){
                                empty.visibility = View.VISIBLE
                            }else{
                                empty.visibility = View.GONE
                            }
                            adpter.notifyDataSetChanged()
                        }

                        // Errors are dropped silently and the previous rows stay in datas.
                        override fun onError(error: String?) {
                        }

                    })

        }else{
            HttpHelper.getInstance(mActivity)
                    .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","Time_End").put("sortOrder","desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable",true).put("pageIndex",0).put("pageSize",1000).toString())
                    .executeData("getlist/E1010",object: OnOkGo<Ason>(){
                        override fun onSuccess(result: Ason?) {
                            datas.clear()
                            datas.addAll(Ason.deserializeList(result?.getJsonArray("rows")!!,Record::class.java))
                            empty.text = "暂无充值记录"
                            if(datas.isEmpty()){
                                empty.visibility = View.VISIBLE
                            }else{
                                empty.visibility = View.GONE
                            }
                            adpter.notifyDataSetChanged()
                        }

                        override fun onError(error: String?) {
                        }

                    })
        }
    }

    /**
     * Button clicks do not dismiss this dialog, so it stays open when the password is empty. Index
     * 0 is handled as the confirm button, and any other index closes the dialog.
     */
    private fun showPWDDialog(){
        val view = XViewHelper(mActivity,R.layout.layout_dialog_check_pwd)
        val editText = view.getView<EditText>(R.id.edit_password)
        XDialog.getInstance(mActivity)
                .setCustomView(view.convertView)
                .setBtnClickDismiss(false)
                .setOutSideClickDismiss(false)
                .setCancelBtn("取消")
                .setConfirmBtn("确定")
                .setOnBtnClick{
                    context,dialog,index ->
                    if(index == 0){
                        // Only a completely empty field is rejected; whitespace-only input is
                        // sent.
                        if(editText.text.toString() != "" ){
                            // The dialog is closed before the request, so a failed check needs the
                            // whole flow restarted from a row tap.
                            XDialog.dismiss()
                            checkPWD(editText.text.toString())
                        }else{
                            XToast.normal("请输入您的交易密码")
                        }

                    }else{
                        XDialog.dismiss()
                    }
                }
                .show()
    }

    /**
     * The password is sent to the server. Only on success does the code pick the payment call,
     * using the same payservice test as the row icon.
     */
    private fun checkPWD(pwd:String){
        HttpHelper.getInstance(mActivity)
                .setParams("pwd",pwd)
                .executeOpt("optdata/10078",object :OnOkGo<String>(){
                    override fun onSuccess(result: String) {
                        if(curItem.payservice == "pay.alipay.native"){
                            aliPay()
                        }else{
                            wxPay()
                        }

                    }

                    override fun onError(error: String) {
                        // On failure, the server's error string is shown to the user as-is.
                        XToast.normal(error)
                    }

                })
    }

    private fun wxPay(){
        HttpHelper.getInstance(mActivity)
                .setParams("tencentVO",XAsonUtils.getAson().put("total_fee",XUtils.convertToInt(curItem.balance)).put("attach","").put("body","").toString())
                .executeData("payoptdata/W1007",object :OnOkGo<Ason>(){
                    override fun onSuccess(result: Ason) {
                        payResult(result)
                    }

                    override fun onError(error: String?) {
                    }
                })
    }

    private fun aliPay(){
        // Same request shape as wxPay, but under the alipayVO key and a different endpoint.
        HttpHelper.getInstance(mActivity)
                .setParams("alipayVO",XAsonUtils.getAson().put("total_fee",XUtils.convertToInt(curItem.balance)).put("attach","").put("body","").toString())
                .executeData("payoptdata/E1007",object: OnOkGo<Ason>(){
                    override fun onSuccess(result: Ason) {
                       payResult(result)
                    }

                    override fun onError(error: String?) {
                    }

                })
    }

    private fun payResult(result:Ason){
        // Missing fields fall back to empty strings rather than null.
        curItem.codeImgUrl = result.get("codeImgUrl","")
        curItem.outTradeNo = result.get("outTradeNo","")
        // curItem is passed to CardQrcodeFragment through the activity under the key "curItem", so
        // that key must match on both sides.
        mActivity.put("curItem",curItem)
        toggleTo(CardQrcodeFragment::class.java)
    }

    /**
     * This dialog dismisses on any button click, so an empty amount shows a toast and closes; the
     * user must tap a row again. A non-empty amount is stored on curItem as raw text without
     * validation before the password step.
     */
    private fun showBalanceDialog(){
        val view = XViewHelper(mActivity,R.layout.layout_dialog_cash_balance)
        val editText = view.getView<EditText>(R.id.editText)
        XDialog.getInstance(mActivity)
                .setTitle("充值金额")
                .setView(view.convertView)
                .setOnBtnClick{
                    context,dialog, index ->
                    if(index == 0){
                        if(editText.text.toString() == ""){
                            XToast.normal("请输入金额")
                        }else{
                            curItem.balance = editText.text.toString()
                            showPWDDialog()
                        }
                    }
                }
                .setBtnClickDismiss(true)
                .show()
    }
}
