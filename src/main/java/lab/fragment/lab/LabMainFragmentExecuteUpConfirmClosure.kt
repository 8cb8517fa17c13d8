/*
 * Handles replies while polling the up confirmation. Each reply with resCode 1 schedules another
 * fragment.executeUpConfirm for the same usingmark after executetimesplit seconds. Polling goes on
 * until executecurcount reaches executecount, and then a timeout toast closes it. The delay and
 * both counters live on the fragment; the up-request handler sets them before the first confirm.
 */
package lab.fragment.lab

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XHandler
import com.base.views.XDialog
import com.base.views.XToast

class LabMainFragmentExecuteUpConfirmClosure : OnOkGo<Ason> {

    private val fragment: LabMainFragment
    private val usingmark: Int

    internal constructor(fragment: LabMainFragment, usingmark: Int) {
        this.fragment = fragment
        this.usingmark = usingmark
    }

    override fun onError(s: String) {
        XDialog.disLoading()
        XToast.normal(s)
    }

    override fun onSuccess(result: Ason) {
        // A missing resCode defaults to 0. It is then treated like any code other than 1: resMsg
        // is shown and polling stops.
        val resCode: Int? = result.get("resCode", 0)
        if (resCode == null || resCode != 1) {
            XToast.normal(result.get("resMsg", ""))
            XDialog.disLoading()
        } else if (fragment.executecurcount < fragment.executecount) {
            // Ask again after executetimesplit seconds
            XHandler.get().putTask(fragment.executetimesplit * 1000, XHandler.CallBack {
                // The counter is incremented inside the delayed task, so it only counts retries
                // that actually run.
                fragment.executecurcount++
                fragment.executeUpConfirm(usingmark)
            })
        } else {
            XToast.normal("响应超时，请确认设备状态")
            XDialog.disLoading()
        }
    }
}
