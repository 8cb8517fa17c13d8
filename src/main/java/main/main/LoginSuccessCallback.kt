/*
 * Handles a successful login reply. It copies the tokens and user id from the response into the
 * User singleton, along with the typed credentials and several flags. It then persists them,
 * registers the push alias under the user id, and opens MainActivity.
 */
package main.main

import android.text.TextUtils
import base.bean.main.User
import base.http.OnOkGo
import cn.jpush.android.api.JPushInterface
import com.afollestad.ason.Ason
import com.base.views.XToast
import main.MainActivity
import main.R
import android.widget.EditText

internal class LoginSuccessCallback(private val activity: LoginActivity) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // The token gets the prefix only when access_token is non-empty. Otherwise an empty string
        // is stored.
        User.get().setToken(
            if (!TextUtils.isEmpty(result.get("access_token"))) "Bearer" + result.get(
                "access_token"
            ) else ""
        )
        User.get().setRef_token(result.get("ref_token") as String?)
        User.get().setUserId(result.get("userId") as String?)
        // Name and password are read from the fields when the reply arrives.
        User.get().setName(activity.findViewById<EditText>(R.id.et_name).text.toString())
        User.get().setPsw(activity.findViewById<EditText>(R.id.et_psw).text.toString())
        User.get().setAgreement(true)
        User.get().setWx(false)
        User.get().setBind(result.getBool("isBind"))
        // Any previously held tenant is cleared for the new login.
        User.get().tenant = null
        // This is called after every setter, so all the fields above are set before update runs.
        User.update()
        JPushInterface.setAlias(activity.mContext, 0, result.get("userId") as String?)
        activity.turnTo(MainActivity::class.java)
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
