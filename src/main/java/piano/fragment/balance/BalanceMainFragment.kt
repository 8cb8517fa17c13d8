/*
 * Shows the member's balance for each time type as a column of rows built at runtime, and opens
 * either the detail list or the recharge screen from it. initData fetches the P1014_2 list for the
 * member and rebuilds the container. Tapping a row stores its timeType on the activity, where the
 * detail screen reads it as its filter, then switches to that screen. wxPayResult reloads the
 * totals when a payment event carries "0".
 */
package piano.fragment.balance

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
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

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import piano.R

class BalanceMainFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_balance_main)
    }

    override fun initView() {
        //标题
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "琴时余额"

        //标题
        requireView().findViewById<TextView>(R.id.balance_main_text).text = "琴时余额统计"

        // The recharge button is always wired, but it is only made visible when the tenant has
        // online top-up enabled; otherwise it keeps the layout's own visibility.
        requireView().findViewById<Button>(R.id.submit).setOnClickListener {
            toggleTo(BalanceRechargeFragment::class.java)
        }

        //充值模块
        val user = User.get()
        if(user.tenant.isOnlinetopupmodule){
            requireView().findViewById<Button>(R.id.submit).visibility = View.VISIBLE
        }

    }

    override fun initData() {
        HttpHelper.getInstance(mActivity)
                .setParams("memberId", User.get().tenant.memberId)
                .executeList("getlist/P1014_2", object : OnOkGo<AsonArray<*>>() {
                    override fun onSuccess(result: AsonArray<*>) {
                        // Cleared first so that a reload, such as the one after a payment,
                        // replaces the rows instead of adding duplicates.
                        requireView().findViewById<LinearLayout>(R.id.balance_main_layout).removeAllViews()
                        result.forEach { ason ->
                            ason as Ason

                            val anotherView = XViewHelper(mActivity as Context?, R.layout.layout_item_balance_main).apply {
                                //类型
                                this.setText(R.id.name, ason.getString("timeType"))
                                // timeValue defaults to 0 when absent and is truncated to Int,
                                // e.g. 12.7 shows as 12.
                                this.setText(R.id.value, XUtils.convertToStr((ason.get("timeValue", 0) as Number).toInt()))
                            }.convertView.apply {
                                // Full width, so each row spans the container.
                                this.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                                this.setOnClickListener {
                                    // Must be stored before switching, because the detail screen
                                    // reads timeType from the activity when it builds its query.
                                    this@BalanceMainFragment.mActivity.put("timeType", ason.getString("timeType"))
                                    toggleTo(BalanceDetailFragment::class.java)
                                }
                            }
                            requireView().findViewById<LinearLayout>(R.id.balance_main_layout).addView(anotherView)
                        }
                    }
                    override fun onError(error: String) {

                    }
                })
    }

    //为了处理微信的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxPayResult(messageWrap: MessageWrap) {
        // Only the "0" message triggers a reload; any other message is ignored.
        if("0" == messageWrap.message){
            initData()
        }
    }
}
