/*
 * Shows the memo fields of one FollowClient record under a title chosen by its supplier flag. The
 * record is not passed in as an argument. The fragment registers with the default EventBus in
 * onStart, and the sticky subscription hands it the last posted FollowClient to write into its
 * views. onFinish unregisters it.
 */
package oa.fragment.customer

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment

import oa.R
import oa.bean.FollowClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OaCustomerDeptFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_suppliers_dept)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                backTo()
            }
        })

    }

    override fun initData() {

    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)

    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onStart from failing. On registering, any pending sticky FollowClient is delivered at
        // once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * MAIN delivery keeps the TextView writes on the UI thread. requireView throws if this runs
     * while the fragment has no view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceice(item: FollowClient) {

        if (item.isSupplier){
            requireView().findViewById<TextView>(R.id.title_text).text = "供应商备注"
        }else{
            requireView().findViewById<TextView>(R.id.title_text).text = "客户备注"
        }

        requireView().findViewById<TextView>(R.id.client_memo).text = item.memo
        requireView().findViewById<TextView>(R.id.client_memo1).text = item.memo1
        requireView().findViewById<TextView>(R.id.client_memo2).text = item.memo2
        requireView().findViewById<TextView>(R.id.client_memo3).text = item.memo3
        requireView().findViewById<TextView>(R.id.client_memo4).text = item.memo4


    }

}
