/*
 * Dialog button listener that, on button index 0, calls optdata/P1057 with no parameters set here.
 * On success it toasts the text given at construction, not the reply.
 */
package piano.fragment.piano

import android.app.Dialog
import android.content.Context

import base.http.HttpHelper
import base.http.OnOkGo

import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

internal class PianoMainFragmentExecuteSetTimeClosure(private val fragment: PianoMainFragment, private val msg: String) : CBDialogBuilder.onDialogbtnClickListener {

    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, i: Int) {
        if (i == 0) {
            // Other buttons do nothing, and a failed request is ignored.
            HttpHelper.getInstance(fragment.mActivity).executeOpt("optdata/P1057", object : OnOkGo<String>() {

                override fun onSuccess(result: String) {
                    XToast.normal(msg)
                }

                override fun onError(error: String) {

                }

            })
        }
    }

}
