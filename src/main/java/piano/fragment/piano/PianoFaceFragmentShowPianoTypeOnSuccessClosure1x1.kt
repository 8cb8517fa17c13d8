/*
 * When the user picks an option, it writes the chosen text into select_type and reloads the
 * fragment through initData.
 */
package piano.fragment.piano

import base.utils.SelectDialogHelper

import com.ruffian.library.widget.RTextView

import piano.R

class PianoFaceFragmentShowPianoTypeOnSuccessClosure1x1(private val outer: PianoFaceFragmentShowPianoTypeClosure):
        SelectDialogHelper.ObjectBack {
        override fun onBack(s: String?, index: Int) {
            // view!! throws if the fragment's view is already gone when the callback fires.
            val selectType = outer.fragment.view!!.findViewById<RTextView>(R.id.select_type)
            selectType.text = s
            outer.fragment.initData()
        }
    }
