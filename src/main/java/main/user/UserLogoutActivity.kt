/*
 * Handles account cancellation for the signed-in user. A checkbox must be ticked before the
 * confirm button opens a password dialog, and the entered password is sent to the users/cance
 * cloud endpoint. The isCheck flag is the only state shared between the checkbox and confirm
 * handlers. On success a notice wipes the session fields on User and opens BaseConfig.exitClass;
 * on error the server's message is toasted.
 */
package main.user

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.BaseConfig
import base.base.BaseActivity
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.base.utils.XSPUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast

import main.R
import main.main.WebActivity

class UserLogoutActivity : BaseActivity() {


    /**
     * Whether the agreement checkbox is ticked; it starts false, so the confirm button is blocked
     * until the checkbox is tapped once.
     */
    var isCheck = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_logout)
        statusBarWhite(true)

        findViewById<TextView>(R.id.title_text).text = "账号注销"
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        findViewById<TextView>(R.id.logout_content).text = "确认将${User.get().userName}账号注销"
        findViewById<TextView>(R.id.zx_xieyi).setOnClickListener {
            // Stores an empty page name and the agreement page address under web_name and web_url,
            // then opens WebActivity.
            XSPUtils.put("web_name", "")
            XSPUtils.put("web_url", "http://site.example/clear.html")
            turnTo(WebActivity::class.java)
        }
        findViewById<ImageView>(R.id.checkbox).setOnClickListener {
            // Flips isCheck and swaps the icon in the same branch, so the image always matches the
            // flag the confirm button reads.
            if(isCheck){
                isCheck = false
                findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_generic_uncheck)
            }else{
                isCheck = true
                findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_generic_check)
            }
        }
        findViewById<Button>(R.id.logout_confirm).setOnClickListener {
            if(!isCheck){
                XToast.normal("请先阅读并同意用户注销协议")
                return@setOnClickListener
            }
            confirm()
        }
    }

    private fun confirm() {
        val view = XViewHelper(mContext, R.layout.layout_dialog_password)
        val password = view.getView<EditText>(R.id.edit_password)
        // Button clicks do not dismiss the dialog, so an empty password keeps it open and shows a
        // toast. A which of 0 submits the password, and any other value closes the dialog.
        XDialog.getInstance(mContext).setCustomView(view.convertView)
            .setCancelBtn("取消")
            .setConfirmBtn("确定")
            .setTitle("注销认证")
            .setBtnClickDismiss(false)
            .setOnBtnClick { context, dialog, which ->
                if(which==0){
                    if(password.text.toString()==""){
                        XToast.normal("请输入登录密码进行认证")
                    }else{
                        logout(password.text.toString())
                    }
                }else{
                    XDialog.dismiss()
                }
            }.show()
    }

    private fun logout(psw : String){
        Https.getInstance(mContext).setParams("password",psw)
            .executeCloud("users/cance",object : OnOkGo<String>(){
                override fun onSuccess(result: String) {
                    XDialog.getInstance(mContext).setWarm("注销成功")
                        .setCancelBtn("")
                        .setOutSideClickDismiss(false)
                        .setOnBtnClick { context, dialog, which ->
                            if(which==0){
                                // Clears the token, user id, saved password, remember flag and
                                // refresh token. User.update is called only after all five are
                                // set, and then the exit screen opens.
                                User.get().token = ""
                                User.get().userId = ""
                                User.get().psw = ""
                                User.get().remember = false
                                User.get().ref_token = ""
                                User.update()
                                turnTo(BaseConfig.exitClass)
                            }
                        }.show()
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }

            })
    }

}
