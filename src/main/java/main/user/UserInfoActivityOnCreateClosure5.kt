/*
 * Click handler for the sex row: shows a bottom list with two fixed options and applies the picked
 * label.
 */
package main.user

import android.view.View
import android.widget.TextView

import base.bean.main.User

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener

import main.R

internal class UserInfoActivityOnCreateClosure5(val activity: UserInfoActivity, val user: User) : View.OnClickListener {
    override fun onClick(v: View?) {
        XPopup.Builder(activity.mContext)
                .asBottomList("性别", arrayOf("男", "女"), OnSelectListener { _, text ->
                    activity.updateInfo("sex", text)
                    // Only the two list labels can arrive here, so no validation runs; the index
                    // argument is ignored.
                    val textView = activity.findViewById<TextView>(R.id.user_info_sex)
                    textView.text = text
                    user.sex = text
                }).show()
    }
}
