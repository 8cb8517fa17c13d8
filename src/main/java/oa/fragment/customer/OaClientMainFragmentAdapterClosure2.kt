/*
 * Builds the client list adapter. Each FollowClient row shows the client name, status, contact
 * person and phone. Tapping a row hands that client to the detail screen through a sticky EventBus
 * event and then switches fragments.
 */
package oa.fragment.customer

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import oa.R
import oa.bean.FollowClient

import org.greenrobot.eventbus.EventBus

class OaClientMainFragmentAdapterClosure2(val fragment: OaClientMainFragment) : () -> BaseQuickAdapter<FollowClient, BaseViewHolder> {

    override fun invoke(): BaseQuickAdapter<FollowClient, BaseViewHolder> {
        // The adapter uses the fragment's own datas list as its data and inflates
        // layout_oa_suppliers_main for each row.
        return object : BaseQuickAdapter<FollowClient, BaseViewHolder>(R.layout.layout_oa_suppliers_main, fragment.datas) {
            override fun convert(helper: BaseViewHolder, item: FollowClient) {
                val view = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                // Swiping is turned off, so the row's swipe menu cannot be opened from this list.
                view.setSwipeEnable(false)
                helper.getView<View>(R.id.content).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The event is posted sticky and before the switch. A sticky event stays
                        // stored, so the detail fragment can still pick up the client when it
                        // subscribes after being shown.
                        EventBus.getDefault().postSticky(item)
                        fragment.toggleTo(OaCustomerDetailFragment::class.java)
                    }
                })
                helper.setText(R.id.title, item.clientName)
                helper.setText(R.id.status, item.statusName)
                helper.setText(R.id.name, item.contactPerson)
                helper.setText(R.id.phone, item.phone)
            }
        }
    }

}
