/*
 * Handles a button press in a dialog tied to one up-request reply and room. Both branches copy the
 * reply's specialruleId (0 if absent) into the fragment and resend for the same room. They differ
 * only in the useModel value they write first, which executeUpRequest then sends and which stays
 * set for later requests.
 */
package piano.fragment.piano

import android.app.Dialog
import android.content.Context

import com.afollestad.ason.Ason
import com.zhl.cbdialog.CBDialogBuilder

/*
 * Left button repeats the request with use model 2, the other with use model 1.
 */
internal class PianoFaceFragmentExecuteUpRequestOnSuccessClosure1x2(private val closure: PianoFaceFragmentExecuteUpRequestClosure, private val result: Ason) : CBDialogBuilder.onDialogbtnClickListener {
                override fun onDialogbtnClick(context: Context?, dialog: Dialog?, styleLeftClick: Int) {
                    if (styleLeftClick == 0) {
                        closure.fragment.useModel = 2
                        closure.fragment.specialruleId = result["specialruleId", 0]
                        closure.fragment.executeUpRequest(closure.item)
                    } else {
                        closure.fragment.useModel = 1
                        closure.fragment.specialruleId = result["specialruleId", 0]
                        closure.fragment.executeUpRequest(closure.item)
                    }
                }
            }
