/*
 * Click handler for the nickname row: opens an XPopup input dialog prefilled with user.nickName;
 * an empty entry only shows a toast, otherwise the text is sent and applied.
 */
package main.user

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import base.bean.main.User

import com.base.views.XToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnInputConfirmListener

import main.R

internal class UserInfoActivityOnCreateClosure3(val activity: UserInfoActivity, val user: User) : View.OnClickListener {
    override fun onClick(v: View?) {
        XPopup.Builder(activity.mContext)
                .asInputConfirm("修改昵称", "", user.nickName, OnInputConfirmListener { text ->
                    if (TextUtils.isEmpty(text))
                        XToast.normal("昵称不能为空")
                    else {
                        // The label and the User field change right after this call; this handler
                        // checks no result of updateInfo.
                        activity.updateInfo("nickName", text)
                        val textView = activity.findViewById<TextView>(R.id.user_info_nick)
                        textView.text = text
                        user.nickName = text
                    }
                }).show()
    }
}
