/*
 * Click handler that closes the current XDialog and then shows a confirmation warning. It calls
 * fragment.executeFaceDownRequest only when button index 0 is pressed. Any other index closes the
 * choice without sending a request.
 */
package lab.fragment.lab

import android.app.Dialog
import android.content.Context
import android.view.View

import com.base.listener.OnMultiClickListener
import com.base.views.XDialog
import com.zhl.cbdialog.CBDialogBuilder

class LabMainFragmentInitFaceUnitClosure2 : OnMultiClickListener {

    private val fragment: LabMainFragment

    internal constructor(fragment: LabMainFragment) {
        this.fragment = fragment
    }

    override fun onMultiClick(view: View) {
        XDialog.dismiss()
        XDialog.getInstance(fragment.mActivity).setWarm("确定退结？").setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _: Context?, _: Dialog?, i: Int ->
            if (i == 0) {
                fragment.executeFaceDownRequest()
            }
        }).show()
    }
}
