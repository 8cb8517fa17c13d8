/*
 * Dialog button listener that, on button index 0, sends an openDoor request to optdata/10017. On
 * success it toasts the text given at construction rather than the reply.
 */
package piano.fragment.piano

import android.app.Dialog
import android.content.Context

import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

internal class PianoMainFragmentExecuteOpenDoorClosure(private val fragment: PianoMainFragment, private val type: Int, private val msg: String) : CBDialogBuilder.onDialogbtnClickListener {

    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, i: Int) {
        if (i == 0) {
            // The body holds the current user's tenant memberCode and the caller's assign type;
            // other buttons do nothing, and failures are silently ignored.
            HttpHelper.getInstance(fragment.mActivity).setParams("openDoor", XAsonUtils.getAson().put("membercode", User.get().tenant.memberCode).put("assigntype", type).toString()).executeOpt("optdata/10017", object : OnOkGo<String>() {

                override fun onSuccess(result: String) {
                    XToast.normal(msg)
                }

                override fun onError(error: String) {

                }

            })
        }
    }
}
