/*
 * Shows the main details of one FollowClient record and links to three sibling fragments for
 * person, bank and memo data. The data arrives through the default EventBus: onStart registers,
 * the sticky subscription hands over the latest posted FollowClient, and onReceice fills the title
 * and text fields. onFinish unregisters. Each link handler calls toggleTo with a target fragment
 * class. Each target subscribes to the same sticky event to fill its own views.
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

class OaCustomerDetailFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_suppliers_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                backTo()
            }
        })

        // Each link passes only a class, so the target takes its data from the sticky FollowClient
        // on the bus rather than from this fragment.
        requireView().findViewById<TextView>(R.id.client_more_person).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@OaCustomerDetailFragment.toggleTo(OaCustomerPersonFragment::class.java)
            }
        })

        requireView().findViewById<TextView>(R.id.client_more_bank).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@OaCustomerDetailFragment.toggleTo(OaCustomerBankFragment::class.java)
            }
        })

        requireView().findViewById<TextView>(R.id.client_more_dept).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@OaCustomerDetailFragment.toggleTo(OaCustomerDeptFragment::class.java)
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
        // The guard avoids the exception EventBus raises when the same object registers a second
        // time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceice(item: FollowClient) {

        // Only the title depends on isSupplier; every other field is written the same way for
        // suppliers and customers.
        if (item.isSupplier){
            requireView().findViewById<TextView>(R.id.title_text).text = "供应商详情"
        }else{
            requireView().findViewById<TextView>(R.id.title_text).text = "客户详情"
        }

        requireView().findViewById<TextView>(R.id.client_name).text = item.clientName
        // The template joins three fields with spaces and prints a null field as the text null.
        // For example, province A, city null and address B give "A null B".
        requireView().findViewById<TextView>(R.id.client_address).text = "${item.province} ${item.city} ${item.address}"
        requireView().findViewById<TextView>(R.id.client_bank_account).text = item.bankAccount
        requireView().findViewById<TextView>(R.id.client_bank_type).text = item.bank
        requireView().findViewById<TextView>(R.id.client_dept).text = item.deptName
        requireView().findViewById<TextView>(R.id.client_person).text = item.contactPerson
        requireView().findViewById<TextView>(R.id.client_phone).text = item.phone
        requireView().findViewById<TextView>(R.id.client_managerName).text = item.managerName

    }

}
