/*
 * Shows the msg field of a successful Ason reply as a toast, or the error text on failure.
 */
package main.main

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XToast

class FirstFragmentExecuteDefaultRequestClosure : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        val resMsg = result.getString("msg")!!
        XToast.normal(resMsg)
    }

    override fun onError(s: String) {
        XToast.normal(s)
    }
}
