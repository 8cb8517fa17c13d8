/*
 * Dialog button listener that ignores which button was pressed and always calls backTo() on the
 * fragment that owns the submit callback.
 */
package oa.fragment.task

import android.app.Dialog
import android.content.Context

import com.zhl.cbdialog.CBDialogBuilder

internal class OaTaskLogsSubmitDialogListener(private val callback: OaTaskLogsFragmentSubmitClosure) : CBDialogBuilder.onDialogbtnClickListener {
    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, index: Int) {
        callback.owner.backTo()
    }
}
