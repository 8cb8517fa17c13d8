/*
 * Runs a hot-water card recharge. The user types an amount and taps confirm, which opens a
 * transaction-password dialog. The entered password is sent to "optdata/10078". Only when that
 * call succeeds does skChongzhi post the recharge to "sk/recharge". The message, current balance
 * and card id come from mActivity.get under "msg", "cardBalance" and "cardId", each defaulting to
 * an empty string. On success the server's reply is shown in a dialog, and its confirm button
 * leaves the screen through backTo.
 */
package card

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

class CardSKPaymentFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_skpayment)
    }

    override fun initView() {

        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        (requireView().findViewById<View>(R.id.title_text) as TextView).text = "热水缴费"

        (requireView().findViewById<View>(R.id.card_sk_msg) as TextView).text = mActivity.get("msg", "")
        (requireView().findViewById<View>(R.id.card_sk_balance) as TextView).text ="当前余额：" + mActivity.get("cardBalance", "") + " 元"

        // Confirm only opens the password flow; the amount is checked inside showPWDDialog, so an
        // empty amount never reaches the dialog.
        requireView().findViewById<RTextView>(R.id.sk_confirm).setOnClickListener { showPWDDialog() }

    }

    override fun initData() {

    }


    private fun showPWDDialog() {
        // Only an empty amount is rejected here; any other text, such as "0" or "12.5", passes as
        // typed.
        if ((requireView().findViewById<View>(R.id.card_sk_money) as EditText).text.toString() == "") {
            XToast.normal("请输入充值金额")
            return
        }
        val helper = XViewHelper(mActivity, R.layout.layout_dialog_check_pwd)
        val editText = helper.getView(R.id.edit_password) as EditText
        // setBtnClickDismiss(false) keeps the dialog open when the password is empty, so the user
        // can retry after the toast; every close goes through the explicit XDialog.dismiss calls
        // below.
        XDialog.getInstance(mActivity).setCustomView(helper.convertView).setBtnClickDismiss(false).setOutSideClickDismiss(false)
                .setCancelBtn("取消").setConfirmBtn("确定").setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                    override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
                        // Button index 0 is handled as confirm; any other index just closes the
                        // dialog without a request.
                        if (which == 0) {
                            if (editText.text.toString() != "") {
                                // The dialog is closed before the password check starts, so a
                                // failed check shows its toast on the bare fragment and the user
                                // must tap confirm again.
                                XDialog.dismiss()
                                checkPWD(editText.text.toString())
                            } else {
                                XToast.normal("请输入您的交易密码")
                            }
                        } else {
                            XDialog.dismiss()
                        }
                    }
                }).show()
    }

    private fun checkPWD(pwd: String) {
        HttpHelper.getInstance(mActivity).setParams("pwd", pwd)
                .executeOpt("optdata/10078", object : OnOkGo<String>() {
                    override fun onSuccess(s: String) {
                        // The success body is ignored; reaching onSuccess is the only condition
                        // for starting the recharge.
                        skChongzhi()

                    }

                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })
    }

    private fun skChongzhi() {
        val ason = Ason()
        // The amount is sent under the key "cardBalance" as the raw EditText text, with no number
        // parsing.
        ason.put("cardBalance", (requireView().findViewById<View>(R.id.card_sk_money) as EditText).text.toString())
        ason.put("empId", User.get().tenant.memberId)
        ason.put("cardId", mActivity.get("cardId", ""))
        // The three fields are serialized into one JSON string and sent as the single "account"
        // parameter.
        HttpHelper.getInstance(mActivity).setParams("account", ason.toString())
                .executeOpt("sk/recharge", object : OnOkGo<String>() {
                    override fun onSuccess(s: String) {
                        // The server's success text becomes the dialog message; only button index
                        // 0 calls backTo, so other buttons leave the user on this screen.
                        XDialog.getInstance(mActivity).setWarm(s).setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
                                if (which == 0) {
                                    backTo()
                                }
                            }
                        }).show()
                    }

                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })
    }

}
