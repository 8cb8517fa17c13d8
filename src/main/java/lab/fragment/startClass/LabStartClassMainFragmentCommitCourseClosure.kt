/*
 * Handles the reply to a course commit request. On success it shows a dialog that outside taps
 * cannot close, and its button refreshes the fragment's pageLayout. On error it shows the error
 * text as a toast.
 */
package lab.fragment.startClass

import android.app.Dialog
import android.content.Context
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder
import lab.R

class LabStartClassMainFragmentCommitCourseClosure(private val fragment: LabStartClassMainFragment) : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        XDialog.getInstance(fragment.mActivity)
                .setWarm("保存成功")
                .setCancelBtn("")
                .setOutSideClickDismiss(false)
                .setBtnClickDismiss(true)
                .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, clickStatus: Int) {
                        // The list reloads only when the user presses the dialog button, not as
                        // soon as the save succeeds; view!! throws if the fragment's view is gone
                        // by then.
                        fragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                })
                .show()
    }

    override fun onError(error: String) {
        XToast.normal(error)

    }

}
