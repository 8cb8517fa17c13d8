/*
 * On dialog index 0, it clears the saved token, user id, password, remember flag and refresh
 * token, saves User, then opens BaseConfig.exitClass through the owner's fragment activity; other
 * indices do nothing.
 */
package main.user

import android.app.Dialog
import android.content.Context
import base.BaseConfig
import base.bean.main.User
import com.zhl.cbdialog.CBDialogBuilder

internal class UserFragmentInitViewClosure2x1(val owner: UserFragmentInitViewClosure2) : CBDialogBuilder.onDialogbtnClickListener {
    override fun onDialogbtnClick(context: Context, dialog: Dialog, index: Int) {
        if (index == 0) {
            User.get().token = ""
            User.get().userId = ""
            User.get().psw = ""
            User.get().remember = false
            User.get().ref_token=""
            User.update()
            owner.fragment.mActivity.turnTo(BaseConfig.exitClass)
        }
    }

}
