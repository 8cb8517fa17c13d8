/*
 * Handles the result of a request made for the given fragment: success shows a one-button dialog
 * whose click calls backTo on the fragment, and failure shows the error as a toast.
 */
package oa.fragment.progress


import base.http.Https
import base.http.OnOkGo

import com.base.views.XDialog
import com.base.views.XToast

class OaProgressApproveDetailFragmentOpt2Closure(private val fragment: OaProgressApproveDetailFragment, private val reason: String) : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        // An empty reason selects the fixed message, and any other reason becomes the dialog text
        // instead.
        if (reason == "")
            XDialog.getInstance(fragment.mActivity)
                    .setWarm("\u63d0\u4ea4\u6210\u529f")
                    .setCancelBtn("")
                    .setOnBtnClick { context, dialog, btnIndex -> fragment.backTo() }
                    .show()
        else
            XDialog.getInstance(fragment.mActivity)
                    .setWarm(reason)
                    .setCancelBtn("")
                    .setOnBtnClick { context, dialog, btnIndex -> fragment.backTo() }
                    .show()
    }

    override fun onError(error: String) {
        XToast.normal(error)
        Https.disShow()
    }
}
