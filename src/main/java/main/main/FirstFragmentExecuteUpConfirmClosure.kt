/*
 * Polls the up-confirm step in the same way. While resCode is 1 and executecurcount is below
 * executecount, it schedules executeUpConfirm after executetimesplit seconds and increments the
 * counter first. When the count is used up or any other code arrives, it shows a message and
 * closes the loading dialog.
 */
package main.main

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XHandler
import com.base.views.XDialog
import com.base.views.XToast

class FirstFragmentExecuteUpConfirmClosure(private val fragment: FirstFragment, private val usingmark: Int) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        val resCode = result.get("resCode", 0)
        // Only code 1 keeps the loop alive. Any other value, including a missing one read as 0,
        // ends it with resMsg.
        if (resCode?.toInt() == 1) {
            if (fragment.executecurcount < fragment.executecount) {
                XHandler.get(). putTask(fragment.executetimesplit * 1000, object : XHandler.CallBack {
                    override fun onBack() {
                        fragment.executecurcount ++
                        fragment.executeUpConfirm(usingmark)
                    }
                })
            } else {
                XToast.normal("响应超时，请确认设备状态")
                XDialog.disLoading()
            }
        }
        else{
            XToast.normal(result.get("resMsg", ""))
            XDialog.disLoading()
        }
    }

    override fun onError(s: String) {
        XDialog.disLoading()
        XToast.normal(s)
    }
}
