/*
 * When an area is picked in the dialog, its label goes into the select_area view, the matching
 * Area is stored on the fragment, and data reloads.
 */
package piano.fragment.piano

import base.utils.SelectDialogHelper

import com.ruffian.library.widget.RTextView

import piano.R

/**
 * 区域选择回调
 */
internal class AreaSelectBack(private val callback: PianoOrderMainFragmentShowAreaClosure) : SelectDialogHelper.ObjectBack {

    override fun onBack(key: String, position: Int) {
        val view = callback.fragment.view!!.findViewById<RTextView>(R.id.select_area)
        view.text = key
        // The position indexes fragment.areas directly, so the dialog must list exactly that list
        // in the same order.
        callback.fragment.area = callback.fragment.areas[position]
        callback.fragment.initData()
    }
}
