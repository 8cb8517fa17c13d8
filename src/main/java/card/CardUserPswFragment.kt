/*
 * Sets or changes the member's transaction password. initData fetches the profile again from
 * "getdata/10007" and sets hasPsw from paymentPassword. That flag decides whether the old-password
 * field is shown and whether it must be filled in. On submit the checks run in order: old password
 * present when required, new password exactly six characters, then confirmation equal to the new
 * password. setData sends both values to "optdata/10002" and shows the server's reply as a toast
 * whether the call succeeds or fails.
 */
package card

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.user.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XAsonUtils
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

class CardUserPswFragment : BaseFragment() {
    /**
     * Stays false until the profile loads, so a submit before then skips the old-password check.
     */
    private var hasPsw: Boolean = false
    private var user: User? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_user_psw)
    }

    override fun initView() {

        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        (requireView().findViewById<View>(R.id.title_text) as TextView).text = "交易密码"


        requireView().findViewById<RTextView>(R.id.user_psw_submit).setOnClickListener {
            if (hasPsw) {
                if ((requireView().findViewById<View>(R.id.user_psw_old) as EditText).text.toString() == "") {
                    XToast.normal("请输入旧密码")
                    return@setOnClickListener
                }
            }
            // Only the character count is tested; the new password is re-read from the field for
            // each comparison.
            if ((requireView().findViewById<View>(R.id.user_psw_new) as EditText).text.toString().length != 6) {
                XToast.normal("新密码必须为6位数字")
            } else if ((requireView().findViewById<View>(R.id.user_psw_re) as EditText).text.toString() != (requireView().findViewById<View>(R.id.user_psw_new) as EditText).text.toString()) {
                XToast.normal("两次密码不一致")
            } else {
                setData()
            }
        }
    }

    override fun initData() {
        HttpHelper.getInstance(mActivity).setParams("memberId", base.bean.main.User.get().tenant.memberId)
                .executeData("getdata/10007", object : OnOkGo<Ason>() {
                    override fun onSuccess(ason: Ason) {
                        user = Ason.deserialize(ason, User::class.java)
                        // A null deserialization result makes the safe call yield null, which
                        // compares unequal to "1" and leaves hasPsw false.
                        hasPsw = user?.paymentPassword == "1"
                        (requireView().findViewById<View>(R.id.user_psw_old) as EditText).visibility = if (hasPsw) View.VISIBLE else View.GONE
                    }

                    override fun onError(s: String) {

                    }
                })
    }


    private fun setData() {
        HttpHelper.getInstance(mActivity)
                .setParams("pwd", XAsonUtils.getAson()
                        .put("oldPwd", (requireView().findViewById<View>(R.id.user_psw_old) as EditText).text.toString())
                        .put("newPwd", (requireView().findViewById<View>(R.id.user_psw_new) as EditText).text.toString()).toString())
                .executeOpt("optdata/10002", object : OnOkGo<String>() {
                    // The reply is only shown as a toast; the screen stays open and the fields are
                    // not cleared.
                    override fun onSuccess(s: String) {
                        XToast.normal(s)
                    }

                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })
    }


}
