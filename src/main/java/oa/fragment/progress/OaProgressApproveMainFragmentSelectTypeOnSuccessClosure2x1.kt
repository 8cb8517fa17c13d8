/*
 * Handles a choice from the business-type picker for the fragment held by the closure: it shows
 * the chosen label, stores its index as curTypeIndex, re-enables the loading dialog and refreshes
 * the list.
 */
package oa.fragment.progress

import android.widget.TextView

import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import oa.R

internal class OaProgressApproveMainFragmentSelectTypeOnSuccessClosure2x1(private val closure: OaProgressApproveMainFragmentSelectTypeClosure2):SelectDialogHelper.ObjectBack {

                override fun onBack(obj: String?, position: Int) {

                    closure.fragment.view.findViewById<TextView>(R.id.select_type).text = obj
                    closure.fragment.curTypeIndex = position

                    closure.fragment.showDialog = true

                    closure.fragment.view.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }

}
