/*
 * Click handler for the email row: opens an XPopup input dialog prefilled with user.email and
 * accepts the entry only when XRegexUtils.checkEmail returns true.
 */
package main.user

import android.view.View
import android.widget.TextView

import base.bean.main.User

import com.base.utils.XRegexUtils
import com.base.views.XToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnInputConfirmListener

import main.R

internal class UserInfoActivityOnCreateClosure4(val activity: UserInfoActivity, val user: User) : View.OnClickListener {
    override fun onClick(v: View?) {
        XPopup.Builder(activity.mContext)
                .asInputConfirm("修改邮箱", "", user.email, OnInputConfirmListener { text ->
                    if (!XRegexUtils.checkEmail(text))
                        XToast.normal("邮箱不符合格式")
                    else {
                        // Accepted text is sent under the key "email", then shown in
                        // user_info_mail and stored on the User, in that order.
                        activity.updateInfo("email", text)
                        val textView = activity.findViewById<TextView>(R.id.user_info_mail)
                        textView.text = text
                        user.email = text
                    }
                }).show()

    }
}
