/*
 * Handles a selection-dialog choice for the fragment held by its closure, showing the chosen text
 * in select_balance and reloading the room list.
 */
package piano.fragment.piano

import base.utils.SelectDialogHelper

import com.ruffian.library.widget.RTextView

import piano.R

internal class PianoOrderMainFragmentInitViewClosure6x1(private val closure: PianoOrderMainFragmentInitViewClosure6) :
    SelectDialogHelper.ObjectBack {

    override fun onBack(s: String?, position: Int) {
        val fragment = closure.fragment

        fragment.view!!.findViewById<RTextView>(R.id.select_balance).text = s
        fragment.initData()
    }
}
