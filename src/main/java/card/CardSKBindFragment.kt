/*
 * Binds a hot-water account to the current card. The user ID and phone entered in two text fields
 * are sent with the member ID and the activity's cardId to "sk/optdata/bindSchool". After a
 * successful response the fragment shows the server message and moves on to CardSKPaymentFragment.
 */
package card

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

class CardSKBindFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_skbind)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "热水缴费绑定"

        requireView().findViewById<RTextView>(R.id.sk_bind).setOnClickListener { bindSk() }
    }

    private fun bindSk() {
        // Fields are checked in order, ID first and then phone, and each stops at the first empty
        // one; only an exactly empty text fails, so spaces get through.
        if (requireView().findViewById<EditText>(R.id.card_sk_id).text.toString()==""){
            XToast.normal("请输入用户ID")
            return
        }
        if (requireView().findViewById<EditText>(R.id.card_sk_tel).text.toString()==""){
            XToast.normal("请输入手机号")
            return
        }
        HttpHelper.getInstance(mActivity)
                .setParams("skPhone", requireView().findViewById<EditText>(R.id.card_sk_tel).text.toString())
                .setParams("skId", requireView().findViewById<EditText>(R.id.card_sk_id).text.toString())
                .setParams("empId", User.get().tenant.memberId)
                .setParams("cardId", mActivity.get("cardId",""))
                .executeOpt("sk/optdata/bindSchool", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        // Navigation happens only inside onSuccess, so a failed bind leaves the
                        // user on this screen.
                        toggleToWithFinish(CardSKPaymentFragment::class.java)
                    }

                    override fun onError(error: String) {
                    }
                })
    }

    override fun initData() {
    }
}
