/*
 * Shows the contact and classification fields of one FollowClient record, such as phone, email,
 * website, and the price rate and level names. The fragment takes no arguments. Once onStart
 * registers it with the default EventBus, the sticky FollowClient subscription delivers the most
 * recent record. Its values are then copied into the layout's TextViews on the main thread, and
 * onFinish unregisters the fragment.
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

class OaCustomerPersonFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_suppliers_person)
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
        // Registering twice would make EventBus throw, so a repeated onStart checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Because delivery is sticky, the record can be posted before this fragment exists and still
     * arrive when it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceice(item: FollowClient) {

        // The title is the only text that differs between suppliers and customers.
        if (item.isSupplier){
            requireView().findViewById<TextView>(R.id.title_text).text = "供应商资料"
        }else{
            requireView().findViewById<TextView>(R.id.title_text).text = "客户资料"
        }


        requireView().findViewById<TextView>(R.id.client_tel).text = item.tel
        requireView().findViewById<TextView>(R.id.client_email).text = item.email
        requireView().findViewById<TextView>(R.id.client_fax).text = item.fax
        requireView().findViewById<TextView>(R.id.client_website).text = item.website
        requireView().findViewById<TextView>(R.id.client_natureTypeName).text = item.natureTypeName
        requireView().findViewById<TextView>(R.id.client_priceRateName).text = item.priceRateName
        requireView().findViewById<TextView>(R.id.client_levelTypeName).text = item.levelTypeName
        requireView().findViewById<TextView>(R.id.client_product).text = item.product

    }

}
