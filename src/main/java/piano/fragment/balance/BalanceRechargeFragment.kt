/*
 * Lets the user enter an amount, places an order through the M1001 endpoint and hands the response
 * to WXPayTool to start payment. initData registers this fragment on the default EventBus and
 * loads the money-to-time rate, which is shown as a hint. wxPayResult closes the screen when a "0"
 * result arrives. backTo unregisters from the bus after the base back handling runs.
 */
package piano.fragment.balance

import android.content.Context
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import piano.R

class BalanceRechargeFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_balance_recharge)
    }

    override fun initView() {

        //标题
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "琴时充值"

        requireView().findViewById<Button>(R.id.submit).setOnClickListener {
            //判断充值是否为空
            if(requireView().findViewById<EditText>(R.id.balance).text.toString() == ""){
                XToast.normal("充值琴时不能为空")
            }else{
                recharge()
            }
        }

    }

    private fun recharge() {
        // The amount field's text goes unchanged into totalfee inside the JSON-string unifiedorder
        // parameter, and the returned object is passed whole to WXPayTool.
        HttpHelper.getInstance(mActivity).setParams("unifiedorder", XAsonUtils.getAson().put("body","测试支付").put("totalfee", requireView().findViewById<EditText>(R.id.balance).text.toString()).toString()).executeData("getdata/M1001" ,object :OnOkGo<Ason>(){
            override fun onSuccess(ason: Ason) {
                WXPayTool.weixinPay(mActivity as Context, ason)

            }
            override fun onError(error: String) {
            }
        })
    }

    /**
     * Pairs with the register call in initData, so leaving through this method is what removes the
     * subscription.
     */
    override fun backTo() {
        super.backTo()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Requests the rate for a money value of 1 and shows pnTimeUnit in the note, defaulting to 0
     * when it is absent.
     */
    override fun initData() {
        //注册EventBus
        EventBus.getDefault().register(this)
        //请求一个数据，比例
        HttpHelper.getInstance(mActivity)
                .setParams("money", "1")
                .executeData("getdata/10016_1", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        requireView().findViewById<TextView>(R.id.desc).text = "注意：1元 = ${result["pnTimeUnit",0]}琴时"
                    }

                    override fun onError(error: String) {

                    }
                })
    }

    //为了处理微信的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxPayResult(messageWrap: MessageWrap) {
        // On "0" the screen closes through backTo, which also unregisters. BalanceMainFragment
        // receives the same event type and reloads its totals.
        if("0"==messageWrap.message){
            backTo()
        }
    }
}
