/*
 * Handles the reply to an upload execution request for one FaceRoom item by writing the outcome
 * into shared fields of the owning LabFaceFragment. Before branching it resets the force flag,
 * mode, special rule and duration, so each reply starts from the same defaults. Depending on
 * resCode it either primes the execution counters and moves on to confirmation, or shows a dialog
 * whose choice sets fields and calls owner.executeUpRequest(item) again, or just shows the server
 * message.
 */
package lab.fragment.lab

import android.app.Dialog
import android.content.Context

import base.bean.piano.FaceRoom
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

class LabFaceFragmentExecuteUpRequestClosure (private val owner: LabFaceFragment, private val item: FaceRoom
) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {

        // This reset also runs on each retry that a dialog starts, so a choice made for an earlier
        // reply does not carry into this one.
        owner.specialruleId = 0
        owner.isforce = false // 默认false 不强制使用
        owner.useModel = 0
        owner.timelong = 0

        if (result.get("resCode", 0) == 3601 || result.get("resCode", 0) == 3602) {
            owner.executetimesplit = result.get("executetimesplit", 1) as Int  // 	执行次数间隔
            // The stored count is the server's count plus two, so an executecount of 3 becomes 5.
            // The current count starts at 0.
            owner.executecount = (result.get("executecount", 0) as Int) + 2        // 	所需的执行次数 +2
            owner.executecurcount = 0   // 	当前执行次数
            owner.assignId = result.get("assignId", "") as String
            // The loading dialog stays open on this path, and usingmark defaults to 0 when it is
            // absent.
            owner.executeUpConfirm(result.get("usingmark", 0) as Int)
        } else if (result.get("resCode", 0) == 3502 || result.get("resCode", 0) == 3501) {
            XDialog.disLoading()
            if (result.get("resCode", 0) == 3502) {
                XDialog.getInstance(owner.mActivity)
                    .setWarm(result.get("resMsg", ""))
                    .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                        override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
                            // Only button index 0 retries, with isforce set and timelong taken
                            // from this reply. Any other button leaves the reset defaults in
                            // place.
                            if (which == 0) {
                                owner.isforce = true
                                owner.timelong = result.get("timelong", 0) as Int
                                owner.executeUpRequest(item)
                            }
                        }
                    }).show()
            } else {
                XDialog.getInstance(owner.mActivity)
                    .setWarm(result.get("resMsg", ""))
                    .setCancelBtn("否")
                    .setConfirmBtn("是")
                    .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                        override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
                            // Both buttons retry with the same specialruleId. Only useModel
                            // differs: it is 2 for "是" and 1 otherwise.
                            if (which == 0) {
                                //确定按钮操作
                                owner.useModel = 2
                                owner.specialruleId = result.get("specialruleId", 0) as Int
                                owner.executeUpRequest(item)
                            } else {
                                owner.useModel = 1
                                owner.specialruleId = result.get("specialruleId", 0) as Int
                                owner.executeUpRequest(item)
                            }
                        }
                    }).show()
            }
        } else {
            // For any other resCode, resMsg is shown and no retry happens.
            XToast.normal(result.get("resMsg", ""))
            XDialog.disLoading()
        }
    }

    /**
     * A failed request closes the loading dialog and shows the error text.
     */
    override fun onError(s: String) {
        XDialog.disLoading()
        XToast.normal(s)
    }

}
