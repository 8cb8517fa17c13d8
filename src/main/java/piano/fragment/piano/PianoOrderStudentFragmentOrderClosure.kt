/*
 * Reports the result of a reservation request. Any code other than 1 shows the server's msg as a
 * toast, while code 1 opens a success dialog whose button click calls the fragment's backTo.
 */
package piano.fragment.piano

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast

class PianoOrderStudentFragmentOrderClosure(val fragment: PianoOrderStudentFragment) : OnOkGo<Ason>() {

    override fun onSuccess(result: Ason) {
        result.apply {
            // A missing code defaults to 0, so the request counts as failed.
            val code = get("code", 0)
            if (code == null || code != 1)
                XToast.normal(get("msg", ""))
            else
                XDialog.getInstance(fragment.mActivity)
                        .setWarm("预约成功")
                        .setCancelBtn("")
                        .setBtnClickDismiss(true)
                        .setOnBtnClick { _, _, _ -> fragment.backTo() }
                        .show()
        }
    }

    override fun onError(s: String) {

    }

}
