/*
 * Click handler that asks the user to confirm revoking the privacy terms;
 * RevokePrivacyConfirmListener acts on the answer.
 */
package main.user

import android.view.View

import com.base.views.XDialog

internal class UserFragmentInitViewClosure8(val fragment: UserFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        XDialog.getInstance(fragment.mActivity).setWarm("确定要撤回隐私条例吗?").setOnBtnClick(RevokePrivacyConfirmListener(this)).show()
    }
}
