/*
 * Handles the reply to a submit from OaFollowSubmitAddFragment: success shows the returned text in
 * a dialog with an empty cancel label, whose button click goes to
 * OaFollowSubmitAddFragmentSubmitOnSuccessClosure1x1; errors are toasted.
 */
package oa.fragment.follow

import base.http.OnOkGo

import com.base.views.XDialog
import com.base.views.XToast

class OaFollowSubmitAddFragmentSubmitClosure internal constructor(internal val fragment: OaFollowSubmitAddFragment) : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        XDialog.getInstance(fragment.mActivity)
            .setWarm(result)
            .setCancelBtn("")
            .setOnBtnClick(OaFollowSubmitAddFragmentSubmitOnSuccessClosure1x1(this))
            .show()
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
