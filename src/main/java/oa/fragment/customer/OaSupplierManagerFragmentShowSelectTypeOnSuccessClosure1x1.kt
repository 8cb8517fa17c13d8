/*
 * Receives a pick from the supplier type dialog, saves it as the fragment's type filter, shows its
 * label and reloads the list with the loading dialog.
 */
package oa.fragment.customer

import android.widget.TextView

import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import oa.R

internal class OaSupplierManagerFragmentShowSelectTypeOnSuccessClosure1x1(private val closure: OaSupplierManagerFragmentShowSelectTypeClosure) : SelectDialogHelper.ObjectBack {

    override fun onBack(s: String, i: Int) {
        // Index 0 leaves typeId out of the query that initData sends.
        closure.fragment.typeIndex = i
        closure.fragment.requireView().findViewById<TextView>(R.id.select_type).text = s
        closure.fragment.showDialog = true
        closure.fragment.requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
    }
}
