/*
 * Click handler for the birthday row: opens the SelectDialogHelper date picker, then sends the
 * selected value with updateInfo and shows it in user_info_birthday; no User object is touched.
 */
package main.user

import android.view.View
import android.widget.TextView

import base.utils.SelectDialogHelper

import main.R

internal class UserInfoActivityOnCreateClosure6(val activity: UserInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        SelectDialogHelper.showDateSelect(activity.mContext, SelectDialogHelper.ObjectBack { selectedObj, _ ->
            activity.updateInfo("birthday", selectedObj)
            val textView = activity.findViewById<TextView>(R.id.user_info_birthday)
            textView.text = selectedObj
        })
    }
}
