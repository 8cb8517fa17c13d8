/*
 * Handles the server's reply to an execute-up request. On any successful reply it first clears the
 * fragment's per-request options, then branches on resCode. Codes 3601 and 3602 store the
 * execution schedule on the fragment and continue through executeUpConfirm. Codes 3502 and 3501
 * show a warning dialog whose button clicks go to separate closures that receive this object and
 * the result. Any other code, and any error, hides the loading dialog and shows the message as a
 * toast.
 */
package piano.fragment.piano


import base.bean.piano.FaceRoom
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast

class PianoFaceFragmentExecuteUpRequestClosure(val fragment:PianoFaceFragment, val item: FaceRoom):
    OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // The reset runs before resCode is read, so even a failure code leaves these four fields
        // cleared.
        fragment.specialruleId=0
        fragment.isforce=false
        fragment.useModel=0
        fragment.timelong=0
        if (result.get("resCode",0) == 3601 || result.get("resCode",0) == 3602) {
            fragment.executetimesplit = result.get("executetimesplit",1)
            // The server count is raised by two, so a reply of 5 stores 7, and the progress
            // counter restarts at 0.
            fragment.executecount = result.get("executecount",0) + 2
            fragment.executecurcount = 0
            fragment.assignId = result.get("assignId","")
            fragment.executeUpConfirm(result.get("usingmark",0))
        } else if (result.get("resCode",0) == 3502) {
            XDialog.disLoading()
            XDialog.getInstance(fragment.mActivity)
                .setWarm(result.get("resMsg",""))
                .setOnBtnClick(PianoFaceFragmentExecuteUpRequestOnSuccessClosure1x1(this, result))
                .show()
        } else if (result.get("resCode",0) == 3501) {
            XDialog.disLoading()
            XDialog.getInstance(fragment.mActivity)
                .setWarm(result.get("resMsg",""))
                .setCancelBtn("否")
                .setConfirmBtn("是")
                .setOnBtnClick(PianoFaceFragmentExecuteUpRequestOnSuccessClosure1x2(this, result))
                .show()
        } else {
            XToast.normal(result.get("resMsg",""))
            XDialog.disLoading()
        }
    }

    override fun onError(s: String) {
        XDialog.disLoading()
        XToast.normal(s)
    }

}
