/*
 * Changes the user's password. The submit handler checks that the old and new fields are filled
 * and that the repeat field matches the new one, then posts newPwd and oldPwd to
 * users/update_pwd_user. Success shows a notice whose button clears the session and returns to
 * BaseConfig.exitClass; failure toasts the server's message.
 */
package main.user

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.BaseConfig
import base.base.BaseActivity
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.base.views.XDialog
import com.base.views.XToast

import main.R

class UserSafeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_safe)
        statusBarWhite(true)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        findViewById<TextView>(R.id.title_text).text = "修改密码"
        findViewById<Button>(R.id.reg_submit).setOnClickListener {
            // Checks run in order and stop at the first failure, so only one toast appears. An
            // empty repeat field is caught by the match check, because the new password is already
            // known to be non-empty.
            if (findViewById<EditText>(R.id.psw_old).text.toString() == "") {
                XToast.normal("请输入原密码")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.psw_new).text.toString() == "") {
                XToast.normal("请输入新密码")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.psw_re).text.toString() != findViewById<EditText>(R.id.psw_new).text.toString()) {
                XToast.normal("两次密码不一致")
                return@setOnClickListener
            }
            Https.getInstance(mContext)
                .setParams("newPwd", findViewById<EditText>(R.id.psw_new).text.toString())
                .setParams("oldPwd", findViewById<EditText>(R.id.psw_old).text.toString())
                .executeCloud("users/update_pwd_user", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        // The button callback ignores which, so any button clears token, userId
                        // and psw, calls User.update and opens the exit screen. The remember flag
                        // and ref_token are not changed here, unlike on the account cancellation
                        // screen.
                        XDialog.getInstance(mContext).setWarm("修改密码成功,请重新登录")
                            .setCancelBtn("")
                            .setOnBtnClick { context, dialog, which ->
                                User.get().token = ""
                                User.get().userId = ""
                                User.get().psw = ""
                                User.update()
                                turnTo(BaseConfig.exitClass)
                            }.show()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }

                })
        }
    }

}
