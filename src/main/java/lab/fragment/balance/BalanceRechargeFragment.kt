/*
 * Collects a recharge amount, requests a payment order for it and hands the server's reply to
 * WXPayTool.weixinPay. initData registers this fragment with EventBus and shows how many time
 * units one yuan buys. When a MessageWrap "0" arrives, wxPayResult leaves the screen through
 * backTo, which also unregisters. Registration happens in initData and unregistration in backTo,
 * so the two must stay paired.
 */
package lab.fragment.balance

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.eventbus.MessageWrap
import base.http.HttpHelper
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.utils.XAsonUtils
import com.base.views.XToast
import com.seul8660.ysl.wxapi.WXPayTool
import lab.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BalanceRechargeFragment:BaseFragment(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_balance_recharge)
    }

    override fun initView() {
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { v -> backTo() }
        getView().findViewById<TextView>(R.id.title_text).setText("计时充值")
        getView().findViewById<Button>(R.id.submit).setOnClickListener {
            // Only an empty field is rejected; any other text goes to recharge() unchanged.
            if (getView().findViewById<EditText>(R.id.balance).getText().toString().equals("")) {
                XToast.normal("充值计时不能为空")
            } else {
                recharge()
            }
        }
    }


    private fun recharge() {
        HttpHelper.getInstance(mActivity).setParams("unifiedorder", XAsonUtils.getAson()
            .put("body", "测试支付")
            .put("totalfee", getView().findViewById<EditText>(R.id.balance).getText().toString()).toString())
            .executeData("getdata/M1001",object :OnOkGo<Ason>(){
                override fun onSuccess(res: Ason) {
                    // The whole order response is passed on as-is.
                    WXPayTool.weixinPay(mActivity,res)
                }

                override fun onError(res: String) {

                }
            })
    }

    override fun backTo() {
        super.backTo()
        // Unregistering here stops later pay events from reaching a fragment that has left.
        EventBus.getDefault().unregister(this)
    }

    override fun initData() {
        // Registering before any payment starts lets the result event reach wxPayResult.
        EventBus.getDefault().register(this)
        HttpHelper.getInstance(mActivity)
            .setParams("money","1")
            .executeData("getdata/10016_1", object : OnOkGo<Ason>(){
                override fun onSuccess(res: Ason) {
                    getView().findViewById<TextView>(R.id.desc).setText("注意：1元 = "+res.get("pnTimeUnit",0)+"计时")
                }

                override fun onError(res: String) {

                }
            })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxPayResult(msg: MessageWrap){
        // Only message "0" closes the screen; other messages leave the user on the recharge form.
        if (msg.message == "0") {
            backTo()
        }
    }
}
