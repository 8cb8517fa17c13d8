/*
 * Handles the server reply to a room reservation request. Code 1 opens a dialog that returns to
 * the previous screen. Any other code shows the server's msg.
 */
package lab.fragment.lab

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast

class LabOrderRoomFragmentOrderROOMClosure(private val fragment: LabOrderRoomFragment) : OnOkGo<Ason>() {
    override fun onError(s: String) {

    }

    override fun onSuccess(result: Ason) {
        // A reply without a code is read as 0, which takes the failure branch.
        val code = result.get("code", 0)

        if (code == null || code != 1) {
            XToast.normal(result.get<String>("msg", ""))
        } else {
            XDialog.getInstance(fragment.mActivity)
                .setWarm("预约成功")
                .setCancelBtn("")
                .setBtnClickDismiss(true)
                .setOnBtnClick { _, _, _ ->
                    fragment.backTo()
                }.show()
        }
    }

}
