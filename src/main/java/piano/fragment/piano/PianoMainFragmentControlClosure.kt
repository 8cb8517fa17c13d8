/*
 * Shows the text of the request's reply as a toast, both when it succeeds and when it fails.
 */
package piano.fragment.piano

import base.http.OnOkGo

import com.base.views.XToast

class PianoMainFragmentControlClosure internal constructor() : OnOkGo<String>() {

    override fun onSuccess(result: String) {
        com.base.views.XToast.normal(result)
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }

}
