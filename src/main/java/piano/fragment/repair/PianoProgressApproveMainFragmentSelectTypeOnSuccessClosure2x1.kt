/*
 * Handles a category chosen from the picker by showing its label, storing its index in the
 * fragment's curTypeIndex and refreshing the list.
 */
package piano.fragment.repair

import android.widget.TextView

import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import piano.R

internal class PianoProgressApproveMainFragmentSelectTypeOnSuccessClosure2x1(val callback: PianoProgressApproveMainFragmentSelectTypeClosure2) : SelectDialogHelper.ObjectBack {
    override fun onBack(selected: String, index: Int) {
        callback.fragment.requireView().findViewById<TextView>(R.id.select_type).text = selected
        // The index points into the fragment's selectTypes, which initData reads.
        callback.fragment.curTypeIndex = index
        callback.fragment.showDialog = true

        callback.fragment.requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
    }
}
