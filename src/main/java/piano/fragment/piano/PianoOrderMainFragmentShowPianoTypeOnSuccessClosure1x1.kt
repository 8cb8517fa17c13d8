/*
 * When a piano type is picked, its label goes into the select_type view and the fragment reloads
 * its data; the chosen position is not stored.
 */
package piano.fragment.piano

import base.utils.SelectDialogHelper

import com.ruffian.library.widget.RTextView

import piano.R

/**
 * 琴类型选择回调
 */
internal class PianoOrderMainFragmentShowPianoTypeOnSuccessClosure1x1(private val callback: PianoOrderMainFragmentShowPianoTypeClosure) : SelectDialogHelper.ObjectBack {

    override fun onBack(key: String, position: Int) {
        val view = callback.fragment.view!!.findViewById<RTextView>(R.id.select_type)
        view.text = key
        callback.fragment.initData()
    }
}
