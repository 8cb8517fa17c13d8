/*
 * Dialog button handler in which only button 1 cancels the queue through the owning fragment; any
 * other button does nothing here.
 */
package piano.fragment.piano

import android.app.Dialog
import android.content.Context

import com.zhl.cbdialog.CBDialogBuilder

internal class PianoOrderStudentFragmentGetQueueCountOnSuccessClosure1x2(private val callback: PianoOrderStudentFragmentGetQueueCountClosure) : CBDialogBuilder.onDialogbtnClickListener {
    override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
        if(which ==1) {
            callback.getFragment().cancelQueue()
        }
    }
}
