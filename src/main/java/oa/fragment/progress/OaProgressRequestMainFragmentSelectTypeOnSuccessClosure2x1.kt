/*
 * Handles the type picker's choice: sets the label, stores the index, re-enables the dialog and
 * refreshes.
 */
package oa.fragment.progress

import android.widget.TextView

import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import oa.R

class OaProgressRequestMainFragmentSelectTypeOnSuccessClosure2x1(private val callback: OaProgressRequestMainFragmentSelectTypeClosure2): SelectDialogHelper.ObjectBack{

    /**
     * Reaches the list fragment through callback.fragment and writes the same fields that the
     * picker in selectType writes.
     */
    override fun onBack(obj: String?, index: Int) {
        callback.fragment.view!!.findViewById<TextView>(R.id.select_type).text = obj
        callback.fragment.curTypeIndex = index
        callback.fragment.showDialog = true
        callback.fragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
    }

}
