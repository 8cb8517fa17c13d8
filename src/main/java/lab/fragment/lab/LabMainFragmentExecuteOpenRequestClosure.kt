/*
 * HTTP callback that shows the server's text reply as a toast and does nothing on error.
 */
package lab.fragment.lab

import base.http.OnOkGo

import com.base.views.XToast

class LabMainFragmentExecuteOpenRequestClosure internal constructor() : OnOkGo<String>() {

    override fun onError(s: String) {

    }

    override fun onSuccess(result: String) {
        XToast.normal(result)
    }

}
