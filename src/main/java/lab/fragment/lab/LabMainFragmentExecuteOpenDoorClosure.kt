/*
 * Dialog button listener that sends an openDoor request to optdata/10017 only when button index 0
 * is pressed. The request carries the current tenant's member code and the assigntype given at
 * construction. On success it toasts the msg passed to the constructor rather than the server
 * reply. Errors and other button indices do nothing.
 */
package lab.fragment.lab

import android.app.Dialog
import android.content.Context

import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

internal class LabMainFragmentExecuteOpenDoorClosure : CBDialogBuilder.onDialogbtnClickListener {

    private val fragment: LabMainFragment
    private val type: Int
    private val msg: String

    constructor(fragment: LabMainFragment, type: Int, msg: String) {
        this.fragment = fragment
        this.type = type
        this.msg = msg
    }

    override fun onDialogbtnClick(context: Context?, cbDialogBuilder: Dialog?, i: Int) {
        // Any index other than 0 sends no request.
        if (i == 0) {
            HttpHelper.getInstance(fragment.mActivity).setParams("openDoor", XAsonUtils.getAson()
                    .put("membercode", User.get().tenant.memberCode)
                    .put("assigntype", type).toString())
                    .executeOpt("optdata/10017", object : OnOkGo<String>() {

                        override fun onError(error: String) {
                        }

                        override fun onSuccess(result: String) {
                            XToast.normal(msg)
                        }
                    })
        }
    }
}
