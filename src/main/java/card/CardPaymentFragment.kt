/*
 * Shows the electricity balance and remaining quantity for a stored dormitory room, and lets the
 * user recharge it. initData loads the saved room list. With no room it shows the empty state and
 * fetches the card balance; otherwise it shows room info and queries the room. A recharge passes
 * through an amount dialog, which stores money and mType, then a password dialog, then a server
 * password check, then the pay request. A successful payment reruns the room query. The room query
 * also updates scale, which the amount dialog uses to preview the quantity.
 */
package card

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import base.base.BaseFragment
import base.bean.card.Param
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast


/**
 * 用户中心-用电缴费
 */
class CardPaymentFragment : BaseFragment() {

    /**
     * Filled from stored preferences in initData. The code reads indices 0 to 3, so a non-empty
     * list must hold at least four entries; entry 3 supplies the id sent to the server.
     */
    var curRoom = ArrayList<Param>()

    /**
     * Money-to-quantity rate. It starts at 0.8 and is replaced by the room query's
     * moneyConversion. The amount dialog divides by it, so entering 8 previews 8 / 0.8 = 10.0.
     */
    var scale: Double = 0.8

    /**
     * Amount text from the amount dialog, kept until pay() sends it unchanged as opfare.
     */
    var money = ""
    /**
     * Title of the dialog that started the current recharge.
     */
    var mType = ""
    /**
     * Each of these getters looks the view up by id on every access; nothing is cached.
     */
    private val View.title_back get() = findViewById<View>(R.id.title_back)
    private val View.title_text get() = findViewById<TextView>(R.id.title_text)
    private val View.layout_recharge get() = findViewById<View>(R.id.layout_recharge)
    private val View.layout_balance get() = findViewById<View>(R.id.layout_balance)
    private val View.title_enter get() = findViewById<View>(R.id.title_enter)
    private val View.layout_power get() = findViewById<View>(R.id.layout_power)
    private val View.layout_water get() = findViewById<View>(R.id.layout_water)
    private val View.title_enter_text get() = findViewById<TextView>(R.id.title_enter_text)
    private val View.empty get() = findViewById<View>(R.id.empty)
    private val View.layout_info get() = findViewById<View>(R.id.layout_info)
    private val View.balance get() = findViewById<TextView>(R.id.balance)
    private val View.value_power get() = findViewById<TextView>(R.id.value_power)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_card_payment)
    }

    override fun initView() {
        view.title_back.setOnClickListener { backTo() }
        view.title_text.text = "用电缴费"
        view.layout_recharge.setOnClickListener { toggleTo(CardCashFragment::class.java) }
        view.layout_balance.setOnClickListener {

            // Refreshes whichever source initData used: the card balance when no room is stored,
            // the room query otherwise.
            if (curRoom.isEmpty())
                getBalance()
            else
                getPowerRent()

        }

        // curRoom changes only when initData rereads storage.
        view.title_enter.setOnClickListener { toggleTo(CardPaymentSelectFragment::class.java) }

        view.layout_power.setOnClickListener {
            showBalanceDialog("电费充值")
        }

        view.layout_water.setOnClickListener {
            XToast.normal("暂不支持")
        }

    }

    override fun initData() {

        // Reads the list stored under "cardUserRoom", defaulting to empty; the cast assumes the
        // stored value is an ArrayList of Param.
        curRoom = XSPUtils.get("cardUserRoom", ArrayList<Param>()) as ArrayList<Param>

        if (curRoom.isEmpty()) {
            view.title_enter_text.text = "选择宿舍"
            view.empty.visibility = View.VISIBLE
            view.layout_info.visibility = View.GONE
            getBalance()
        } else {
            // Joins the names of the first four entries with no separator.
            view.title_enter_text.text = curRoom[0].name + curRoom[1].name + curRoom[2].name + curRoom[3].name
            view.empty.visibility = View.GONE
            view.layout_info.visibility = View.VISIBLE
            getPowerRent()
        }

    }

    private fun getBalance() {
        // 请求网络
        HttpHelper.getInstance(mActivity).executeWithNoDialog("getdata/10006", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                // On failure the balance text stays as it was.
                view.balance.text = XUtils.convertToStr(result.getDouble("cardBalance"))
            }

            override fun onError(error: String?) {

            }
        })
    }

    private fun getPowerRent() {
        //水电费
        val ason = Ason()
        ason.put("roomverify", curRoom[3].id)
        ason.put("flag", "2")
        // Sends the parameters as one JSON string under queryRoomQuantityVO: roomverify from entry
        // 3 and flag "2".
        HttpHelper.getInstance(mActivity).setParams("queryRoomQuantityVO", ason.toString()).executeData("optpay/queryRoomQuantity", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                // Later amount dialogs use this rate; until a query succeeds, the default 0.8
                // applies.
                scale = XUtils.convertToDouble(result.getString("moneyConversion"))
                val d = result.getDouble("amount")
                view.balance.text = XUtils.convertToStr(d)
                val string = result.getString("quantityString")
                view.value_power.text = string + "度"
                // Colors by the sign of quantityString: zero or above gets the first color, below
                // zero the second, so "-3.5" gets the second.
                if (XUtils.convertToDouble(string) >= 0)
                    view.value_power.setTextColor(Color.parseColor("#41BE47"))
                else
                    view.value_power.setTextColor(Color.parseColor("#FF5100"))
            }


            override fun onError(error: String?) {
            }
        })


    }

    //弹出金额输入框
    private fun showBalanceDialog(type: String) {
        val helper = XViewHelper(mActivity, R.layout.layout_dialog_cash_balance)
        val editText = helper.getView<EditText>(R.id.editText)
        val desc = helper.getView<TextView>(R.id.desc)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty or non-numeric input clears the preview instead of failing.
                val value = s?.toString()?.toDoubleOrNull()
                if (value == null)
                    desc.text = ""
                else
                    desc.text = String.format("%.1f", value / scale) + "度"
            }
        })

        XDialog.getInstance(mActivity)
                .setTitle(type)
                .setView(helper.convertView)
                .setOnBtnClick { _, _, position ->
                    if (position == 0) {
                        // Only position 0 proceeds, and it needs non-empty text. The amount is
                        // checked only for emptiness, not parsed as a number.
                        if (editText.text.toString() == "") {
                            XToast.normal("请输入金额")
                        } else {
                            money = editText.text.toString()
                            mType = type
                            showPWDDialog()
                        }
                    }
                }
                .setBtnClickDismiss(true)
                .show()
    }

    //输入交易密码
    private fun showPWDDialog() {

            val helper = XViewHelper(mActivity, R.layout.layout_dialog_check_pwd)
            val editText = helper.getView<EditText>(R.id.edit_password)

            // Neither a button nor an outside tap closes this dialog, so an empty password leaves
            // it open; each branch calls XDialog.dismiss() itself.
            XDialog.getInstance(mActivity)
                    .setCustomView(helper.convertView)
                    .setBtnClickDismiss(false)
                    .setOutSideClickDismiss(false)
                    .setCancelBtn("取消")
                    .setConfirmBtn("确定")
                    .setOnBtnClick { _, _, position ->
                        if (position == 0) {
                            if (editText.text.toString() == "") {
                                XToast.normal("请输入您的交易密码")
                            } else {
                                // The dialog closes before the server check, so a wrong password
                                // only shows a toast and the user must start again from the amount
                                // dialog.
                                XDialog.dismiss()
                                checkPWD(editText.text.toString())
                            }
                        } else {
                            XDialog.dismiss()
                        }
                    }
                    .show()
    }

    private fun checkPWD(pwd: String) {
        //请求网络
        HttpHelper.getInstance(mActivity).setParams("pwd", pwd).executeOpt("optdata/10078", object  : OnOkGo<String>(){
            override fun onSuccess(result: String) {
                pay()
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }

        })
    }

    private fun pay() {
        //支付
        val ason = Ason()
        // Sends the room id from entry 3, module_type "2", and the stored amount string as opfare.
        ason.put("roomid", curRoom[3].id)
        ason.put("module_type", "2")
        ason.put("opfare", money)
        //请求网络
        HttpHelper.getInstance(mActivity).setParams("hydropowerAlyVO", ason.toString()).executeOpt("optpay/roomPayFareRequest", object : OnOkGo<String>(){
            override fun onSuccess(result: String) {
                XToast.normal("缴费成功")
                // Reruns the room query so the balance, quantity and scale reflect the payment.
                getPowerRent()
            }

            override fun onError(error: String?) {
                // Shows a fixed message when no error text arrives.
                XToast.normal(error ?: "缴费失败")
            }
        } )
    }

}
