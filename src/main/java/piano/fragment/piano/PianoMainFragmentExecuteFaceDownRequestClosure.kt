/*
 * Shows the resMsg field of a successful reply as a toast; a failed request shows nothing.
 */
package piano.fragment.piano

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XToast

class PianoMainFragmentExecuteFaceDownRequestClosure internal constructor() : OnOkGo<Ason>() {

    override fun onSuccess(result: Ason) {
        XToast.normal(result.get("resMsg", ""))
    }

    override fun onError(s: String) {
    }

}
