/*
 * Click handler for the finish-task dialog: pressing button 0 starts the completion flow through
 * getDeployId on the parent's owner, using a fixed process name.
 */
package oa.fragment.task

import android.app.Dialog
import android.content.Context

import com.zhl.cbdialog.CBDialogBuilder

internal class OaTaskLogsFragmentInitViewClosure4x1(private val parent: OaTaskLogsFragmentInitViewClosure4) : CBDialogBuilder.onDialogbtnClickListener {

    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, whichBtn: Int) {
        if (whichBtn == 0) {
            parent.owner.getDeployId("申请完成任务")
        }
    }
}
