/*
 * Shows the plain-text reply of the open request, or the error text, as a toast.
 */
package main.main

import base.http.OnOkGo

import com.base.views.XToast

class FirstFragmentExecuteOpenRequestClosure : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        XToast.normal(result)
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
