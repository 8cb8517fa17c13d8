/*
 * Runs a two-step password recovery screen with an e-mail path and a phone path, and the toggle
 * shows one of them at a time. On each path the first button validates its input and calls a
 * server endpoint; on success the check panel is hidden and the change panel is shown. The second
 * button checks the new password, its repeat and the code, then posts them to a reset endpoint
 * that both paths share. On success it shows a dialog whose first button leaves the screen, while
 * server replies and errors appear as toasts.
 */
package main.user

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity
import base.http.Https
import base.http.OnOkGo

import com.base.utils.XRegexUtils
import com.base.views.XDialog
import com.base.views.XToast

import main.R

/**
 * Every field is read afresh through findViewById at each use instead of being cached, so the
 * values sent are whatever the fields hold when a button is pressed.
 */
class GetBackActivity : BaseActivity() {
    /**
     * Records which panel the toggle last selected: 0 pairs with the e-mail panel and 1 with the
     * phone panel. With any other value the toggle does nothing.
     */
    private var check_type = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_back)

        initView()
    }

    private fun initView() {
        statusBarWhite(true)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        var view = findViewById<TextView>(R.id.title_text)
        view.text = "找回密码"

        // The checks run in order and stop at the first failure, so an empty account is reported
        // before a malformed address.
        findViewById<Button>(R.id.email_check).setOnClickListener {
            if (findViewById<EditText>(R.id.email_username).text.toString() == "") {
                XToast.normal("请输入账号")
            } else if (!XRegexUtils.checkEmail(findViewById<EditText>(R.id.email_email).text.toString())) {
                XToast.normal("请输入正确的邮箱")
            } else {
                checkEmail()
            }
        }

        findViewById<Button>(R.id.email_submit).setOnClickListener {
            if (findViewById<EditText>(R.id.email_psw).text.toString() == "") {
                XToast.normal("请输入你的密码")
            } else if (findViewById<EditText>(R.id.email_psw).text.toString().length < 6) {
                XToast.normal("密码必须大于6位")
            } else if (findViewById<EditText>(R.id.email_psw).text.toString() != findViewById<EditText>(R.id.email_psw_re).text.toString()) {
                XToast.normal("两次密码不一致")
            } else if (findViewById<EditText>(R.id.email_yzm).text.toString() == "") {
                XToast.normal("请输入邮箱验证码")
            } else {
                changeEmail()
            }

        }

        // Only the length is checked, so any 11-character text, digits or not, goes on to
        // checkTel.
        findViewById<Button>(R.id.tel_check).setOnClickListener {
            if (findViewById<EditText>(R.id.tel_username).text.toString().length != 11) {
                XToast.normal("请输入正确的手机号")
            } else {
                checkTel()
            }
        }

        findViewById<Button>(R.id.tel_submit).setOnClickListener {
            if (findViewById<EditText>(R.id.tel_psw).text.toString() == "") {
                XToast.normal("请输入你的密码")
            } else if (findViewById<EditText>(R.id.tel_psw).text.toString().length < 6) {
                XToast.normal("密码必须大于6位")
            } else if (findViewById<EditText>(R.id.tel_psw).text.toString() != findViewById<EditText>(R.id.tel_psw_re).text.toString()) {
                XToast.normal("两次密码不一致")
            } else if (findViewById<EditText>(R.id.tel_yzm).text.toString() == "") {
                XToast.normal("请输入手机验证码")
            } else {
                changeTel()
            }
        }

        // Toggles between e-mail and phone verification
        findViewById<TextView>(R.id.check_type_change).setOnClickListener {
            // Each press flips the value and swaps which of the two panels is visible. It also
            // relabels the toggle with the name of the other path.
            if (check_type == 0) {
                check_type = 1
                findViewById<TextView>(R.id.check_type_change).text = "邮箱验证"
                findViewById<LinearLayout>(R.id.email_total_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.tel_total_layout).visibility = View.VISIBLE
            } else if (check_type == 1) {
                check_type = 0
                findViewById<TextView>(R.id.check_type_change).text = "手机号验证"
                findViewById<LinearLayout>(R.id.email_total_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.tel_total_layout).visibility = View.GONE
            }
        }


        var spannableString = SpannableString("温馨提示：未绑定手机号码的用户，请联系管理员，不要重复注册账号。")
        // Colours characters 0 to 4 red, which is the label up to and including the full-width
        // colon. Because the span is inclusive-exclusive, text inserted at its start would take
        // the colour, but text inserted at index 5 would not.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#F74437")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        view = findViewById(R.id.tel_warm_text)
        view.text = spannableString

        spannableString = SpannableString("温馨提示：未绑定邮箱的用户，请联系管理员，不要重复注册账号。")
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#F74437")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        view = findViewById(R.id.mail_warm_text)
        view.text = spannableString
    }

    /**
     * Posts the account and e-mail address to index/10003 and shows the server's reply text
     * whether the call succeeds or fails.
     */
    private fun checkEmail() {
        Https.getInstance(mContext)
                .setParams("nameOrPhone", findViewById<EditText>(R.id.email_username).text.toString())
                .setParams("email", findViewById<EditText>(R.id.email_email).text.toString())
                .executeCloud("index/10003",
                        object : OnOkGo<String>() {

                            override fun onSuccess(result: String) {
                                XToast.normal(result)
                                // Swapping the check panel for the change panel here is the only
                                // step that moves the e-mail path forward.
                                findViewById<LinearLayout>(R.id.email_check_layout).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.email_change_layout).visibility = View.VISIBLE
                            }

                            override fun onError(error: String) {
                                XToast.normal(error)
                            }
                        })
    }


    /**
     * Sends only the phone number, under the phonecode key, to users/code_forget; unlike the
     * e-mail path, no account name goes with it.
     */
    private fun checkTel() {
        Https.getInstance(mContext)
                .setParams("phonecode", findViewById<EditText>(R.id.tel_username).text.toString())
                .executeCloud("users/code_forget",
                        object : OnOkGo<String>() {

                            override fun onSuccess(result: String) {
                                XToast.normal(result)
                                findViewById<LinearLayout>(R.id.tel_check_layout).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.tel_change_layout).visibility = View.VISIBLE
                            }

                            override fun onError(error: String) {
                                XToast.normal(error)
                            }
                        })
    }

    /**
     * Sends the account, new password and code to index/10004, the same endpoint the phone path
     * uses, with the account keyed as nameOrPhone.
     */
    private fun changeEmail() {
        Https.getInstance(mContext)
                .setParams("nameOrPhone", findViewById<EditText>(R.id.email_username).text.toString())
                .setParams("password", findViewById<EditText>(R.id.email_psw).text.toString())
                .setParams("code", findViewById<EditText>(R.id.email_yzm).text.toString())
                .executeCloud("index/10004",
                        object : OnOkGo<String>() {

                            override fun onSuccess(result: String) {
                                // The reply text becomes the dialog's message. Only the button
                                // reported as 0 leaves the screen, and any other button does
                                // nothing here.
                                XDialog.getInstance(mContext)
                                        .setOnBtnClick { context, dialog, btn ->
                                            if (btn == 0) {
                                                backTo()
                                            }
                                        }
                                        .setWarm(result).show()
                            }

                            override fun onError(error: String) {
                                XToast.normal(error)
                            }
                        })
    }

    /**
     * Works like changeEmail but reads the phone fields, so the phone number is sent as
     * nameOrPhone to the same index/10004 endpoint.
     */
    private fun changeTel() {
        Https.getInstance(mContext)
                .setParams("nameOrPhone", findViewById<EditText>(R.id.tel_username).text.toString())
                .setParams("password", findViewById<EditText>(R.id.tel_psw).text.toString())
                .setParams("code", findViewById<EditText>(R.id.tel_yzm).text.toString())
                .executeCloud("index/10004",
                        object : OnOkGo<String>() {

                            override fun onSuccess(result: String) {
                                XDialog.getInstance(mContext)
                                        .setOnBtnClick { context, dialog, btn ->
                                            if (btn == 0) {
                                                backTo()
                                            }
                                        }
                                        .setWarm(result).show()
                            }

                            override fun onError(error: String) {
                                // A failed reset only shows a toast, which leaves every entered
                                // field in place for another try.
                                XToast.normal(error)
                            }
                        })
    }
}
