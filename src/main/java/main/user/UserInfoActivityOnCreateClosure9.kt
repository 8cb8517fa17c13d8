/*
 * Click handler for real-name verification: if the cached User has no real name, it shows a custom
 * XDialog asking for a name and an ID number, requires both to be non-empty, and posts them to
 * users/card_auth; otherwise it only shows a toast.
 */
package main.user

import android.view.View
import android.widget.EditText
import android.widget.TextView

import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import main.R

/**
 * Description: 实名认证
 *
 */
internal class UserInfoActivityOnCreateClosure9(val activity: UserInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val user = User.get()
        // Only an exactly empty realname counts as unverified; any other value, even spaces, takes
        // the toast branch.
        if (user.realname == "") {
            val helper = XViewHelper(activity.mContext, R.layout.layout_user_detail_dialog_reviews)
            // Going by the warnings below, work_event holds the real name and work_situation the
            // ID number; both are dereferenced with !!, so the layout must contain these ids.
            val editWorkEvent = helper.getView<EditText>(R.id.work_event)
            val editWorkSituation = helper.getView<EditText>(R.id.work_situation)
            helper.setOnClickListener(R.id.cancel, View.OnClickListener { XDialog.dismiss() })
            helper.setOnClickListener(R.id.confirm, View.OnClickListener {
                // The name is checked before the ID number, so with both fields empty only the
                // name warning appears.
                if (editWorkEvent!!.text.toString() == "") {
                    XDialog.getInstance(activity.mContext).setWarm("请输入真实姓名").setCancelBtn("")
                            .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _, _, _ -> }).show()
                } else if (editWorkSituation!!.text.toString() == "") {
                    XDialog.getInstance(activity.mContext).setWarm("请输入身份证号码").setCancelBtn("")
                            .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _, _, _ -> }).show()
                } else {
                    // The form is closed before the request is sent, so a failure shows only the
                    // error toast.
                    XDialog.dismiss()
                    val realNameS = editWorkEvent.text.toString()
                    val cardS = editWorkSituation.text.toString()
                    Https.getInstance(activity.mContext).setParams("name", realNameS)
                            .setParams("card", cardS).executeCloud("users/card_auth", object : OnOkGo<String>() {
                                // Success updates only the label; User.get().realname is not
                                // changed here.
                                override fun onSuccess(result: String) {
                                    val textView = activity.findViewById<TextView>(R.id.user_info_realName)
                                    textView.text = realNameS
                                }

                                override fun onError(error: String) {
                                    XToast.normal(error)
                                }
                            })
                }
            })
            XDialog.getInstance(activity.mContext).setCustomView(helper.convertView).setWidth(0.9f).show()
        } else {
            XToast.normal("该账号已实名认证")
        }
    }
}
