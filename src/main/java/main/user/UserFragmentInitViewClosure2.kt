/*
 * Click handler that asks the user to confirm exiting, passing the dialog's button clicks to
 * UserFragmentInitViewClosure2x1.
 */
package main.user

import android.view.View

import com.base.views.XDialog

internal class UserFragmentInitViewClosure2(val fragment: UserFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        XDialog.getInstance(fragment.mActivity).setWarm("确定退出？").setOnBtnClick(UserFragmentInitViewClosure2x1(this)).show()
    }
}
