/*
 * Handles a button press in a dialog tied to one up-request reply and room. Because isforce and
 * timelong are written to the fragment before executeUpRequest runs, they go into that request and
 * stay set for later ones.
 */
package piano.fragment.piano

import android.app.Dialog
import android.content.Context

import com.afollestad.ason.Ason
import com.zhl.cbdialog.CBDialogBuilder

/*
 * Left button repeats the request as forced, with the time length from the result.
 */
internal class PianoFaceFragmentExecuteUpRequestOnSuccessClosure1x1(private val closure: PianoFaceFragmentExecuteUpRequestClosure, private val result: Ason) : CBDialogBuilder.onDialogbtnClickListener {
            override fun onDialogbtnClick(context: Context?, dialog: Dialog?, styleLeftClick: Int) {
                if (styleLeftClick == 0) {
                    closure.fragment.isforce = true
                    // A reply without timelong yields 0.
                    closure.fragment.timelong = result["timelong", 0]
                    closure.fragment.executeUpRequest(closure.item)
                }
            }
        }
