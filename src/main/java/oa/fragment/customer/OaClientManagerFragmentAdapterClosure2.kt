/*
 * Builds the row adapter for the client list of OaClientManagerFragment, backed by the fragment's
 * datas list. Each row shows a FollowClient's name, status, contact and phone. Tapping the row
 * content opens the customer detail screen with that item. The delete button asks for confirmation
 * before passing the item to the fragment's del.
 */
package oa.fragment.customer

import android.app.Dialog
import android.content.Context
import android.view.View
import com.base.views.XDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.zhl.cbdialog.CBDialogBuilder
import oa.R
import oa.bean.FollowClient
import org.greenrobot.eventbus.EventBus

class OaClientManagerFragmentAdapterClosure2(val fragment: OaClientManagerFragment):()->OaClientManagerFragmentAdapterClosure2.ClientAdapter{
    /**
     * Each call builds a new adapter, passing this object so rows can reach the fragment's
     * mActivity, toggleTo and del.
     */
    override fun invoke(): ClientAdapter {
        return ClientAdapter(this,R.layout.layout_oa_suppliers_main,fragment.datas)
    }

    class ClientAdapter(private val factory: OaClientManagerFragmentAdapterClosure2,layout: Int, datas: MutableList<FollowClient>?) : BaseQuickAdapter<FollowClient, BaseViewHolder>(layout,datas) {
        override fun convert(helper: BaseViewHolder, item: FollowClient) {
            var swipeMenuLayout=helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
            helper.getView<View>(R.id.content).setOnClickListener {
                // The item is posted as a sticky event before the screen switch, so a subscriber
                // that registers later still receives it.
                EventBus.getDefault().postSticky(item)
                factory.fragment.toggleTo(OaCustomerDetailFragment::class.java)
            }
            helper.getView<View>(R.id.del).setOnClickListener {
              // The swipe menu is closed before the dialog opens, so the row is not left open
              // behind it.
              swipeMenuLayout.quickClose()
                XDialog.getInstance(factory.fragment.mActivity).setWarm("确定删除该客户？")
                    .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                        override fun onDialogbtnClick(context: Context, dialog: Dialog, confirm: Int) {
                            // Only a callback value of 0 deletes; any other value just closes the
                            // dialog.
                            if (confirm == 0) {
                                factory.fragment.del(item)
                            }
                        }

                    })
                    .show()
            }
            helper.setText(R.id.title,item.clientName)
            helper.setText(R.id.status,item.statusName)
            helper.setText(R.id.name,item.contactPerson)
            helper.setText(R.id.phone,item.phone)
        }

    }
}
