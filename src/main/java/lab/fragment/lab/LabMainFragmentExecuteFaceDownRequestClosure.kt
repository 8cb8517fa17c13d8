/*
 * HTTP callback that toasts the reply's resMsg field, using the empty default when the field is
 * absent, and ignores errors.
 */
package lab.fragment.lab

import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XToast

class LabMainFragmentExecuteFaceDownRequestClosure internal constructor() : OnOkGo<Ason>() {

    override fun onError(s: String) {

    }

    override fun onSuccess(result: Ason) {
        XToast.normal(result.get("resMsg", ""))
    }

}
