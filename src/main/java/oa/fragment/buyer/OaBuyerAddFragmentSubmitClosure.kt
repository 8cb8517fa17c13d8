/*
 * Handles the purchase-request submission response: on success it shows a confirmation dialog
 * whose button calls fragment.backTo, and on failure it shows the error text as a toast.
 */
package oa.fragment.buyer


import base.http.OnOkGo

import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

class OaBuyerAddFragmentSubmitClosure(val fragment: OaBuyerAddFragment) : OnOkGo<String>() {

    override fun onSuccess(result: String) {
        //采购申请成功
        XDialog.getInstance(fragment.mActivity)
                .setWarm("采购申请成功")
                .setCancelBtn("")
                .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { context, dialog, which -> fragment.backTo() })
                .show()
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }

}
