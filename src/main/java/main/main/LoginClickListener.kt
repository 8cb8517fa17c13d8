/*
 * Handles the login button. It checks the account field, then the password field, then the
 * activity's isRead flag. It stops at the first failure and shows a toast. If all checks pass, it
 * shows a loading dialog and posts the typed credentials to "users/login". The reply goes to
 * LoginSuccessCallback.
 */
package main.main

import android.view.View
import android.widget.EditText
import base.http.Https
import com.base.views.XDialog
import com.base.views.XToast
import main.R

internal class LoginClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only an exactly empty string fails, so whitespace-only input passes. Because the
        // branches are chained, at most one message is shown per click.
        if (activity.findViewById<EditText>(R.id.et_name).text.toString() == "") {
            XToast.normal("请输入账号")
        } else if (activity.findViewById<EditText>(R.id.et_psw).text.toString() == "") {
            XToast.normal("请输入密码")
        } else if (!activity.isRead) {
            XToast.normal("请阅读并同意用户协议和用户隐私政策")
        } else {
            XDialog.getInstance(activity.mContext).showLoading("登录中")
            Https.getInstance(activity.mContext)
                .setToken(true)
                .setDefaultDialog(false)
                .setParams("username", activity.findViewById<EditText>(R.id.et_name).text.toString())
                .setParams("password", activity.findViewById<EditText>(R.id.et_psw).text.toString())
                .executeCloud("users/login", LoginSuccessCallback(activity))
        }
    }
}
