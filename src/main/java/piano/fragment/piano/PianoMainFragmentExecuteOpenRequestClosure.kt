/*
 * Shows the text of a successful reply as a toast; a failed request produces no message.
 */
package piano.fragment.piano

import base.http.OnOkGo

import com.base.views.XToast

class PianoMainFragmentExecuteOpenRequestClosure internal constructor() : OnOkGo<String>() {

    override fun onSuccess(result: String) {
        XToast.normal(result)
    }

    override fun onError(s: String) {

    }

}
