/*
 * Shows the member's balance total for each time type as rows built at runtime inside
 * `balance_main_layout`. Tapping a row stores its timeType on `mActivity` and opens
 * BalanceDetailFragment, which reads that value as its filter. The recharge button opens
 * BalanceRechargeFragment and is made visible only when the tenant's online top-up flag is set.
 * wxPayResult reloads the totals when EventBus delivers a message "0".
 */
package lab.fragment.balance

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.eventbus.MessageWrap
import base.http.HttpHelper
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import lab.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BalanceMainFragment:BaseFragment(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_balance_main)
    }

    override fun initView() {
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { v -> backTo() }
        getView().findViewById<TextView>(R.id.title_text).setText("计时余额")
        getView().findViewById<TextView>(R.id.balance_main_text).setText("计时余额统计")
        getView().findViewById<Button>(R.id.submit).setOnClickListener { v -> toggleTo(BalanceRechargeFragment::class.java) }
        // Visibility is only ever set to VISIBLE here; without the flag the button keeps whatever
        // visibility the layout declares.
        if (User.get().tenant.isOnlinetopupmodule){
            getView().findViewById<Button>(R.id.submit).visibility = View.VISIBLE
        }
    }

    override fun initData() {
        HttpHelper.getInstance(mActivity)
            .setParams("memberId", User.get().tenant.memberId).executeList("getlist/P1014_2", object :OnOkGo<AsonArray<*>>(){
                override fun onSuccess(res: AsonArray<*>) {
                    // Existing rows are removed before adding, so each reload replaces the list
                    // instead of stacking duplicates.
                    getView().findViewById<LinearLayout>(R.id.balance_main_layout).removeAllViews()
                    for (i in res){
                        // Each element is cast to Ason; an element that is not an object throws
                        // ClassCastException and stops the loop.
                        val ason = i as Ason
                        var helper = XViewHelper(mActivity,R.layout.layout_item_balance_main)
                        helper.setText(R.id.name,ason.getString("timeType"))
                        // A row with no timeValue shows the converted default 0.
                        helper.setText(R.id.value,XUtils.convertToStr(ason.get("timeValue",0)))
                        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row
                        // spans the container.
                        helper.getConvertView().setLayoutParams(LinearLayout.LayoutParams(-1,-2))
                        helper.getConvertView().setOnClickListener{
                            // Each listener captures its own `ason`, so a tap stores that row's
                            // type, not the last row's.
                            mActivity.put("timeType",ason.getString("timeType"))
                            toggleTo(BalanceDetailFragment::class.java)
                        }
                        getView().findViewById<LinearLayout>(R.id.balance_main_layout).addView(helper.getConvertView())
                    }
                }

                // On error the previously built rows stay on screen.
                override fun onError(res: String) {

                }

            })
    }

    /**
     * Runs on the main thread because it touches views through initData; any message other than
     * "0" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxPayResult(msg: MessageWrap){
        if (msg.message == "0") {
            initData()
        }
    }
}
