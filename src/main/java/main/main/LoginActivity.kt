/*
 * Runs the account login screen: the name field is prefilled from the stored User, the agreement
 * box drives isRead, and the submit button is handled by LoginClickListener with this activity.
 * For a stored user with a token, isWx set and isBind unset, it opens a dialog that requests a
 * code through LoginSendYzmCallback. It then binds phone and password, saving User and opening
 * MainActivity on success.
 */
package main.main

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import base.base.BaseActivity
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.base.utils.XSPUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast

import main.MainActivity
import main.R
import main.user.GetBackActivity

/**
 * 账号密码登录
 */
class LoginActivity : BaseActivity() {
    /**
     * These fields are internal, so code in this module that is given this activity, such as the
     * submit listener and the code callback, can reach them.
     */
    internal var isRead = false
    /**
     * bindPhone sends curPhone as the number and refuses to bind when the phone field no longer
     * matches it.
     */
    internal var curPhone = ""
    /**
     * The send-code button only issues a request while downCount is 0.
     */
    internal var downCount = 0
    // 绑定手机号的对话框（微信登录的账号未绑定手机时）
    internal val phoneBindHelper: XViewHelper by lazy { XViewHelper(mContext, R.layout.layout_user_bind_phone_wx) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        statusBarWhite(true)
        findViewById<EditText>(R.id.et_name).setText(User.get().name)
        // isRead starts from the stored agreement flag, and the listener below keeps it equal to
        // the checkbox afterwards.
        isRead = User.get().agreement
        findViewById<CheckBox>(R.id.login_read).isChecked = isRead
        findViewById<CheckBox>(R.id.login_read).setOnCheckedChangeListener { _, checked -> isRead = checked }
        findViewById<TextView>(R.id.login_agreement).setOnClickListener {
            openWeb("注册协议", "http://agreement-host.example/Agreement.html")
        }
        findViewById<TextView>(R.id.login_privacy).setOnClickListener {
            openWeb("隐私条例", "http://www.privacy-host.example/privacy.html")
        }
        findViewById<Button>(R.id.login_submit).setOnClickListener(LoginClickListener(this))
        findViewById<TextView>(R.id.login_forget).setOnClickListener { turnTo(GetBackActivity::class.java) }
        if (!TextUtils.isEmpty(User.get().token) && User.get().isWx && !User.get().isBind) showBind()
    }

    /**
     * Writes the title and address under web_name and web_url before turnTo opens WebActivity.
     */
    private fun openWeb(name: String, url: String) {
        XSPUtils.put("web_name", name)
        XSPUtils.put("web_url", url)
        turnTo(WebActivity::class.java)
    }

    private fun showBind() {
        phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.send_code).setOnClickListener {
            // The number must be exactly 11 characters long; a 10-digit entry only shows a toast.
            if (phoneBindHelper.getView<TextView>(R.id.phone_number).text.toString().length != 11) {
                XToast.normal("请先输入正确的手机号码")
            } else if (downCount == 0) {
                Https.getInstance(mContext).setParams("phonecode", phoneBindHelper.getView<TextView>(R.id.phone_number).text.toString())
                        .setDefaultDialog(false)
                        .executeCloud("users/code_phone", LoginSendYzmCallback(this))
            }
        }
        // bindPhone runs only for the button reported with index 0.
        XDialog.getInstance(mContext).setCustomView(phoneBindHelper.convertView).setCancelBtn("取消").setConfirmBtn("确定")
                .setBtnClickDismiss(true).setOnBtnClick { _, _, index -> if (index == 0) bindPhone() }.show()
    }

    private fun bindPhone() {
        val code = phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.tel_yzm).text.toString()
        val psw = phoneBindHelper.getView<TextView>(R.id.pass_word).text.toString()
        // Checks run in order and stop at the first failure: phone unchanged, code filled,
        // password filled and typed the same twice, e.g. "abc" then "abd" gives the mismatch
        // toast.
        if (curPhone != phoneBindHelper.getView<TextView>(R.id.phone_number).text.toString()) {
            XToast.normal("修改手机号后请重新获取验证码")
        } else if (code == "") {
            XToast.normal("请输入验证码")
        } else if (psw == "" || psw != phoneBindHelper.getView<TextView>(R.id.pass_word_again).text.toString()) {
            XToast.normal(if (psw == "") "请输入登录密码" else "两次输入的登录密码不一样")
        } else {
            Https.getInstance(mContext).setParams("phonecode", curPhone).setParams("password", psw).setParams("code", code)
                    .executeCloud("users/bind/phone", object : OnOkGo<String>() {
                        override fun onSuccess(result: String) {
                            XToast.normal(result)
                            // The new phone and bound state are saved through User.update before
                            // moving on to MainActivity.
                            User.get().phone = curPhone
                            User.get().isBind = true
                            User.update()
                            turnTo(MainActivity::class.java)
                        }

                        override fun onError(error: String) {
                            XToast.normal(error)
                        }
                    })
        }
    }

    /**
     * Back returns true, so the default back handling is skipped and exitBy2Click is left to act;
     * other keys go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
