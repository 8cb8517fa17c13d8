/*
 * Receives the submit result as a String: on success, the text appears in a dialog whose button
 * click calls the owner's backTo(); on error, only a toast appears.
 */
package oa.fragment.task


import base.http.OnOkGo

import com.base.views.XDialog
import com.base.views.XToast

class OaTaskLogsFragmentSubmitClosure(val owner: OaTaskLogsFragment) : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        XDialog.getInstance(owner.mActivity)
                .setWarm(result)
                .setCancelBtn("")
                .setOnBtnClick(OaTaskLogsSubmitDialogListener(this))
                .show()
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
