/*
 * Shows the bank and tax details of a FollowClient delivered as a sticky EventBus event. The
 * fragment registers in onStart, with a check that avoids registering twice, and unregisters in
 * onFinish. Because the event is sticky, one posted before registration still arrives once the
 * fragment registers, and it is handled on the main thread.
 */
package oa.fragment.customer

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import com.base.utils.XUtils
import oa.R
import oa.bean.FollowClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OaCustomerBankFragment:BaseFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oa_suppliers_bank);
    }


    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo();
        }
    }

    override fun initData() {

    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceice(item: FollowClient){
        // Both branches set the same title, so the isSupplier flag does not change what is
        // displayed.
        if(item.isSupplier){
            requireView().findViewById<TextView>(R.id.title_text).setText("银行资料");
        }else{
            requireView().findViewById<TextView>(R.id.title_text).setText("银行资料");
        }

        // Numeric fields are passed through XUtils.convertToStr before display, while the invoice
        // flag is shown as one of two fixed labels.
        requireView().findViewById<TextView>(R.id.client_advPay).setText(XUtils.convertToStr(item.advPay))
        requireView().findViewById<TextView>(R.id.client_advDeposit).setText(XUtils.convertToStr(item.advDeposit))
        requireView().findViewById<TextView>(R.id.client_taxNum).setText(item.taxNum);
        requireView().findViewById<TextView>(R.id.client_taxRate).setText(XUtils.convertToStr(item.taxRate));
        requireView().findViewById<TextView>(R.id.client_invoice).setText(if(item.invoice) "是" else "否");
    }
}
