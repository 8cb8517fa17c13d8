/*
 * Handles one poll of the down-confirm step. While the server answers resCode 1, it schedules
 * another executeDownConfirm on the fragment after executetimesplit times 1000, sharing the
 * fragment's counters until they run out.
 */
package piano.fragment.piano

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XHandler
import com.base.views.XDialog
import com.base.views.XToast

class PianoMainFragmentExecuteDownConfirmClosure internal constructor(private val fragment: PianoMainFragment, private val usingmark: Int) : OnOkGo<Ason>() {

    override fun onSuccess(result: Ason) {
        val resCode = result.get<Int>("resCode", 0)
        if (resCode ?: -1 == 1) {
            // Each scheduled poll adds one to executecurcount, so polling stops once it reaches
            // executecount: starting from 0 with a count of 5, at most five more polls run.
            if (fragment.executecurcount < fragment.executecount) {
                // Poll again after the configured interval
                XHandler.get().putTask(fragment.executetimesplit * 1000, XHandler.CallBack {
                    fragment.executecurcount++
                    fragment.executeDownConfirm(usingmark)
                })
            } else {
                XToast.normal("响应超时，请确认设备状态")
                XDialog.disLoading()
            }
        } else {
            // Any code other than 1 ends polling with the server's message.
            XToast.normal(result.get("resMsg", ""))
            XDialog.disLoading()
        }
    }

    override fun onError(s: String) {
        XDialog.disLoading()
        XToast.normal(s)
    }

}
